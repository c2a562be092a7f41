package com.talrolia.notifier;

import java.util.HashMap;
import java.util.Map;

/**
 * Prefisso telefonico internazionale (es. "+39") dal codice paese ISO (es. "IT").
 */
public class InternationalPrefix {

    private final Map<String, String> prefissi = new HashMap<String, String>();

    public InternationalPrefix() {
        String[] tabella = {
            "IT", "+39", "SM", "+378", "VA", "+379", "CH", "+41", "FR", "+33", "MC", "+377",
            "DE", "+49", "AT", "+43", "ES", "+34", "PT", "+351", "GB", "+44", "IE", "+353",
            "BE", "+32", "NL", "+31", "LU", "+352", "DK", "+45", "SE", "+46", "NO", "+47",
            "FI", "+358", "IS", "+354", "PL", "+48", "CZ", "+420", "SK", "+421", "HU", "+36",
            "SI", "+386", "HR", "+385", "RO", "+40", "BG", "+359", "GR", "+30", "MT", "+356",
            "CY", "+357", "AL", "+355", "RS", "+381", "TR", "+90", "RU", "+7", "UA", "+380",
            "EE", "+372", "LV", "+371", "LT", "+370", "US", "+1", "CA", "+1", "MX", "+52",
            "BR", "+55", "AR", "+54", "CL", "+56", "CN", "+86", "JP", "+81", "IN", "+91",
            "AU", "+61", "NZ", "+64", "ZA", "+27", "EG", "+20", "MA", "+212", "TN", "+216",
            "IL", "+972", "AE", "+971"
        };
        for (int i = 0; i < tabella.length; i += 2) {
            prefissi.put(tabella[i], tabella[i + 1]);
        }
    }

    public String getPhone(String country) {
        if (country == null) {
            return "";
        }
        String prefisso = prefissi.get(country.toUpperCase());
        return prefisso == null ? "" : prefisso;
    }
}
