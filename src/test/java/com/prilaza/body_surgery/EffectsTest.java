/*
 * Drives the effects screen, the filter slider mapping, the share screen and the saved-photo grid
 * under Robolectric against real files in the app folder. Background work is waited out by
 * idleUntil, which alternates short sleeps with running the main looper, and private filter values
 * are read by reflection through value. Storage is prepared before each test by the same setup
 * SurgeryTest uses.
 */
package com.prilaza.body_surgery;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.prilaza.bodyshapephotoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    /**
     * The folder the effects screen saves into and the gallery grid lists.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Body Shape Photo Editor");

    @Before
    public void mountStorage() throws Exception {
        new SurgeryTest().mountStorage();
    }

    /**
     * Runs the main looper until the background task has handed its result over.
     */
    static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // At most 500 rounds of 10 ms, about five seconds; the final assert fails the test if the
        // condition never came true.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static float value(GPUImageFilter filter, String name) throws Exception {
        // The loop has no stop: when no class declares the field, c becomes null after Object and
        // the next lookup throws NullPointerException.
        for (Class<?> c = filter.getClass(); ; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.getFloat(filter);
            } catch (NoSuchFieldException e) {
                // the field sits in a superclass
            }
        }
    }

    @Test
    public void effectsShowEachFilterApplyTheTappedOneAndSaveIntoTheAppFolder() throws Exception {
        // Without saveBmp the effects screen finishes during setup.
        PRILAZA_FunMirrorActivity.saveBmp = null;
        assertTrue(Robolectric.buildActivity(PRILAZA_Effects.class).setup().get().isFinishing());
        PRILAZA_FunMirrorActivity.saveBmp = SurgeryTest.photo();
        final PRILAZA_Effects activity = Robolectric.buildActivity(PRILAZA_Effects.class).setup().get();
        final RecyclerView strip = (RecyclerView) activity.findViewById(R.id.rcv_effects);
        // The thumbnails come from background work; the adapter appears only once they are handed
        // over.
        idleUntil(() -> strip.getAdapter() != null);
        // One thumbnail per effect, ten in all.
        int count = PRILAZA_GPUImageFilterTools.FilterType.values().length;
        assertEquals(count, activity.thumb_bmp.size());
        assertEquals(count, strip.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        // The strip lays out only the items that fit, four here, not all ten.
        assertEquals(4, strip.getChildCount());

        // Position 1 is CONTRAST in FilterType's declaration order.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        GPUImageView preview = (GPUImageView) activity.findViewById(R.id.gpuimage);
        assertTrue(preview.getFilter() instanceof GPUImageContrastFilter);
        View slider = activity.findViewById(R.id.layout_seekbar);
        assertEquals(View.VISIBLE, slider.getVisibility());
        ((SeekBar) activity.findViewById(R.id.seek_effects)).setProgress(100);
        // Progress 100 maps to (4 - 0) * 100 / 100 + 0 = 4.0, exact in float, so no tolerance is
        // needed.
        assertEquals(4.0f, value(preview.getFilter(), "contrast"), 0);
        // NORMAL has no adjuster, so the slider hides.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(View.GONE, slider.getVisibility());

        activity.findViewById(R.id.img_done).performClick();
        // Done saves the photo and opens the share screen, passing the saved path in the filepath
        // extra.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(PRILAZA_Share_Image.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("filepath"));
        assertEquals(folder, saved.getParentFile());
        assertTrue(saved.getName().matches("Photo_\\d+\\.jpg"));
        // Decoding the file back proves a real image was written and checks its pixel size.
        Bitmap photo = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(400, photo.getWidth());
        assertEquals(300, photo.getHeight());
    }

    @Test
    public void adjusterSliderEndsReachEachRangeEnd() throws Exception {
        // Each row: effect, the private field name in the GPUImage filter, the value at slider 0
        // and the value at 100.
        Object[][] ranges = {
                {PRILAZA_GPUImageFilterTools.FilterType.CONTRAST, "contrast", 0f, 4f},
                {PRILAZA_GPUImageFilterTools.FilterType.BRIGHTNESS, "brightness", -1f, 1f},
                {PRILAZA_GPUImageFilterTools.FilterType.SATURATION, "saturation", 0f, 2f},
                {PRILAZA_GPUImageFilterTools.FilterType.SEPIA, "intensity", 0f, 2f},
                {PRILAZA_GPUImageFilterTools.FilterType.SHARPEN, "sharpness", -4f, 4f},
                {PRILAZA_GPUImageFilterTools.FilterType.VIGNETTE, "vignetteStart", 0f, 1f},
                {PRILAZA_GPUImageFilterTools.FilterType.BULGE_DISTORTION, "scale", -1f, 1f},
        };
        int adjustable = 0;
        // Counting over the whole enum fails the test if an adjustable effect is added without a
        // row; seven of ten qualify, NORMAL, GRAYSCALE and SKETCH not.
        for (PRILAZA_GPUImageFilterTools.FilterType type : PRILAZA_GPUImageFilterTools.FilterType.values()) {
            // A null context is allowed because createFilterForType never reads it.
            if (new PRILAZA_GPUImageFilterTools.FilterAdjuster(PRILAZA_GPUImageFilterTools.createFilterForType(null, type)).canAdjust()) {
                adjustable++;
            }
        }
        assertEquals(ranges.length, adjustable);
        for (Object[] range : ranges) {
            GPUImageFilter filter = PRILAZA_GPUImageFilterTools.createFilterForType(null, (PRILAZA_GPUImageFilterTools.FilterType) range[0]);
            PRILAZA_GPUImageFilterTools.FilterAdjuster adjuster = new PRILAZA_GPUImageFilterTools.FilterAdjuster(filter);
            adjuster.adjust(0);
            // Example for SHARPEN: 0 gives (4 - (-4)) * 0 / 100 - 4 = -4.
            assertEquals(range[0].toString(), (float) range[2], value(filter, (String) range[1]), 1e-6);
            adjuster.adjust(100);
            assertEquals(range[0].toString(), (float) range[3], value(filter, (String) range[1]), 1e-6);
        }
        // values()[0] is NORMAL; the exact class is compared, so a subclass of GPUImageFilter
        // would fail.
        assertEquals(GPUImageFilter.class, PRILAZA_GPUImageFilterTools.createFilterForType(null, PRILAZA_GPUImageFilterTools.FilterType.values()[0]).getClass());
    }

    /**
     * The modified time, in milliseconds, is set after writing so tests can order files; 3000 and
     * 4000 below make the second one newer.
     */
    private File saved(String name, long modified) throws Exception {
        folder.mkdirs();
        File file = SurgeryTest.jpeg(new File(folder, name));
        file.setLastModified(modified);
        return file;
    }

    private PRILAZA_Share_Image shareScreen(File file) {
        // The share screen takes the file's absolute path in the filepath extra.
        return Robolectric.buildActivity(PRILAZA_Share_Image.class,
                new Intent().putExtra("filepath", file.getAbsolutePath())).setup().get();
    }

    @Test
    public void shareScreenSharesTheFileThroughTheProvider() throws Exception {
        PRILAZA_Share_Image activity = shareScreen(saved("Photo_1.jpg", 1000));
        activity.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser wrapping the send intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's provider, with the folder's space encoded as
        // %20, rather than a file URI.
        assertEquals("content://com.prilaza.bodyshapephotoeditor.provider/external/Body%20Shape%20Photo%20Editor/Photo_1.jpg", stream.toString());
        // The shared text ends with a details query naming this app's package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.prilaza.bodyshapephotoeditor"));
    }

    @Test
    public void deleteAsksThenRemovesTheFileOnYesOnly() throws Exception {
        File file = saved("Photo_2.jpg", 2000);
        PRILAZA_Share_Image activity = shareScreen(file);
        activity.findViewById(R.id.img_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No closes the dialog and leaves the file.
        dialog.findViewById(R.id.img_btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(file.exists());

        activity.findViewById(R.id.img_delete).performClick();
        // Each delete tap makes a new dialog, so the latest one is fetched again.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_btn_yes).performClick();
        assertFalse(file.exists());
        // After deleting, the share screen moves on to the gallery.
        assertEquals(PRILAZA_View_Image.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridListsNewestFirstAndOpensTheTappedFile() throws Exception {
        File older = saved("Photo_3.jpg", 3000);
        File newer = saved("Photo_4.jpg", 4000);
        PRILAZA_View_Image activity = Robolectric.buildActivity(PRILAZA_View_Image.class).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.galleryGridView);
        idleUntil(() -> grid.getAdapter() != null);
        // arr_paths is static and sorted newest first by modified time.
        assertEquals(newer.getAbsolutePath(), PRILAZA_View_Image.arr_paths.get(0));
        assertEquals(older.getAbsolutePath(), PRILAZA_View_Image.arr_paths.get(1));
        assertEquals(2, grid.getAdapter().getCount());

        // Item 1 is the older file, so the share screen must get its path.
        grid.performItemClick(null, 1, 1);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(PRILAZA_Share_Image.class.getName(), share.getComponent().getClassName());
        assertEquals(older.getAbsolutePath(), share.getStringExtra("filepath"));
    }
}
