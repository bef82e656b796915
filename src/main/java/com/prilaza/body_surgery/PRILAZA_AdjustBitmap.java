/*
 * Loads photos for editing at a reduced size and turns them upright. Both decoders run
 * BitmapFactory twice: a bounds-only pass reads the pixel size, sampleSize picks a power-of-two
 * step that fits the limits, and the real pass decodes at that step. rotate then reads the EXIF
 * orientation tag and returns a rotated copy for the three plain turns only; mirrored or unknown
 * orientations come back untouched.
 */
package com.prilaza.body_surgery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes photos at a size bounded by the screen and turns them upright by their EXIF orientation.
 */
public class PRILAZA_AdjustBitmap {

    /**
     * Decodes the file with the largest power-of-two sample size that still keeps it within
     * maxHeight x maxWidth, or null when the file cannot be decoded.
     */
    public static Bitmap decodeFile(File file, int maxHeight, int maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the size is read on this pass; outHeight and outWidth are filled in and no pixels
        // are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // If the file cannot be read the reported sizes are not positive, the loop in sampleSize
        // never runs and the step is 1; the second decode then returns null.
        options.inSampleSize = sampleSize(options.outHeight, options.outWidth, maxHeight, maxWidth);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Rotates the bitmap by the file's EXIF orientation (90, 180 or 270 degrees); any other
     * orientation, or an unreadable file, returns the bitmap as it is.
     */
    public static Bitmap adjustImageOrientation(File file, Bitmap bitmap) {
        try {
            return rotate(bitmap, new ExifInterface(file.getAbsolutePath()));
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Decodes a content or file URI, sampled so that neither side exceeds maxHeight, and rotates
     * it by its EXIF orientation.
     */
    public static Bitmap getCorrectlyOrientedImage(Context context, Uri uri, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Each decode consumes its stream and it cannot be rewound, so the URI is opened afresh
        // for the bounds pass, the pixel pass and the EXIF read.
        InputStream is = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(is, null, options);
        is.close();
        // maxHeight bounds both sides, so the result fits a maxHeight square whatever the photo's
        // aspect.
        options.inSampleSize = sampleSize(options.outHeight, options.outWidth, maxHeight, maxHeight);
        options.inJustDecodeBounds = false;
        is = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        is.close();
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        is = context.getContentResolver().openInputStream(uri);
        try {
            return rotate(bitmap, new ExifInterface(is));
        } finally {
            is.close();
        }
    }

    /**
     * Doubles the step until both sides, divided by it, are within their limits. Example: 4000 by
     * 3000 with limits 1920 by 1080 tries 1 (4000 too tall), 2 (2000 still too tall), then 4,
     * giving 1000 by 750.
     */
    private static int sampleSize(int height, int width, int maxHeight, int maxWidth) {
        int sample = 1;
        while (height / sample > maxHeight || width / sample > maxWidth) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap rotate(Bitmap bitmap, ExifInterface exif) {
        int degrees;
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The matrix turns about the origin and createBitmap places the result at 0,0, so a 90 or
        // 270 degree turn swaps width and height; filter true smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
