// Stand-in for the javaforce jPhoneLite soft-phone (the SIP module's phone); it acts through the manager interface.
package com.talrolia.sip;

/**
 * Stand-in for a line of the javaforce jPhoneLite soft-phone: only the number to dial.
 */
public class PhoneLine {

    public String dial = "";
}
