/*
 * Stand-in for javaforce.voip.RTPChannel (javaforce is not served by any registry here).
 * Talrolia only uses it as a type (sip.VideoWindow); no member is called.
 */
package javaforce.voip;

public class RTPChannel {
}
