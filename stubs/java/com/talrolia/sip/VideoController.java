// Stand-in for the javaforce jPhoneLite soft-phone (the SIP module's phone); it acts through the manager interface.
package com.talrolia.sip;

/**
 * Stand-in for the video controller of the javaforce jPhoneLite soft-phone. The stand-in phone has no video.
 */
public class VideoController {

    public void toggleVideoPanel(int line) {
    }
}
