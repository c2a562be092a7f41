/*
 * Checks whether a fixed digit string begins with 3 and logs it on a match; "2342342" starts with
 * 2, so it logs "no".
 */
package com.talrolia.moduli;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javaforce.JFLog;

public class prova {
    public static void main(String[] args) {
        String s = "2342342";
        Pattern p = Pattern.compile("^(3[0-9]+).*");
        Matcher m = p.matcher(s); // get a matcher object
        if(m.find()){
        JFLog.log(s);
        }else{
        JFLog.log("no");
        }
    }
}
