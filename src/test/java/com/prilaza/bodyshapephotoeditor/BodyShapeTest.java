/*
 * Robolectric tests of the body-shape editor path. The main screen asks for missing permissions
 * and makes its folder. A gallery or camera photo lands in PRILAZA_BodyShape_MainActivity.imageBMP
 * and opens the crop screen, whose frame cuts PRILAZA_Utils.bits. The editor scales that bitmap,
 * swaps in what the shape screen returns, and Done sends it to effects through
 * PRILAZA_FunMirrorActivity.saveBmp. Photos, drags and rendering come from SurgeryTest's helpers,
 * and each test fills the static field a screen reads before building that screen directly.
 */
package com.prilaza.bodyshapephotoeditor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.prilaza.body_surgery.PRILAZA_Effects;
import com.prilaza.body_surgery.PRILAZA_FunMirrorActivity;
import com.prilaza.body_surgery.PRILAZA_View_Image;
import com.prilaza.body_surgery.SurgeryTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BodyShapeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mountStorage() throws Exception {
        // @Before methods of another class do not run here, so SurgeryTest's storage set-up is
        // called on a new instance.
        new SurgeryTest().mountStorage();
    }

    private PRILAZA_BodyShape_MainActivity main() {
        // All three are granted before the build, so the main screen has nothing to ask for.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(PRILAZA_BodyShape_MainActivity.class).setup().get();
    }

    /**
     * Presses start, then the given button of the camera/gallery dialog, and returns what it starts.
     */
    private Intent open(PRILAZA_BodyShape_MainActivity activity, int button) {
        activity.findViewById(R.id.img_start).performClick();
        // getLatestDialog returns the camera/gallery dialog that the start click just showed.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startAsksOnlyForTheMissingPermissionsAndMakesTheFolderOnceGranted() {
        // With only CAMERA held, the request holds just the two storage permissions, in this
        // order.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest request = shadowOf(Robolectric.buildActivity(PRILAZA_BodyShape_MainActivity.class).setup().get())
                .getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        File folder = new File(Environment.getExternalStorageDirectory(), "Body Shape Photo Editor");
        // Without the storage permissions, the folder is not made yet.
        assertFalse(folder.exists());

        // A second activity, built with all three granted, asks for nothing and creates the
        // folder.
        assertNull(shadowOf(main()).getLastRequestedPermission());
        assertTrue(folder.isDirectory());
    }

    @Test
    public void galleryPickOpensTheCrop() throws Exception {
        Uri picked = Uri.fromFile(SurgeryTest.jpeg(new File(app.getCacheDir(), "picked.jpg")));
        PRILAZA_BodyShape_MainActivity activity = main();
        Intent chooser = open(activity, R.id.img_gallery);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // imageBMP is decoded at full size: width 400, as jpeg wrote it.
        assertEquals(400, PRILAZA_BodyShape_MainActivity.imageBMP.getWidth());
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(PRILAZA_Crop_Image.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked.toString(), crop.getStringExtra("path"));
    }

    @Test
    public void cameraPhotoOpensTheCrop() throws Exception {
        // Written first under the name the capture intent uses, so the result has a file to read;
        // unlike SurgeryTest's camera case, it carries no EXIF rotation.
        File temp = SurgeryTest.jpeg(new File(Environment.getExternalStorageDirectory(), "temp_100.jpg"));
        PRILAZA_BodyShape_MainActivity activity = main();
        Intent capture = open(activity, R.id.img_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals("content://com.prilaza.bodyshapephotoeditor.provider/external/temp_100.jpg",
                capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        // The result carries no data; the photo is read from the file and kept no wider than the
        // screen.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(PRILAZA_BodyShape_MainActivity.imageBMP.getWidth() <= activity.getResources().getDisplayMetrics().widthPixels);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(PRILAZA_Crop_Image.class.getName(), crop.getComponent().getClassName());
        // The crop gets the file's absolute path, while a gallery pick passes the Uri string.
        assertEquals(temp.getAbsolutePath(), crop.getStringExtra("path"));
    }

    @Test
    public void creationButtonOpensTheGrid() {
        PRILAZA_BodyShape_MainActivity activity = main();
        activity.findViewById(R.id.img_creation).performClick();
        assertEquals(PRILAZA_View_Image.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cropCutsTheMovedAndResizedFrame() throws Exception {
        PRILAZA_BodyShape_MainActivity.imageBMP = SurgeryTest.photo();
        PRILAZA_Crop_Image activity = Robolectric.buildActivity(PRILAZA_Crop_Image.class).setup().get();
        View view = activity.findViewById(R.id.crop_view);
        // frame is private to CropView, so reflection reads it to learn where the crop frame sits
        // in view coordinates.
        Field field = PRILAZA_Crop_Image.CropView.class.getDeclaredField("frame");
        field.setAccessible(true);
        RectF frame = (RectF) field.get(view);

        // Grabbing the frame's centre and pulling 1000 px left moves the frame as far left as it
        // can go, keeping its size.
        SurgeryTest.drag(view, frame.centerX(), frame.centerX() - 1000, frame.centerY());
        activity.findViewById(R.id.img_done).performClick();
        Bitmap bits = PRILAZA_Utils.bits;
        // 267x200 is two thirds of the 400x300 photo on each side; the delta of 1 allows for
        // rounding.
        assertEquals(267, bits.getWidth(), 1);
        assertEquals(200, bits.getHeight(), 1);
        // A red corner pixel shows the frame reached x 0; a blue last column shows it spans past x
        // 200, where the photo turns blue.
        assertEquals(Color.RED, bits.getPixel(0, 0));
        assertEquals(Color.BLUE, bits.getPixel(bits.getWidth() - 1, 0));
        assertEquals(PRILAZA_EditorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Pulling the bottom-right corner 1000 px right widens the frame until the width stops at
        // the photo's 400; the height stays near 200 because y does not change.
        SurgeryTest.drag(view, frame.right, frame.right + 1000, frame.bottom);
        activity.findViewById(R.id.img_done).performClick();
        assertEquals(400, PRILAZA_Utils.bits.getWidth());
        assertEquals(200, PRILAZA_Utils.bits.getHeight(), 1);
    }

    @Test
    public void editorFitsTheScreenShowsTheShapedPhotoAndHandsItToEffects() {
        // The editor reads its input from this static field.
        PRILAZA_Utils.bits = SurgeryTest.photo();
        PRILAZA_EditorActivity activity = Robolectric.buildActivity(PRILAZA_EditorActivity.class).setup().get();
        // Scaling 400x300 by 0.8 gives 320x240, which keeps 4:3; bits is replaced by the scaled
        // bitmap.
        assertEquals(320, PRILAZA_EditorActivity.bWidth);
        assertEquals(240, PRILAZA_EditorActivity.bHeight);
        assertEquals(320, PRILAZA_Utils.bits.getWidth());

        activity.findViewById(R.id.img_shape).performClick();
        Intent shape = shadowOf(activity).getNextStartedActivity();
        assertEquals(PRILAZA_BodyShapeActivity.class.getName(), shape.getComponent().getClassName());
        // bits gets a new 320x240 bitmap before the result comes back, so assertSame shows the
        // editor displays whatever bits holds on return, not a copy of its own.
        PRILAZA_Utils.bits = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(shape, Activity.RESULT_OK, null);
        ImageView shown = (ImageView) activity.findViewById(R.id.img_editor);
        assertSame(PRILAZA_Utils.bits, ((BitmapDrawable) shown.getDrawable()).getBitmap());

        activity.findViewById(R.id.img_done).performClick();
        // Done passes the very same object, not a copy, to effects through saveBmp.
        assertSame(PRILAZA_Utils.bits, PRILAZA_FunMirrorActivity.saveBmp);
        assertEquals(PRILAZA_Effects.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void bodyShapeHidesTheHintOnTapWarpsByDragAndReturnsTheResult() {
        // The screen is built without the editor, so the sizes the editor would set are given by
        // hand, and bits is scaled to match them.
        PRILAZA_EditorActivity.bWidth = 320;
        PRILAZA_EditorActivity.bHeight = 240;
        Bitmap photo = Bitmap.createScaledBitmap(SurgeryTest.photo(), 320, 240, true);
        PRILAZA_Utils.bits = photo;
        PRILAZA_BodyShapeActivity activity = Robolectric.buildActivity(PRILAZA_BodyShapeActivity.class).setup().get();
        View hint = activity.findViewById(R.id.panel_import);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // A tap on the hint panel removes it from layout (GONE), not merely hides it.
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());

        View warp = activity.findViewById(R.id.signature_canvas);
        Bitmap before = SurgeryTest.drawn(warp);
        // Drags from x 160 to 200 along y 120, the middle row of a 320x240 area.
        SurgeryTest.drag(warp, 160, 200, 120);
        assertFalse(before.sameAs(SurgeryTest.drawn(warp)));
        activity.findViewById(R.id.img_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Done replaces bits with a new bitmap of the same 320x240 size whose pixels differ from
        // the input.
        assertNotSame(photo, PRILAZA_Utils.bits);
        assertEquals(320, PRILAZA_Utils.bits.getWidth());
        assertEquals(240, PRILAZA_Utils.bits.getHeight());
        assertFalse(photo.sameAs(PRILAZA_Utils.bits));
    }
}
