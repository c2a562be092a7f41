/*
 * Stand-in for javaforce.JFLog (javaforce is not served by any registry here).
 * Only the members Talrolia calls: log(String) and log(Throwable), printing to stdout,
 * through which the console commands also prompt.
 */
package javaforce;

public class JFLog {

    public static void log(String msg) {
        System.out.println(msg);
    }

    public static void log(Throwable t) {
        t.printStackTrace(System.out);
    }
}
