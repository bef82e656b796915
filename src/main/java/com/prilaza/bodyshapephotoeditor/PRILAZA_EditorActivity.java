/*
 * Shows the cropped photo and offers reshaping or moving on to effects. On creation bits is scaled
 * once to fit the screen and bWidth and bHeight record that size; the shape screen is started for
 * a result and, on RESULT_OK, whatever bits then holds is shown again.
 */
package com.prilaza.bodyshapephotoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.prilaza.body_surgery.PRILAZA_Effects;
import com.prilaza.body_surgery.PRILAZA_FunMirrorActivity;

/**
 * Shows PRILAZA_Utils.bits fitted to the screen. The shape button reshapes it in
 * PRILAZA_BodyShapeActivity; done hands it to the effects screen.
 */
public class PRILAZA_EditorActivity extends AppCompatActivity {
    /**
     * The size bits is scaled to, and the size of the warp view on the shape screen.
     */
    public static int bWidth, bHeight;
    private static final int SHAPE_CODE = 333;
    ImageView img_editor, img_shape, img_back, img_done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        img_editor = (ImageView) findViewById(R.id.img_editor);
        img_shape = (ImageView) findViewById(R.id.img_shape);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_done = (ImageView) findViewById(R.id.img_done);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: a 1333 by 667 crop on a 1080 by 1920 screen gives min(0.81, 2.88) = 0.81 and a
        // 1080 by 540 image.
        float scale = Math.min((float) metrics.widthPixels / PRILAZA_Utils.bits.getWidth(),
                (float) metrics.heightPixels / PRILAZA_Utils.bits.getHeight());
        bWidth = Math.round(PRILAZA_Utils.bits.getWidth() * scale);
        bHeight = Math.round(PRILAZA_Utils.bits.getHeight() * scale);
        // bits itself is replaced, so every later screen works at this screen-fitted size.
        PRILAZA_Utils.bits = Bitmap.createScaledBitmap(PRILAZA_Utils.bits, bWidth, bHeight, true);
        img_editor.setImageBitmap(PRILAZA_Utils.bits);

        img_shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(PRILAZA_EditorActivity.this, PRILAZA_BodyShapeActivity.class), SHAPE_CODE);
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edited photo goes to the effects screen directly through saveBmp, without
                // the warp screen.
                PRILAZA_FunMirrorActivity.saveBmp = PRILAZA_Utils.bits;
                startActivity(new Intent(PRILAZA_EditorActivity.this, PRILAZA_Effects.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled shape screen leaves the shown image as it was.
        if (requestCode == SHAPE_CODE && resultCode == RESULT_OK) {
            img_editor.setImageBitmap(PRILAZA_Utils.bits);
        }
    }
}
