/*
 * Resolves a caller's display name through MaNaos's contact lookup and, when the popup still shows
 * a placeholder, writes that name to the popup label and to the Asterisk channels held in MaNaos's
 * channel map. run first does the lookup, retrying once with the international prefix toggled.
 * Only then does it update the label and the channel variables, in that order.
 */
package com.talrolia.threads;

import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.popupNaos;

import javaforce.JFLog;

import org.asteriskjava.live.AsteriskChannel;

public class GestioneDial implements Runnable{

    private MaNaos mnaos;
    private String callerid;
    private String canalext;
    private popupNaos pop;


    public GestioneDial(MaNaos mnaos, String callerid, String canale, String canalext, popupNaos pop) {
        this.mnaos = mnaos;
        this.callerid = callerid;
        this.canalext = canalext;
        this.pop = pop;
    }

    public GestioneDial(MaNaos mnaos, String callerid, popupNaos pop) {
        JFLog.log("entro una");
        this.mnaos = mnaos;
        this.callerid = callerid;
        this.pop = pop;
    }

    @Override
    public void run() {
        String namecontact = mnaos.getContact(callerid);
        // An empty lookup result counts as not found. With prefix "+39", caller "+390612345" is
        // retried as "0612345", and caller "0612345" is retried as "+390612345".
        if(namecontact.equals("")){
            if(callerid.startsWith(mnaos.getTrayPop().settings.internationalprefix)){
                namecontact = mnaos.getContact(callerid.substring(3));
            }else{
                namecontact = mnaos.getContact(mnaos.getTrayPop().settings.internationalprefix + callerid);
            }
            if(namecontact.equals("")){
                namecontact = "non in rubrica";
            }
        }

        // Only placeholder labels are overwritten, so a name already shown on the popup is kept.
        if ((pop.getlab1().getText().equals("non in rubrica") || pop.getlab1().getText().equals("Non in Rubrica") || pop.getlab1().getText().equals("") || pop.getlab1().getText().equals(callerid)) || pop.getlab1().getText().startsWith("CID:" + pop.settings.extension)) {
            pop.getlab1().setText(namecontact);
            AsteriskChannel ac = (AsteriskChannel) mnaos.getmapchannel().get(pop.getchannel());
            // The popup's channel gets both CALLERID(name) and CDR(cnam), while the channelme
            // channel below gets only CDR(cnam).
            ac.setVariable("CALLERID(name)", namecontact);
            ac.setVariable("CDR(cnam)", namecontact);
            JFLog.log("sto in gestione dial ");
            AsteriskChannel ac2 = (AsteriskChannel) mnaos.getmapchannel().get(pop.getchannelme());
            ac2.setVariable("CDR(cnam)", namecontact);
        }
    }
}
