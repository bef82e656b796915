/*
 * Unlike real GPUImage, reports OpenGL ES 2.0 always and returns filter passes unfiltered.
 */
package com.prilaza.stubs;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Stand-in for the GPU, which the Robolectric host does not have: a shadow of the real GPUImage
 * that reports OpenGL ES 2.0 as supported and renders a filter pass as an unfiltered copy of its
 * input. Every other part of GPUImage, the filters and their parameters included, is the real
 * library.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {

    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        return true;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (recycle) {
            bitmap.recycle();
        }
        return copy;
    }
}
