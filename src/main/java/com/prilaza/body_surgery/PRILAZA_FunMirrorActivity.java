/*
 * Lets the user reshape the picture shared by the main screen by dragging on it. The warp view is
 * given the picture's aspect fitted to the screen, so the mesh, which spans the whole view, covers
 * the picture without distortion; the captured drawing becomes the input of the effects screen.
 */
package com.prilaza.body_surgery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilaza.bodyshapephotoeditor.R;
import com.prilaza.bodyshapephotoeditor.view.PRILAZA_WarpView;

/**
 * Shows PRILAZA_MainActivity.bitmapImg fitted to the screen in a warp view that the user drags to
 * reshape. Done puts the drawing into saveBmp and opens PRILAZA_Effects.
 */
public class PRILAZA_FunMirrorActivity extends AppCompatActivity {
    /**
     * The image the effects screen filters and saves.
     */
    public static Bitmap saveBmp;
    PRILAZA_WarpView warp_view;
    ImageView img_back, img_done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lf_activity_fun_mirror);
        warp_view = (PRILAZA_WarpView) findViewById(R.id.warp_view);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_done = (ImageView) findViewById(R.id.img_done);

        Bitmap bitmap = PRILAZA_MainActivity.bitmapImg;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The smaller ratio keeps both sides on screen. Example: a 1000 by 500 picture on a 1080
        // by 1920 screen gives min(1.08, 3.84) = 1.08 and a 1080 by 540 view.
        float scale = Math.min((float) metrics.widthPixels / bitmap.getWidth(),
                (float) metrics.heightPixels / bitmap.getHeight());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        warp_view.setLayoutParams(params);
        // Mode 2 is the only mode in which the warp view answers drags.
        warp_view.setMode(2);
        warp_view.setWarpBitmap(bitmap);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawing cache holds the view as drawn now, warps included, at the view's
                // size rather than the picture's; caching is switched off again once it has been
                // read.
                warp_view.setDrawingCacheEnabled(true);
                saveBmp = Bitmap.createBitmap(warp_view.getDrawingCache());
                warp_view.setDrawingCacheEnabled(false);
                startActivity(new Intent(PRILAZA_FunMirrorActivity.this, PRILAZA_Effects.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Starts the main screen explicitly and finishes this one instead of returning to whatever
        // lies below it.
        startActivity(new Intent(this, PRILAZA_MainActivity.class));
        finish();
    }
}
