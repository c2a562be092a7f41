/*
 * Declares panel operations for sizing, showing, keeping on top and positioning.
 */
package com.talrolia.sip;

public interface WindowController {

   public void setPanelSize();
   public void setPanelVisible();
   public void setPanelAlwaysOnTop(boolean visible);
   public void setPosition();


}
