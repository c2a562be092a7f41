package com.talrolia.threads;

import com.talrolia.notifier.blf.SettingBLF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * It check the type of server license to enable the functions authorized by client
 *
 */
public class CheckTipoLicenza implements Runnable {

    SettingBLF settings;

    public CheckTipoLicenza(SettingBLF settings) {
       this.settings = settings;

    }

    @Override
    public void run() {
        List<Object> check_tipo_lic = new ArrayList<>();
        check_tipo_lic.add("check_tipo_lic");
        check_tipo_lic.add(settings.extension);
        check_tipo_lic = settings.sendToServer(check_tipo_lic);
        String esito = (String) check_tipo_lic.get(0);
        if (esito.equals("ok")) {
            boolean checkall = (Boolean) check_tipo_lic.get(1);
            HashMap<String, Integer> map_moduli = (HashMap<String, Integer>) check_tipo_lic.get(2);
            if (checkall) {
                settings.IM = 1;
                settings.ZIMBRA = 1;
                settings.FAX = 1;
                settings.REC = 1;
                settings.NOTIFICATORE = 1;
                if (map_moduli != null) {
                    if (map_moduli.get("op_panel") == 1) {
                        settings.OP_PANEL = 1;
                    }
                    if (map_moduli.get("spy") == 1) {
                        settings.SPY = 1;
                    }
                    if (map_moduli.get("crm") == 1) {
                        settings.CRM = 1;
                    }
                }

            } else if (map_moduli != null) {
                if (map_moduli.get("sip") == 1) {
                    settings.SIP = 1;
                }
                if (map_moduli.get("chat") == 1) {
                    settings.IM = 1;
                }
                if (map_moduli.get("zimbra") == 1) {
                    settings.ZIMBRA = 1;
                }
                if (map_moduli.get("rec") == 1) {
                    settings.REC = 1;
                }
                if (map_moduli.get("pegasonot") == 1) {
                    settings.NOTIFICATORE = 1;
                }
                if (map_moduli.get("fax") == 1) {
                    settings.FAX = 1;
                }

            }
        }
    }
}
