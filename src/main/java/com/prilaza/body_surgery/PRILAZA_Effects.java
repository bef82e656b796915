/*
 * Lets the user pick a GPU filter for the bitmap held in PRILAZA_FunMirrorActivity.saveBmp,
 * fine-tune it with a seekbar and save the result. onCreate builds one filter per FilterType and
 * starts set_Thumb, which renders a full-size preview of every filter off the UI thread and only
 * then attaches the adapter. A tapped tile calls set_Effects with its position, and switchFilterTo
 * puts that filter and a matching adjuster on the preview. The done button renders saveBmp at full
 * size through the current filter, and store writes it as a JPEG before opening the share screen.
 * Positions line up across filterTypes, filterList, thumb_bmp and the adapter, and all the code
 * reads the same static bitmap.
 */
package com.prilaza.body_surgery;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.prilaza.bodyshapephotoeditor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class PRILAZA_Effects extends AppCompatActivity {
    RecyclerView rcv_effect;
    PRILAZA_EffectsAdapter adapter;
    /**
     * Holds full-size filtered copies of saveBmp, one per filter and in filterList order; the
     * adapter receives this same list and scales each item when it binds it.
     */
    ArrayList<Bitmap> thumb_bmp = new ArrayList<Bitmap>();
    GPUImageView gpuImage;
    File file;
    SeekBar seekbar;
    LinearLayout layout_seekbar;
    set_Thumb setthumb;
    ProgressDialog pd;
    /**
     * The filter now on the preview; it is null until the first tap, which lets switchFilterTo
     * accept any first choice.
     */
    GPUImageFilter mFilter;
    List<GPUImageFilter> filterList = new ArrayList<GPUImageFilter>();
    /**
     * This is public and static, and each onCreate replaces it with the FilterType values in enum
     * order.
     */
    public static List<PRILAZA_GPUImageFilterTools.FilterType> filterTypes = new LinkedList<PRILAZA_GPUImageFilterTools.FilterType>();
    /**
     * Rebuilt whenever the preview filter changes; seekbar progress reaches the filter only
     * through this object.
     */
    PRILAZA_GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    ImageView img_close, img_effect_done;
    PowerManager.WakeLock wl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lf_activity_effects);

        rcv_effect = (RecyclerView) findViewById(R.id.rcv_effects);
        seekbar = (SeekBar) findViewById(R.id.seek_effects);
        gpuImage = (GPUImageView) findViewById(R.id.gpuimage);
        img_close = (ImageView) findViewById(R.id.img_back);
        layout_seekbar = (LinearLayout) findViewById(R.id.layout_seekbar);
        img_effect_done = (ImageView) findViewById(R.id.img_done);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
        // A screen recreated without its source bitmap has nothing to show or save.
        if (PRILAZA_FunMirrorActivity.saveBmp == null) {
            finish();
            return;
        }

        // The seekbar strip spans the screen width and a tenth of its height at the bottom; for
        // example, a 1080x1920 display gives a 1080x192 strip.
        RelativeLayout.LayoutParams seekbarParams = (RelativeLayout.LayoutParams) layout_seekbar.getLayoutParams();
        seekbarParams.width = getResources().getDisplayMetrics().widthPixels;
        seekbarParams.height = getResources().getDisplayMetrics().heightPixels / 10;
        seekbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout_seekbar.setLayoutParams(seekbarParams);

        // list of all the effect type
        filterTypes = Arrays.asList(PRILAZA_GPUImageFilterTools.FilterType.values());
        // Filters are created in enum order, so index i of filterTypes, filterList, thumb_bmp and
        // the adapter position all refer to the same effect.
        for (int i = 0; i < filterTypes.size(); i++) {
            filterList.add(PRILAZA_GPUImageFilterTools.createFilterForType(this, filterTypes.get(i)));
        }

        // The preview takes the bitmap's own pixel size and is centred, not scaled to the screen.
        RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) gpuImage.getLayoutParams();
        previewParams.width = PRILAZA_FunMirrorActivity.saveBmp.getWidth();
        previewParams.height = PRILAZA_FunMirrorActivity.saveBmp.getHeight();
        previewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        gpuImage.setLayoutParams(previewParams);

        // The thumbnail task starts only when a source bitmap exists, and any exception raised
        // while starting it is swallowed.
        try {
            System.gc();
            if (PRILAZA_FunMirrorActivity.saveBmp != null) {
                setthumb = new set_Thumb();
                setthumb.execute();
            }
        } catch (Exception e) {
        }

        gpuImage.setImage(PRILAZA_FunMirrorActivity.saveBmp);

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.gc();
                onBackPressed();
            }
        });

        // save the filtered image and open the share screen
        img_effect_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.gc();
                // The saved image is rendered from saveBmp by the GPUImage behind the preview, so
                // it carries the chosen filter and its seekbar setting at the bitmap's full size.
                Bitmap outputImage = gpuImage.getGPUImage().getBitmapWithFilterApplied(PRILAZA_FunMirrorActivity.saveBmp);
                gpuImage.requestRender();
                if (outputImage != null) {
                    store(outputImage);
                }

            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // No adjuster exists until an effect has been chosen, so early seekbar moves only
                // re-render.
                if (mFilterAdjuster != null) {
                    mFilterAdjuster.adjust(progress);
                }
                gpuImage.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Writes a quality-100 JPEG named Photo_<current millis>.jpg into a folder named after the
     * app_name string under external storage. The media scanner is told about the file whether or
     * not compress succeeded. Only on success does it open the share screen with the path under
     * "filepath", finish this screen and show the folder in a toast. The stream is flushed and
     * closed after those steps. If the stream can't be opened, the exception is printed and
     * nothing else happens.
     */
    private void store(Bitmap bmp) {
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
        // The result of mkdir is ignored; if the folder is missing, the FileOutputStream below
        // throws FileNotFoundException, which is caught.
        file.mkdir();
        String fileName = "Photo_" + System.currentTimeMillis() + ".jpg";
        File imageFile = new File(file, fileName);
        // The millisecond name makes a clash unlikely; if a file with that name exists, it is
        // removed first.
        if (imageFile.exists())
            imageFile.delete();
        try {
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            boolean status = bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
            if (status) {
                Intent in = new Intent(this, PRILAZA_Share_Image.class);
                in.putExtra("filepath", imageFile.getAbsolutePath());
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                finish();
                Toast.makeText(this, getResources().getString(R.string.save_into) + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            }
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The preview filter is replaced only when none is set yet or the new one has a different
     * class. A null filter, or one of the same class as the current filter, leaves the filter, the
     * adjuster, the seekbar value and its visibility unchanged. The image is set again after
     * setFilter. The seekbar strip is shown only when the new adjuster can adjust.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        if (mFilter == null || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
            mFilter = filter;
            gpuImage.setFilter(mFilter);
            gpuImage.setImage(PRILAZA_FunMirrorActivity.saveBmp);
            mFilterAdjuster = new PRILAZA_GPUImageFilterTools.FilterAdjuster(mFilter);
            layout_seekbar.setVisibility(mFilterAdjuster.canAdjust() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called by the adapter with a tile position, which must equal the filter's index in
     * filterList.
     */
    public void set_Effects(int pos) {
        switchFilterTo(filterList.get(pos));
        gpuImage.requestRender();
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.gc();
        // A full wake lock keeps the screen on while this screen is in front; onPause releases it.
        wl.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wl.release();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.gc();

    }

    /**
     * If the thumbnail task is still running, the dialog is dismissed and the task cancelled; any
     * exception during this is swallowed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (setthumb != null && setthumb.getStatus() != AsyncTask.Status.FINISHED) {
                if (pd.isShowing() || pd != null)
                    pd.dismiss();
                setthumb.cancel(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Renders one thumbnail per filter off the UI thread behind a non-cancelable progress dialog,
     * appending to thumb_bmp in filterList order.
     */
    public class set_Thumb extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(PRILAZA_Effects.this);
            pd.setMessage("Please Wait !!!");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Each filter renders through its own GPUImage, released with deleteImage; the same
            // filter objects later go onto the preview.
            for (int i = 0; i < filterList.size(); i++) {
                System.gc();
                GPUImage gpp = new GPUImage(PRILAZA_Effects.this);
                gpp.setImage(PRILAZA_FunMirrorActivity.saveBmp);
                gpp.setFilter(filterList.get(i));
                Bitmap outputImage = gpp.getBitmapWithFilterApplied(PRILAZA_FunMirrorActivity.saveBmp);
                // The list is filled on the background thread, and the adapter that reads it is
                // only built in onPostExecute.
                thumb_bmp.add(outputImage);
                gpp.deleteImage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
            // The effect list only appears, and can only be tapped, once every thumbnail has been
            // rendered.
            adapter = new PRILAZA_EffectsAdapter(PRILAZA_Effects.this, PRILAZA_FunMirrorActivity.saveBmp, thumb_bmp);
            rcv_effect.setAdapter(adapter);
            LinearLayoutManager horizontalLayoutManager
                    = new LinearLayoutManager(PRILAZA_Effects.this, LinearLayoutManager.HORIZONTAL, false);
            rcv_effect.setLayoutManager(horizontalLayoutManager);
        }
    }
}
