/*
 * Keeps a 31 by 31 grid of vertex positions, interleaved x then y, through which drawBitmapMesh
 * stretches the bitmap. resetMesh spreads the grid evenly over the view whenever the bitmap or the
 * view size changes, wiping earlier warps; each drag step then moves the vertices around the
 * previous touch point by the finger's movement.
 */
package com.prilaza.bodyshapephotoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a bitmap through a mesh stretched over the view. In mode 2 a drag pulls the mesh points
 * near the finger along with it, the pull fading smoothly to nothing at the brush radius.
 */
public class PRILAZA_WarpView extends View {
    private static final int MESH_WIDTH = 30;
    private static final int MESH_HEIGHT = 30;
    /**
     * 30 cells per side need 31 vertices per side, 961 in all.
     */
    private static final int COUNT = (MESH_WIDTH + 1) * (MESH_HEIGHT + 1);

    private final float[] verts = new float[COUNT * 2];
    private Bitmap bitmap;
    private int mode;
    private float lastX, lastY;

    public PRILAZA_WarpView(Context context) {
        super(context);
    }

    public PRILAZA_WarpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setWarpBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetMesh();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMesh();
    }

    private void resetMesh() {
        int index = 0;
        for (int y = 0; y <= MESH_HEIGHT; y++) {
            for (int x = 0; x <= MESH_WIDTH; x++) {
                // Before layout the size is 0 and every vertex sits at the origin; onSizeChanged
                // spreads them once the size is known.
                verts[index++] = (float) getWidth() * x / MESH_WIDTH;
                verts[index++] = (float) getHeight() * y / MESH_HEIGHT;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmapMesh(bitmap, MESH_WIDTH, MESH_HEIGHT, verts, 0, null, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode != 2 || bitmap == null) {
            // Returning false outside mode 2 lets the touch go to the views behind.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                warp(lastX, lastY, event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
        }
        return true;
    }

    private void warp(float cx, float cy, float dx, float dy) {
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        for (int i = 0; i < COUNT * 2; i += 2) {
            float distX = verts[i] - cx;
            float distY = verts[i + 1] - cy;
            // Falloff is 1 at the touch point and 0 at the radius; squaring it smooths the edge.
            // Example: radius 100, a vertex 50 away gets 1 - 0.25 = 0.75, squared 0.5625, so a 10
            // pixel drag moves it 5.6 pixels.
            float falloff = 1 - (distX * distX + distY * distY) / (radius * radius);
            if (falloff > 0) {
                verts[i] += dx * falloff * falloff;
                verts[i + 1] += dy * falloff * falloff;
            }
        }
    }
}
