/*
 * Draws a JButton background of its own from its two colours, the mouse state and the shared
 * SettingBLF, and carries per-button telephony, chat and CRM values through plain accessors.
 * paintComponent picks one of three styles. When blf is set and settings.Vertical_Layout is true
 * it draws a coloured strip on the left. When blf is set without the vertical layout it draws a
 * band across the top third. Otherwise it fills the whole button. The button registers itself as
 * its own MouseListener, and each mouse event updates the hovered and clicked flags and then
 * requests a repaint. A BlinkButton created in the constructor is started or stopped through the
 * setstatus overloads.
 */
package com.talrolia.notifier.blf;

import com.talrolia.notifier.MaNaos;
import com.talrolia.notifier.TrayPop;
import com.talrolia.threads.BlinkButton;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javaforce.JFLog;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.asteriskjava.live.AsteriskChannel;
import org.jivesoftware.smack.packet.Presence;

@SuppressWarnings("serial")
public class CustomButton extends JButton implements MouseListener {

private String contact_crm_id;
private String user_crm_id;    
private String module_crm;
private String path_rec_crm;
private String url_rec_crm;
private boolean mode_rec_crm;
private String uuid_rec_crm;
    
    /**
     * hovered and clicked are written only by the mouse handlers below and read only by
     * paintComponent.
     */
    private boolean hovered = false;
    private boolean clicked = false;
    private Color normalColor = null;
    /**
     * Derived once from color1 in the constructor. Calling setcolor1 later does not update them.
     */
    private Color lightColor = null;
    private Color darkColor = null;
    private Color color1;
    private Color color2;
    private String channel;
    private MaNaos mnaos;
    private String channelpark;
    private String confpark;
    private String contactpark;
    private String tipoinout;
    private String tipocanale;
    /**
     * Status code stored by setstatus. It starts at 0.
     */
    private int status=0;
    private List<Object> tipopop;
    private String numcoda;
    private String recfile;
    private JPopupMenu popmenu;
    private JMenu submenuroom;
    private boolean checkchat;
    private boolean checkroom;
    private String roomName;
    /**
     * blf selects one of the two BLF painting styles. noblf matters only in the non-BLF style,
     * where a true value keeps color2 distinct instead of replacing it with color1.
     */
    public boolean blf;
    public boolean noblf;
    private AsteriskChannel asteriskchan;
    private JMenuItem ItemMonitor;
    private JButton phone;
    public SettingBLF settings;
    private String Organization;
    private BlinkButton blink;
    public TrayPop trayp;
    private Presence.Mode mode=null;
    private TitledBorder titleblf;
    public JMenuItem ChatItem;
    public JTextField LabelField;
    private boolean clockfid;

    
    public void setContactCrmId(String contact_crm_id){
        this.contact_crm_id = contact_crm_id;
    }

    public void setUserCrmId(String user_crm_id){
        this.user_crm_id = user_crm_id;
    }
    
    public void setModuleCrm(String module_crm){
        this.module_crm = module_crm;
    }
    
    public void setPathRecCrm(String path_rec_crm){
        this.path_rec_crm = path_rec_crm;
    }
    
    public void setUrlRecCrm(String url_rec_crm){
        this.url_rec_crm = url_rec_crm;
    }
    
        public void setUuidRecCrm(String uuid_rec_crm){
        this.uuid_rec_crm = uuid_rec_crm;
    }
        
        public void setModeRec(boolean mode_rec_crm){
        this.mode_rec_crm = mode_rec_crm;
    }
        
        public void setClockFid(boolean clockfid){
        this.clockfid = clockfid;
    }
      
        
     public boolean getClockFid(){
        return clockfid;
    }
        
     public String getContactCrmId(){
        return contact_crm_id;
    }

     public String getUserCrmId(){
        return user_crm_id;
    }
    
     public String getModuleCrm(){
        return module_crm;
    }
    
     public String getPathRecCrm(){
        return path_rec_crm;
    }
    
     public String getUrlRecCrm(){
        return url_rec_crm;
    }
    
     public boolean getModeRecCrm(){
        return mode_rec_crm;
    }
    
     public String getUuidRecCrm(){
        return uuid_rec_crm;
    }

    /**
     * Only stores the border for later lookup. It is not installed on the button here.
     */
    public void SetTitleBorder(TitledBorder titleblf){
   this.titleblf = titleblf;
   }
    
    public TitledBorder getTitleBorder(){
    return titleblf;
    }
    
    public BlinkButton getBlink(){
        return blink;
}  
    public void SetOrganization(String Organization){
   this.Organization = Organization;
   }
    
    public String getOrganization(){
    return Organization;
    }
    
    public void setBlink(BlinkButton blink){
        this.blink =blink;
}
    
    public void setAstChannel(AsteriskChannel asteriskchan){
    this.asteriskchan = asteriskchan;
    }
    
    public void setPhone(JButton phone){
    this.phone = phone;
    }
    
    public JButton getPhone(){
    return phone;
    }
    
    public void setItemMonitor(JMenuItem ItemMonitor){
    this.ItemMonitor = ItemMonitor;
    }
    
    public JMenuItem getItemMonitor(){
    return ItemMonitor;
    }
    
    public AsteriskChannel getAstChannel(){
    return asteriskchan;
    }
   
    public void setroomName(String roomName){
    this.roomName = roomName;
    }
    
    public String roomName(){
        return this.roomName;
    }
    
    public List<Object> gettipopop(){
        return tipopop;
    }
    
    public boolean getcheckchat(){
        return checkchat;
    }
    
    public boolean getcheckroom(){
        return checkroom;
    }
    
    public JPopupMenu getpopmenu(){
        return popmenu;
    }
    
    public JMenu getsubmenuroom(){
        return submenuroom;
    }
    
    public String getrecfile(){
       return recfile;
   }   
  
    public String gettipoinout(){
       return tipoinout;
   }
    
    public int getstatus(){
       return status;
   }
    
    public String gettipocanale(){
       return tipocanale;
   }
    
    public void setrecfile(String recfile){
        this.recfile = recfile;
    }
    
    public void setcheckchat(boolean checkchat){
        this.checkchat = checkchat;
    }
    
    public void setcheckroom(boolean checkroom){
        this.checkroom = checkroom;
    }
    
    public void settipopop(List<Object> tipopop){
        this.tipopop = tipopop;
    }
    
    public void setconfpark(String confpark){
        this.confpark = confpark;
    }
    
    /**
     * Stores the status. For a button named "phone_search" it also stops the blink while
     * blink.checkring is true. getName() is checked for null first because a button need not have
     * a name.
     */
    public void setstatus(int status){
        this.status = status;
        if (getName() != null) {
            if(getName().equals("phone_search")){           
                if(blink.checkring){
                    blink.stop();
                }
            }
        }
    }
    
    /**
     * Stores the status and the phone button. It calls blink.start() only while blink.checkring is
     * false, so a blink already marked as ringing is not started again.
     */
    public void setstatus(int status,JButton phone){
        this.status = status;
        this.phone = phone;
        if(!blink.checkring){
            JFLog.log("sono in blinkstart");
            blink.start();
        }
    }
    
    public void setpopmenu(JPopupMenu popmenu){
        this.popmenu = popmenu;
    }
    
     public void setsubmenuroom(JMenu submenuroom){
        this.submenuroom = submenuroom;
    }
    
    public void settipoinout(String tipoinout){
    this.tipoinout = tipoinout;
    }
    
    public void settipocanale(String tipocanale){
    this.tipocanale = tipocanale;
    }
    
    public Color getcolor1(){
        return color1;
    }

    public Color getcolor2(){
        return color2;
    }
    
    public String getconfpark(){
        return confpark;
    }
    
    /**
     * Only color1 changes here. The lighter and darker shades keep their constructor values, and
     * no repaint is requested.
     */
    public void setcolor1(Color color1){
        this.color1 = color1;
    }

    public void setcolor2(Color color2){
        this.color2 = color2;
    }
    
    public void setchannel(String channel){
        this.channel = channel;
    }
    
    public String getchannel(){
        return channel;
    }
    
    public void setchannelpark(String channelpark){
        this.channelpark = channelpark;
    }
    
    public String getchannelpark(){
        return channelpark;
    }
    
    public MaNaos getmnaos(){
        return mnaos;
    }
    
    public void setmnaos(MaNaos mnaos){
       this.mnaos = mnaos;
    }
    
    public String getcontactpark(){
       return contactpark;
    }
    
    public String getnumcoda(){
       return numcoda;
    }  
    
    public void setnumcoda(String numcoda){
       this.numcoda = numcoda;
    } 

    public Presence.Mode getmode(){
       return mode;
    }  
    
    public void setmode(Presence.Mode mode){
       this.mode = mode;
    }  
    
    /**
     * color1 must be non-null because its shades are computed right away. Turning off content-area
     * filling and opacity lets paintComponent's own fills replace the look-and-feel background.
     */
    public CustomButton(String text, Color color1, Color color2,SettingBLF settings) {
        super(text);
        this.settings = settings;
        this.color1 = color1;
        this.color2 = color2;
        this.normalColor = color1;
        this.lightColor = color1.brighter();
        this.darkColor = color1.darker();
        blink = new BlinkButton(this);
        addMouseListener(this);
        setContentAreaFilled(false);
        setOpaque(false);
    }

    @Override
    public void paintComponent(Graphics g) {
        // Whatever this first call draws is covered by the fills below. The later
        // super.paintComponent calls redraw the text and icon on top of the custom background.
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        
        if(blf){
            if(settings.Vertical_Layout){

        // color2 is overwritten with color1, so every gradient in this style is a single colour.
        // getcolor2 also returns color1 from now on.
        color2 = color1;


        // Pressed and hovered states draw a 30-pixel strip in color1 and fill the rest with
        // lightColor, brightened twice when pressed and once when hovered.
        if (clicked) {
            g2.setPaint(new GradientPaint(new Point(0, 0), color2, new Point(0, getHeight()), color1));
            g2.fillRect(0, 0, 30, getHeight());
            g2.setPaint(new GradientPaint(new Point(30, 0), lightColor.brighter().brighter(), new Point(30, getHeight()), lightColor.brighter().brighter()));
            g2.fillRect(30, 0, getWidth()-30, getHeight());
        } else if (hovered) {
            g2.setPaint(new GradientPaint(new Point(0, 0), color2, new Point(0, getHeight()), color1));
            g2.fillRect(0, 0, 30, getHeight());
            g2.setPaint(new GradientPaint(new Point(30, 0), lightColor.brighter(), new Point(30, getHeight()), lightColor.brighter()));
            g2.fillRect(30, 0, getWidth()-30, getHeight());           
        } else {
            // The idle state uses a 10-pixel strip and theme_color, plus a short line from the
            // strip. With width 240 and height 30 the line runs from (10,15) to (30,15).
            g2.setPaint(new GradientPaint(new Point(0, 0), color2, new Point(0, getHeight()), color1));
            g2.fillRect(0, 0, 10, getHeight());
            g2.setPaint(new GradientPaint(new Point(10, 0), settings.theme_color, new Point(10, getHeight()), settings.theme_color));
            g2.fillRect(10, 0, getWidth()-10, getHeight());
            g2.setColor(color2);
            g2.drawLine(10, getHeight()/2, 10 + (getWidth() / 12), getHeight() / 2);
        }
        super.paintComponent(g);

                
            }else{
            
        // Same single-colour rule as the vertical style.
        color2 = color1;


        // The top third is color1 and the lower part depends on state. With height 30 the band
        // covers rows 0 to 9 and the state fill starts at y=10, using darkColor.darker() when
        // pressed, lightColor.brighter() when hovered and theme_color.brighter() fading to
        // theme_color when idle.
        if (clicked) {
            g2.setPaint(new GradientPaint(new Point(0, 0), color1, new Point(0, getHeight() / 3), color2));
            g2.fillRect(0, 0, getWidth(), getHeight() / 3);
            g2.setPaint(new GradientPaint(new Point(0, getHeight() / 3), darkColor.darker(), new Point(0, getHeight()), darkColor.darker()));
            g2.fillRect(0, getHeight() / 3, getWidth(), getHeight());
        } else if (hovered) {
            g2.setPaint(new GradientPaint(new Point(0, 0), color1, new Point(0, getHeight() / 3), color2));
            g2.fillRect(0, 0, getWidth(), getHeight() / 3);
            g2.setPaint(new GradientPaint(new Point(0, getHeight() / 3), lightColor.brighter(), new Point(0, getHeight()), lightColor.brighter()));
            g2.fillRect(0, getHeight() / 3, getWidth(), getHeight());
        } else {
            g2.setPaint(new GradientPaint(new Point(0, 0), color1, new Point(0, getHeight() / 3), color2));
            g2.fillRect(0, 0, getWidth(), getHeight() / 3);
            g2.setPaint(new GradientPaint(new Point(0, getHeight() / 3), settings.theme_color.brighter(), new Point(0, getHeight()), settings.theme_color));
            g2.fillRect(0, getHeight() / 3, getWidth(), getHeight());
        }
        super.paintComponent(g);

        getInsets();

        
            }
            
        }else{
            if(!noblf){
                color2 = color1;
            }
            // Shades for the pressed (brightmax) and hovered (brighter) states are recomputed from
            // color1 on every paint.
            Color brightmax = color1.brighter().brighter().brighter().brighter();
            Color brighter = color1.brighter().brighter();
            Color brightmin = color1.brighter();
            Color darker = color1.darker().darker();

            // Color.equals compares RGB and alpha. Any colour equal to gray therefore shows gray
            // itself when pressed and one step brighter when hovered.
            if(color1.equals(Color.gray)){
                brightmax = color1;
                brighter = brightmin;
            }
            // Because brighter() leaves white as white, the shades go darker for white. Pressed
            // shows white darkened twice and hovered shows it darkened once.
            if(color1.equals(Color.white)){
                brightmax = darker;
                brighter = color1.darker();
            }
            
            if (clicked) {
            g2.setPaint(new GradientPaint(new Point(0, 0), brightmax, new Point(0, getHeight()), brightmax));
            g2.fillRect(0, 0, getWidth(), getHeight());
            
        } else if (hovered) {
            g2.setPaint(new GradientPaint(new Point(0, 0), brighter, new Point(0, getHeight()), brighter));
            g2.fillRect(0, 0, getWidth(), getHeight());
        } else {
            // The idle fill runs from color2 at the top to color1 at the bottom. It is a flat
            // colour unless noblf kept color2 different.
            g2.setPaint(new GradientPaint(new Point(0, 0), color2, new Point(0, getHeight()), color1));
            g2.fillRect(0, 0, getWidth(), getHeight());
        }
        super.paintComponent(g);
        
        }
            
            
    }

    /**
     * A new Insets object is returned on every call. The 30-pixel left inset matches the strip
     * drawn when pressed or hovered, so in the idle 10-pixel strip the text still starts at x=30.
     * settings is read only when blf is true, because && short-circuits.
     */
    @Override
    public Insets getInsets() {
    	Insets i;
    	i = new Insets(0,  0,  0,  0);
    	// leave room for the coloured status strip in the vertical BLF layout
    	if((blf)&&(settings.Vertical_Layout)){
    		i = new Insets(0,  30,  0,  0);
    	}
    	return i;
    }

    /**
     * Outlines a closed five-point shape with a 2-pixel margin. For a 20 by 20 button the points
     * are (2,2), (2,18), (10,10), (18,18) and (18,2), and the shape closes back to (2,2).
     */
    public void chatIcon(Graphics g) {
        int[] xpoint = {2, 2, getWidth() / 2, getWidth() - 2, getWidth() - 2};
        int[] ypoint = {2, getHeight() - 2, getHeight() / 2, getHeight() - 2, 2};
        g.drawPolygon(xpoint, ypoint, 5);
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        // The flags were already set by the press and release handlers, so this only requests a
        // repaint.
        repaint();
    }

    @Override
    public void mousePressed(MouseEvent me) {
        // Both flags are set, and clicked takes priority over hovered in paintComponent.
        hovered = true;
        clicked = true;
        repaint();
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        // The pointer is still over the button after release, so the button returns to the hovered
        // look.
        hovered = true;
        clicked = false;
        repaint();
    }

    @Override
    public void mouseEntered(MouseEvent me) {
        hovered = true;
        clicked = false;
        repaint();
    }

    @Override
    public void mouseExited(MouseEvent me) {
        // Leaving clears both flags, so the idle style is drawn even if the mouse button is still
        // held.
        hovered = false;
        clicked = false;
        repaint();
    }

public SettingBLF getsettings(){
        return settings;
    }
    
}
