/*
 * Boots the launcher activity under Robolectric, renders its window into a bitmap saved as PNG and
 * prints the visible views as a text outline.
 */
package com.prilaza;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaza.bodyshape_photo_maker.PRILAZA_StartMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher would, writes its screen to target/start.png and prints what the
 * screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs the activity through create, start, resume and visible, so the decor view has
        // a size to draw.
        PRILAZA_StartMainActivity activity = Robolectric.buildActivity(PRILAZA_StartMainActivity.class, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png; it shows:");
        print(root);
    }

    private static void print(View view) {
        // Returning here skips the whole subtree, so children of a hidden group are not printed
        // even if they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only clickable views with an id are labelled, by their resource entry name, before any
        // text they hold.
        if (view.isClickable() && view.getId() != View.NO_ID) {
            System.out.print("[button " + view.getResources().getResourceEntryName(view.getId()) + "] ");
        }
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
