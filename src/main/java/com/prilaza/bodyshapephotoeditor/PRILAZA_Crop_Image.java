/*
 * Lets the user choose a rectangle of the main screen's photo and passes the crop on. CropView
 * keeps, in view coordinates, where the bitmap is drawn and where the frame is, plus one scale
 * factor; touches change only the frame, and getCroppedBitmap divides by the scale to turn the
 * frame back into bitmap pixels.
 */
package com.prilaza.bodyshapephotoeditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows PRILAZA_BodyShape_MainActivity.imageBMP under a crop frame. Done crops the framed part
 * into PRILAZA_Utils.bits and opens the editor.
 */
public class PRILAZA_Crop_Image extends AppCompatActivity {
    CropView crop_view;
    ImageView img_back, img_done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        crop_view = (CropView) findViewById(R.id.crop_view);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_done = (ImageView) findViewById(R.id.img_done);
        // The view may not be laid out yet; fit then waits for onSizeChanged.
        crop_view.setBitmap(PRILAZA_BodyShape_MainActivity.imageBMP);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop replaces bits before the editor starts, since the editor reads it in
                // onCreate.
                PRILAZA_Utils.bits = crop_view.getCroppedBitmap();
                startActivity(new Intent(PRILAZA_Crop_Image.this, PRILAZA_EditorActivity.class));
            }
        });
    }

    /**
     * Draws the bitmap fitted to the view and a frame over it. A drag that starts on the frame's
     * bottom-right handle resizes the frame; one that starts inside it moves it. The frame stays
     * on the bitmap.
     */
    public static class CropView extends View {
        private final Paint paint = new Paint();
        private final RectF image = new RectF();
        private final RectF frame = new RectF();
        private Bitmap bitmap;
        /**
         * scale converts bitmap pixels to view pixels; handle is 24 density-independent pixels in
         * real pixels; lastX and lastY hold the previous touch point.
         */
        private float scale, lastX, lastY, handle;
        private boolean moving, resizing;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            handle = 24 * getResources().getDisplayMetrics().density;
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            fit();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fit();
        }

        /**
         * setBitmap and onSizeChanged both call this, and it returns early until both a bitmap and
         * a size exist, so either order works and any earlier frame is reset. Example: a 2000 by
         * 1000 bitmap in a 1080 by 1920 view gives scale 0.54, an image 1080 by 540 from top 690,
         * and a frame inset 180 and 90.
         */
        private void fit() {
            if (bitmap == null || getWidth() == 0) {
                return;
            }
            scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
            image.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            frame.set(image);
            frame.inset(w / 6, h / 6);
            invalidate();
        }

        Bitmap getCroppedBitmap() {
            // Continuing the example, a frame 180 pixels right of the image edge gives x = 180 /
            // 0.54 = 333, and its 720 pixel width gives 1333.
            int x = Math.round((frame.left - image.left) / scale);
            int y = Math.round((frame.top - image.top) / scale);
            // Rounding can overshoot by a pixel; the min keeps x + w and y + h within the bitmap.
            int w = Math.min(Math.round(frame.width() / scale), bitmap.getWidth() - x);
            int h = Math.min(Math.round(frame.height() / scale), bitmap.getHeight() - y);
            return Bitmap.createBitmap(bitmap, x, y, w, h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) {
                return;
            }
            canvas.drawBitmap(bitmap, null, image, null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.WHITE);
            canvas.drawRect(frame, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.YELLOW);
            // The touch test reaches a full handle from the corner, twice the half-size drawn
            // here, so the grab area is larger than the square.
            canvas.drawRect(frame.right - handle / 2, frame.bottom - handle / 2, frame.right + handle / 2, frame.bottom + handle / 2, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The handle is tested first, so a touch near the corner resizes even inside
                    // the frame; a touch outside both leaves the gesture doing nothing.
                    resizing = Math.abs(x - frame.right) < handle && Math.abs(y - frame.bottom) < handle;
                    moving = !resizing && frame.contains(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - lastX, dy = y - lastY;
                    if (resizing) {
                        // Only right and bottom move; the frame keeps at least a handle's size and
                        // never passes the image edge.
                        frame.right = Math.max(frame.left + handle, Math.min(image.right, frame.right + dx));
                        frame.bottom = Math.max(frame.top + handle, Math.min(image.bottom, frame.bottom + dy));
                    } else if (moving) {
                        // The step is clipped to the room left on each side, so the frame stops at
                        // the image edge instead of overshooting it.
                        dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, dx));
                        dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, dy));
                        frame.offset(dx, dy);
                    }
                    invalidate();
                    break;
            }
            // Updated on every event, the down included, so the first move measures from where the
            // finger landed.
            lastX = x;
            lastY = y;
            return true;
        }
    }
}
