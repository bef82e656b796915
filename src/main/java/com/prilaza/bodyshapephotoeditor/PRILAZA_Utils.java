/*
 * Holds the photo passed between the editing screens and measures the screen.
 */
package com.prilaza.bodyshapephotoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * Shared state of the Body Shape screens: bits is the photo being edited.
 */
public class PRILAZA_Utils {
    public static Bitmap bits;

    /**
     * The screen diagonal in inches.
     */
    public static double screenSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Pixels over dots per inch give inches per side; 1080 / 400 = 2.7 and 1920 / 400 = 4.8
        // make a 5.5 inch diagonal.
        double x = dm.widthPixels / dm.xdpi;
        double y = dm.heightPixels / dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }
}
