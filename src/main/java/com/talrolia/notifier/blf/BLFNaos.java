/*
 * Sets up the BLF display for a connected client. It creates the BLFNew display and starts a
 * CheckBlf background thread. It then shows either the vertical panel or a horizontal BlfOriz
 * window with its own ThreadOrg thread, depending on the orientation setting and the screen
 * height. Afterwards it may initialise the address-book search and, for automatic login, binds the
 * client to the tray popup before logging in.
 */
package com.talrolia.notifier.blf;

import com.talrolia.threads.CheckBlf;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class BLFNaos  {

    private BLFNew blf;
    private TrClientin Trclient;
    private SettingBLF settings;

    public BLFNew getblf() {
        return blf;
    }

    public void setblf(BLFNew blf) {
        this.blf = blf;
    }
    
    public TrClientin getTrclient() {
        return Trclient;
    }
    
    public BLFNaos(TrClientin trclient){
        this.Trclient=trclient;
        this.settings=this.Trclient.mnaos.getTrayPop().settings;

        blf = new BLFNew(this,false); // init display
        CheckBlf checkblf = new CheckBlf(settings);
        Thread blfcheck = new Thread(checkblf);
        blfcheck.start();
        
        
        // The vertical layout needs orientation "Verticale" and a screen taller than 320 pixels.
        // Otherwise the horizontal window is used with the saved bounds and column count.
        // Vertical_Layout records which choice was made.
        if(settings.OrientamentoBlf.equals("Verticale") && this.blf.getscreenSize().getHeight()>320){
            settings.Vertical_Layout=true;
            this.blf.getblfmin().setVisible(true);
        }else{
            settings.Vertical_Layout=false;
            BlfOriz blforiz = new BlfOriz(settings,this.blf.getblfmin(),settings.numerocolonne);
            blforiz.setVisible(true);
            blforiz.setBounds(settings.Oriz_X,settings.Oriz_Y,settings.Oriz_Width,settings.Oriz_Height);
            this.Trclient.mnaos.getTrayPop().setBlfOriz(blforiz);
            ThreadOrg fg = new ThreadOrg(blforiz);
            Thread tg = new Thread(fg);
            tg.start();
        }    
        // Runs only when ZIMBRA is 1 and an account name is set.
        if(settings.ZIMBRA==1 && !settings.zimbraaccount.equals(""))
            this.Trclient.mnaos.getTrayPop().getPopSearch().setInitRubrica();
        
        if(settings.IM==1 && settings.loginauto){
            // Retries every 500 ms until the tray popup holds a client, each time registering this
            // object on it and refreshing the button state; only then does AutoLogin run.
            while(Trclient.mnaos.getTrayPop().getTrClientin()==null){
                Trclient.mnaos.getTrayPop().setTrClientin(Trclient);
                Trclient.mnaos.getTrayPop().getTrClientin().setblfnaos(this);
                settings.checkstatebutt();
                try {                                         
                    Thread.sleep(500);                 
                } catch (final InterruptedException e) {
                    Logger.getLogger(BLFNaos.class.getName()).log(Level.SEVERE, null, e);
                } 
            }
            Trclient.mnaos.getTrayPop().AutoLogin();
        }
    }
    
}
