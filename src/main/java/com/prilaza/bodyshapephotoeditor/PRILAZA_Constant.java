/*
 * Static values shared between screens: screen size and two nullable strings.
 */
package com.prilaza.bodyshapephotoeditor;

public class PRILAZA_Constant {


    public static double SCREEN_SIZE;
    public static String x = null;
    public static String y = null;
}
