package com.talrolia.notifier;

import com.talrolia.notifier.blf.SettingBLF;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.lang.reflect.Proxy;

import javax.swing.AbstractButton;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.asteriskjava.live.AsteriskChannel;

/* Test helper: the search bar PopSearch as the client builds it. TrayPop needs a system tray (none under Xvfb),
   so it is allocated without its constructor and only its settings are set. */
public class BarraRicerca {

    static SettingBLF settings() {
        SettingBLF settings = new SettingBLF();
        settings.ZIMBRA = 0;
        settings.FAX = 0;
        settings.SIP = 0;
        settings.CRM = 0;
        settings.NOTIFICATORE = 0;
        settings.theme_color = new Color(39, 42, 63);
        settings.ipasterisk = "127.0.0.1";
        settings.checkhttp = "http";
        settings.ipzimbra = "127.0.0.1";
        settings.gestionevision = false;
        return settings;
    }

    public static PopSearch popSearch(SettingBLF settings) throws Exception {
        final TrayPop trayp = ServerTestSupport.trayPop(settings);
        final PopSearch[] pop = new PopSearch[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                pop[0] = new PopSearch(trayp);
            }
        });
        return pop[0];
    }

    /* the client's MaNaos without its manager connection: its tray and the given channels of the call, whose
       setVariable calls are recorded as "name=value" */
    static MaNaos maNaos(SettingBLF settings, final List<String> variabili, String... canali) throws Exception {
        AsteriskChannel canale = (AsteriskChannel) Proxy.newProxyInstance(BarraRicerca.class.getClassLoader(),
                new Class<?>[]{AsteriskChannel.class}, (proxy, m, args) -> {
                    if (m.getName().equals("setVariable")) {
                        variabili.add(args[0] + "=" + args[1]);
                    }
                    return null;
                });
        MaNaos mnaos = ServerTestSupport.alloca(MaNaos.class);
        ConcurrentHashMap<String, AsteriskChannel> mapchannel = new ConcurrentHashMap<String, AsteriskChannel>();
        for (String c : canali) {
            mapchannel.put(c, canale);
        }
        ServerTestSupport.imposta(mnaos, "traypop", ServerTestSupport.trayPop(settings));
        ServerTestSupport.imposta(mnaos, "mapchannel", mapchannel);
        return mnaos;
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
