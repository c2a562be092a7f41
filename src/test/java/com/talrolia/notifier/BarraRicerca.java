package com.talrolia.notifier;

import com.talrolia.notifier.blf.SettingBLF;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ListModel;

/* Test helper: the client's settings and search bar (PopSearch) as StartBlf builds them, and the lookups the
   client tests share. */
public class BarraRicerca {

    static SettingBLF settings() throws Exception {
        SettingBLF settings = ServerTestSupport.impostazioniClient();
        settings.theme_color = new Color(39, 42, 63);
        settings.checkhttp = "http";
        settings.ipzimbra = "127.0.0.1";
        settings.gestionevision = false;
        return settings;
    }

    /* the search bar of the client started with these settings */
    public static PopSearch popSearch(SettingBLF settings) throws Exception {
        return ServerTestSupport.avviaClient(settings).getPopSearch();
    }

    /* the call popup whose number label reads numero, once it shows */
    public static popupNaos popup(final MaNaos mnaos, final String numero) throws Exception {
        return ServerTestSupport.attendi(() -> aperto(mnaos, numero), "popup of " + numero);
    }

    /* the call popup whose number label reads numero, or null */
    static popupNaos aperto(MaNaos mnaos, String numero) {
        for (Object o : mnaos.getmap().values()) {
            List<Object> l = (List<Object>) o;
            if (l.get(0) instanceof popupNaos && numero.equals(((popupNaos) l.get(0)).getlab3().getText())) {
                return (popupNaos) l.get(0);
            }
        }
        return null;
    }

    public static List<String> elementi(ListModel model) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < model.getSize(); i++) {
            l.add(String.valueOf(model.getElementAt(i)));
        }
        return l;
    }

    // the button of a window with that text or tooltip
    static AbstractButton bottone(Container c, String testo) {
        for (Component comp : c.getComponents()) {
            if (comp instanceof AbstractButton && (testo.equals(((AbstractButton) comp).getText())
                    || testo.equals(((AbstractButton) comp).getToolTipText()))) {
                return (AbstractButton) comp;
            }
            if (comp instanceof Container) {
                AbstractButton b = bottone((Container) comp, testo);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
