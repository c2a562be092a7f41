package com.talrolia.threads;

import com.hermes.soap.CheckZimbra;
import com.hermes.soap.GetListidfold;
import com.hermes.soap.GetTokenAcc;
import com.hermes.soap.MsgActionRequest;
import com.hermes.soap.Recuperaoggetto;
import com.hermes.soap.SearchRequest;
import com.talrolia.notifier.DropTargetButton;
import com.talrolia.notifier.SoundThread;
import com.talrolia.notifier.blf.BlfMin;
import com.talrolia.notifier.blf.CustomButton;
import com.talrolia.notifier.blf.SettingBLF;
import com.talrolia.notifier.popupNaos;
import com.talrolia.notifier.setup;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaforce.JFLog;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.xml.soap.SOAPBody;

/**
 * This class is made to check new email
 *
 */
public class CheckNewMail implements Runnable {

    private String destination;
    private SearchRequest search;
    private Recuperaoggetto mailoggetto;
    private final ImageIcon mailnew;
    private final ImageIcon mailclose;
    private final ImageIcon spam;
    private final BlfMin blfmin;
    private DropTargetButton mail;
    private final List<String> mailid;
    private final String pathnotmail;
    private final SoundThread play;
    private int i;
    private String querybox;
    private SettingBLF settings;

    /**
     * @return the mail
     */
    public DropTargetButton getmail() {
        return mail;
    }

    /**
     * @param mail the mail to set
     */
    public void setmail(DropTargetButton mail) {
        this.mail = mail;
    }
    /**
     * 
     * @param blfmin 
     */
    public CheckNewMail(BlfMin blfmin) {
        // setup zimbra 
        this.blfmin = blfmin;
        settings = blfmin.getblf().getTclient().getTrclient().mnaos.getTrayPop().settings;
        play = new SoundThread();
        pathnotmail = "Sounds/chat_mail.wav";
        i = 1;
        mailid = new ArrayList<>();
        mail = new DropTargetButton(this, blfmin.getblf().getTclient().getTrclient().mnaos.getTrayPop().settings);
        mail.setBorder(setup.bordnull);
        mail.setBackground(settings.theme_color);
        mail.setBorder(setup.bordnull);
        mail.setForeground(Color.ORANGE);
        mail.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionmail();
            }
        });
        mailnew = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/mailaperta25.png"));
        mailclose = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/mailchiusa25.png"));
        spam = new ImageIcon(getClass().getResource("/com/talrolia/notifier/images/spam_red_20.png"));
        JPanel panmail = (JPanel) blfmin.getbacheca().getParent();
        mail.setIcon(mailclose);
        panmail.add(mail, "split,gapleft 0,left,grow,width 70!");
    }

    /**
     * Loading properties for connecting to Zimbra
     */
    public void settingMail() {
        destination = settings.checkhttp + "://" + settings.ipzimbra + ":" + settings.portazimbra + "/service/soap";
        JFLog.log("stampo destination "+destination);
        GetTokenAcc gtoken = new GetTokenAcc();
        String querybox = "";
        String token = gtoken.risultato(settings.zimbraaccount,
                settings.zimbrapassword, settings.ipzimbra, settings.portazimbra);
        if (token != null && !token.equals("soap:Server") && !token.equals("soap:Client")) {
            GetListidfold gfoldid = new GetListidfold(destination, "message");
            List<String> myList = gfoldid.getidFold(gtoken.risultato(settings.zimbraaccount,
                    settings.zimbrapassword, settings.ipzimbra, settings.portazimbra));
            for (String myList1 : myList) {
                JFLog.log(("idmail " + myList1));
                String[] idfolder = myList1.split("\\^");
                JFLog.log("account idmail  " + settings.lista_account);
                try {
                    if (settings.lista_account != null && settings.lista_account.contains(idfolder[1])) {
                        querybox += " inid:" + idfolder[0] + " OR";
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    querybox = "";
                }

            }
            search = new SearchRequest(destination, settings.ipzimbra, "message",
                    "(is: unread) (" + querybox + " is:local)");
            mailoggetto = new Recuperaoggetto();
        }

    }

    @Override
    public void run() {
        while (true) {
            try {
                GetTokenAcc gtoken = new GetTokenAcc();
                String token = gtoken.risultato(settings.zimbraaccount,
                        settings.zimbrapassword, settings.ipzimbra, settings.portazimbra);
                if (token != null && !token.equals("soap:Server") && !token.equals("soap:Client")) {
                    JFLog.log("Stampo search " + search + " _ " + settings.zimbraaccount
                            + " _ " + settings.portazimbra);
                        settingMail();
                        SOAPBody sb = search.getResp(gtoken.risultato(settings.zimbraaccount,
                                settings.zimbrapassword, settings.ipzimbra, settings.portazimbra));
                        ArrayList<List<String>> listOlists = mailoggetto.bodycont(sb);
                        JFLog.log("Email nuove " + listOlists.size());
                        if (listOlists.size() > 0) {
                            mail.setIcon(mailclose);
                            mail.setText("" + Integer.toString(listOlists.size()) + "");
                        } else {
                            mail.setIcon(mailnew);
                            mail.setText("");
                        }
                        String tooltiptext = "<html>";
                        for (int k = listOlists.size() - 1; k >= 0; k--) {
                            List<String> list = listOlists.get(k);
                            String from = list.get(1);
                            String from1 = list.get(2);
                            String idmail = list.get(0);
                            String oggetto = list.get(3);
                            if (!mailid.contains(idmail)) {
                                if (settings.popupmail) {
                                    if (i <= 5) {
                                        popupmail(from + " " + from1, oggetto, idmail);
                                        if (settings.checkaudiomail) {
                                            play.play(pathnotmail);
                                        }
                                        i++;
                                    }
                                }
                            }
                            tooltiptext += "Da: <b>" + escapeHtml(from1) + "</b> Oggetto: <b>" + escapeHtml(oggetto) + "</b><br/>";
                        }
                        tooltiptext += "</html>";
                        mail.setToolTipText(tooltiptext);
                        listOlists.clear();
                    
                }
                Thread.sleep(120000);
            } catch (Exception ex) {
                JFLog.log(ex.toString());
                search = new SearchRequest(destination, settings.ipzimbra,
                        "message", "(is: unread) ( is:local)");
            }
        }

    }

    private static String escapeHtml(String text) {
        String value = String.valueOf(text);
        StringBuilder sb = new StringBuilder(value.length());
        for (int n = 0; n < value.length(); n++) {
            char c = value.charAt(n);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * It open popup and add listener on each button
     *
     * @param from
     * @param oggetto
     * @param idmail
     */
    public void popupmail(String from, String oggetto, final String idmail) {
        int j = blfmin.getblf().getTclient().getTrclient().mnaos.
                checkpopup();
        final popupNaos popmail = new popupNaos(j, null, blfmin.getblf().getTclient().getTrclient().mnaos, settings);
        popmail.setVisible(true);
        popmail.setIdMail(idmail);
        new Thread(new TimeOpen(popmail, 0)).start();
        blfmin.getblf().getTclient().getTrclient().mnaos.getmappos().put(popmail.getY(), j);
        popmail.panpopbutt.remove(popmail.getactionbuttogle());
        popmail.panpopbutt.remove(popmail.getpencilbutt());
        popmail.panpopbutt.remove(popmail.getprivatepark());
        popmail.panpopbutt.setBackground(settings.theme_color.brighter().
                brighter());
        JPanel panrec = popmail.getpanrec();
        panrec.removeAll();
        panrec.setBackground(settings.theme_color.brighter().brighter());
        popmail.remove(panrec);
        popmail.repaint();
        popmail.getactionbuttcenter().removeActionListener(popmail.getactionbuttcenter().getActionListeners()[0]);
        popmail.getlab1().setBackground(settings.theme_color);
        popmail.getlab2().setBackground(settings.theme_color);
        popmail.getlab3().setBackground(settings.theme_color.brighter().brighter());
        popmail.getlab4().setBackground(settings.theme_color.brighter().brighter());
        popmail.getlab5().setBackground(settings.theme_color.brighter().brighter());
        popmail.getlab6().setBackground(settings.theme_color.brighter().brighter());
        popmail.getlab6().setFont(popmail.getlab6().getFont().deriveFont(10f));
        popmail.getlab6().setForeground(Color.red);
        popmail.getlab6().setText("...");
        popmail.getactionbuttconf().setIcon(null);
        popmail.getactionbuttconf().setIcon(setup.pop_trash_mail);
        popmail.getactionbuttconf().setToolTipText("Cestina");
        popmail.getactionbutt1().setIcon(setup.pop_close_mail);
        ((CustomButton) popmail.getactionbutt1()).setcolor1(settings.theme_color.brighter().brighter());
        ((CustomButton) popmail.getactionbutt1()).setcolor2(settings.theme_color.brighter().brighter());
        ((CustomButton) popmail.getactionbutt1()).repaint();
        popmail.gethandbutt().setIcon(setup.pop_hand_black);
        ((CustomButton) popmail.gethandbutt()).setcolor1(settings.theme_color.brighter().brighter());
        ((CustomButton) popmail.gethandbutt()).setcolor2(settings.theme_color.brighter().brighter());
        ((CustomButton) popmail.gethandbutt()).repaint();
        for (ActionListener act : popmail.getactionbuttconf().getActionListeners()) {
            popmail.getactionbuttconf().removeActionListener(act);
        }
        popmail.getactionbuttconf().setForeground(Color.RED);
        ((CustomButton) popmail.getactionbuttconf()).setcolor1(settings.theme_color.brighter().brighter());
        ((CustomButton) popmail.getactionbuttconf()).setcolor2(settings.theme_color.brighter().brighter());
        ((CustomButton) popmail.getactionbuttconf()).repaint();
        popmail.getactionbuttcenter().setIcon(null);
        popmail.getactionbuttcenter().setIcon(spam);
        popmail.getactionbuttcenter().setToolTipText("Spam");
        ((CustomButton) popmail.getactionbuttcenter()).setcolor1(settings.theme_color.brighter().brighter());
        ((CustomButton) popmail.getactionbuttcenter()).setcolor2(settings.theme_color.brighter().brighter());
        ((CustomButton) popmail.getactionbuttcenter()).repaint();
        popmail.getactionbuttcenter().setForeground(Color.white);
        for (ActionListener act : popmail.getactionbuttcenter().getActionListeners()) {
            popmail.getactionbuttcenter().removeActionListener(act);
        }
        popmail.getactionbuttcenter().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionmailop(idmail, "spam");
                popmail.dispose();
            }
        });

        popmail.getactionbuttconf().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionmailop(idmail, "trash");
                popmail.dispose();
            }
        });
        popmail.getactionbutt1().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionbuttperf(idmail);
                popmail.dispose();
            }
        });
        popmail.getactionbutt1().setToolTipText("Chiudi popup");
        CustomButton actionopen = new CustomButton("", settings.theme_color.brighter().brighter(),
                settings.theme_color.brighter().brighter(), settings);
        actionopen.setBorder(setup.bordnull);
        actionopen.setIcon(setup.pop_mail_op);
        actionopen.setToolTipText("Apri email");
        actionopen.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionmail(idmail);
                popmail.dispose();
            }
        });
        GridBagConstraints gbcpan = new GridBagConstraints();
        gbcpan.gridx = 0;
        gbcpan.gridy = 0;
        gbcpan.weightx = 1;
        gbcpan.weighty = 1;
        gbcpan.fill = GridBagConstraints.BOTH;
        popmail.layoutpan.setConstraints(actionopen, gbcpan);
        popmail.panpopbutt.add(actionopen);
        popmail.getlab1().setForeground(Color.white);
        popmail.getlab1().setText(from);
        popmail.getlab2().setText(oggetto);
        popmail.remove(popmail.getlab3());
        popmail.remove(popmail.getlab4());
        popmail.remove(popmail.getlab5());
        popmail.setVisible(true);
        List<Object> lpop = new ArrayList<>();
        lpop.add(popmail);
        blfmin.getblf().getTclient().getTrclient().mnaos.getmap().put(idmail, lpop);
        mailid.add(idmail);
        //chiudere popup
        new Thread(new TimeDispose(popmail, 10000, this)).start();

    }

    /**
     * Removes the popup of the given mail from the map and frees its slot
     *
     * @param idmail
     */
    public void actionbuttperf(String idmail) {
        blfmin.getblf().getTclient().getTrclient().mnaos.getmap().remove(idmail);
        i--;
        JFLog.log("Stampo idmail " + i);
    }

    /**
     * We use it to open Zimbra email
     *
     * @param idmail to open email
     */
    private void actionmail(String idmail) {
        try {
            if (!idmail.equals("")) {
                actionbuttperf(idmail);
            }
            CheckZimbra checkzimbra = new CheckZimbra(settings.zimbraaccount,
                    settings.zimbrapassword, settings.ipzimbra, settings.portazimbra);
            String url = "";
            if (!idmail.equals("")) {
                url = settings.checkhttp + "://" + settings.ipzimbra + ":" + settings.portazimbra
                        + "/service/preauth?authtoken=" + checkzimbra.getCheck() + "&redirectURL=/?id=" + idmail + "%26app=mail";
            } else {
                url = settings.checkhttp + "://" + settings.ipzimbra + ":" + settings.portazimbra
                        + "/service/preauth?authtoken=" + checkzimbra.getCheck() + "&redirectURL=/?app=mail";
            }
            Desktop.getDesktop().browse(URI.create(url));
        } catch (IOException e) {
            JFLog.log(e.getMessage());
        }
        i--;

    }

    /**
     * We use it to open Zimbra email
     *
     */
    public void actionmail() {
        try {

            CheckZimbra checkzimbra = new CheckZimbra(settings.zimbraaccount,
                    settings.zimbrapassword, settings.ipzimbra, settings.portazimbra);
            String url = settings.checkhttp + "://" + settings.ipzimbra + ":" + settings.portazimbra
                    + "/service/preauth?authtoken=" + checkzimbra.getCheck() + "&redirectURL=/?app=mail";
            Desktop.getDesktop().browse(URI.create(url));
        } catch (IOException ex) {
            Logger.getLogger(CheckNewMail.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Applies an action (such as spam or trash) to an email
     *
     * @param idmail
     * @param tipo
     */
    private void actionmailop(String idmail, String tipo) {

        String dest = settings.checkhttp + "://" + settings.ipzimbra + ":" + settings.portazimbra + "/service/soap";
        CheckZimbra checkzimbra = new CheckZimbra(settings.zimbraaccount,
                settings.zimbrapassword, settings.ipzimbra, settings.portazimbra);

        MsgActionRequest msg = new MsgActionRequest(dest, idmail, tipo);
        msg.getResp(checkzimbra.getCheck());
        i--;
    }
}
