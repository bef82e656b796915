/*
 * Robolectric tests of the body-surgery screens. Picking a photo from the gallery or the camera
 * loads it into the static PRILAZA_MainActivity.bitmapImg and opens the fun-mirror screen. A drag
 * on the mirror's warp view changes what it draws, and Done passes that drawing on through
 * PRILAZA_FunMirrorActivity.saveBmp. The public static helpers build a two-colour test photo,
 * write it as JPEG, replay a horizontal drag and render a view to a bitmap; BodyShapeTest reuses
 * them and the @Before step. Screens exchange data through static fields, so each test sets the
 * ones a screen reads before building it.
 */
package com.prilaza.body_surgery;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.view.View;

import com.prilaza.bodyshapephotoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SurgeryTest {
    /**
     * Robolectric's application for the current test; permissions granted on its shadow hold for
     * every activity the test builds.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A 400x300 photo, red on the left half and blue on the right.
     */
    public static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        // Clipping to x 200..399 limits drawColor to the right half, so pixel (0,0) stays red and
        // (399,0) turns blue.
        canvas.clipRect(200, 0, 400, 300);
        canvas.drawColor(Color.BLUE);
        return bitmap;
    }

    public static File jpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 is lossy, so the file's pixels only approximate pure red and blue; the
            // tests that read these files check sizes and paths, not colours.
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public static void drag(View view, float fromX, float toX, float y) {
        // All four events share t as their down time, as one gesture needs, while their event
        // times step by 10 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // One halfway move comes before the final one: a drag from 200 to 280 reports x 240, then
        // 280, always at the same y, so the gesture is purely horizontal.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, y, 0));
    }

    public static Bitmap drawn(View view) {
        // Uses the view's laid-out size, so the view must already have a width and height above
        // zero; Bitmap.createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Mounts external storage. Each test gets a new storage folder, so the paths that
     * FileProvider keeps from an earlier test are dropped.
     */
    @Before
    public void mountStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // sCache is a private static field of FileProvider, hence the reflection and get(null).
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private PRILAZA_MainActivity main() {
        // Granted before the activity is built, so setup already finds the storage permission
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(PRILAZA_MainActivity.class).setup().get();
    }

    @Test
    public void galleryPickOpensTheFunMirror() throws Exception {
        Uri picked = Uri.fromFile(jpeg(new File(app.getCacheDir(), "picked.jpg")));
        PRILAZA_MainActivity activity = main();
        activity.findViewById(R.id.img_gallery).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The gallery button starts a chooser; the pick intent sits inside it under EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Returning the picked Uri as the chooser's result makes the activity decode it at full
        // size: width 400, as jpeg wrote it.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(400, PRILAZA_MainActivity.bitmapImg.getWidth());
        Intent mirror = shadowOf(activity).getNextStartedActivity();
        assertEquals(PRILAZA_FunMirrorActivity.class.getName(), mirror.getComponent().getClassName());
        // For a gallery pick the path extra is the Uri string, unlike the camera case, which
        // passes an absolute file path.
        assertEquals(picked.toString(), mirror.getStringExtra("path"));
    }

    @Test
    public void cameraPhotoIsTurnedUprightAndOpensTheFunMirror() throws Exception {
        // Written ahead of the click at the very name the capture intent asks for, so the result
        // finds a photo there; the 90-degree EXIF orientation marks it as sideways.
        File temp = jpeg(new File(Environment.getExternalStorageDirectory(), "temp_200.jpg"));
        ExifInterface exif = new ExifInterface(temp.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        PRILAZA_MainActivity activity = main();
        activity.findViewById(R.id.img_camera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The provider authority plus the external root; mountStorage's cache reset lets this root
        // point at the current test's storage folder.
        assertEquals("content://com.prilaza.bodyshapephotoeditor.provider/external/temp_200.jpg", output.toString());

        // The result carries no data, so the photo can only come from the file named in
        // EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Bitmap bitmap = PRILAZA_MainActivity.bitmapImg;
        // Upright means the 400x300 photo becomes portrait: with height 400 and width 300, both
        // sides give 1200, and any scaling must keep that 3:4 ratio while the height stays within
        // the screen width.
        assertEquals(3 * bitmap.getHeight(), 4 * bitmap.getWidth());
        assertTrue(bitmap.getHeight() <= activity.getResources().getDisplayMetrics().widthPixels);
        Intent mirror = shadowOf(activity).getNextStartedActivity();
        assertEquals(PRILAZA_FunMirrorActivity.class.getName(), mirror.getComponent().getClassName());
        assertEquals(temp.getAbsolutePath(), mirror.getStringExtra("path"));
    }

    @Test
    public void permanentlyDeniedPermissionIsToldAndNotAskedForAgain() {
        PRILAZA_MainActivity activity = main();
        // main() granted the permission, so the activity asked for nothing at setup; denying it
        // now lets the callback see a refusal.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Important permission required", ShadowToast.getTextOfLatestToast());
        // No request follows the denial: the activity only shows the toast and does not ask again.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void eachScreenReleasesItsWakeLockWhenItPauses() {
        // Filled first so that every screen in the loop finds a bitmap in this static field,
        // whichever of them reads it.
        PRILAZA_FunMirrorActivity.saveBmp = photo();
        for (Class<? extends Activity> screen : Arrays.asList(PRILAZA_MainActivity.class, PRILAZA_Effects.class,
                PRILAZA_Share_Image.class, PRILAZA_View_Image.class)) {
            Robolectric.buildActivity(screen).setup().pause();
            // getLatestWakeLock gives the lock created most recently, so this checks the one from
            // the screen just paused; the class name labels a failure.
            assertFalse(screen.getSimpleName(), ShadowPowerManager.getLatestWakeLock().isHeld());
        }
    }

    @Test
    public void myCreationOpensTheGrid() {
        PRILAZA_MainActivity activity = main();
        activity.findViewById(R.id.img_creation).performClick();
        assertEquals(PRILAZA_View_Image.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void funMirrorWarpsByDragAndHandsTheDrawingToEffects() {
        // The mirror screen reads its photo from this static field, so it is set before the build.
        PRILAZA_MainActivity.bitmapImg = photo();
        PRILAZA_FunMirrorActivity activity = Robolectric.buildActivity(PRILAZA_FunMirrorActivity.class).setup().get();
        View warp = activity.findViewById(R.id.warp_view);
        // The view keeps the photo's 4:3 shape; the delta of 400 lets the height be one pixel off,
        // e.g. width 320 allows a height of 239 to 241.
        assertEquals(400 * warp.getHeight(), 300 * warp.getWidth(), 400);
        Bitmap before = drawn(warp);
        // Drags from the centre to 70% of the width along the middle row, e.g. from 160 to 224 on
        // a 320-wide view.
        drag(warp, warp.getWidth() / 2f, warp.getWidth() * 0.7f, warp.getHeight() / 2f);
        Bitmap after = drawn(warp);
        assertFalse(before.sameAs(after));

        activity.findViewById(R.id.img_done).performClick();
        // Done hands on exactly what the warp view shows after the drag, pixel for pixel.
        assertTrue(after.sameAs(PRILAZA_FunMirrorActivity.saveBmp));
        assertEquals(PRILAZA_Effects.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back from the mirror returns to the main screen by starting it, not only by finishing.
        activity.onBackPressed();
        assertEquals(PRILAZA_MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
