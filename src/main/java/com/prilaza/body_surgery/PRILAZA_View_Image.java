/*
 * Lists the files in the app-named folder at the root of external storage, newest first, and shows
 * them as square thumbnails in a grid. An AsyncTask fills the static arr_paths off the main thread
 * behind a progress dialog, then attaches an adapter whose thumbnails Glide loads without caching.
 * Tapping a cell passes its path and position to PRILAZA_Share_Image, and back returns to
 * PRILAZA_MainActivity. Both exits finish this screen, and a full wake lock is held while it is in
 * front.
 */
package com.prilaza.body_surgery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prilaza.bodyshapephotoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class PRILAZA_View_Image extends AppCompatActivity {
    ImageView img_back;
    /**
     * This static list is cleared and refilled by getImageFromSd. The click handler and the
     * adapter both index it, so positions passed on to PRILAZA_Share_Image follow this order.
     */
    public static ArrayList<String> arr_paths = new ArrayList<>();
    /**
     * Holds the last sorted listing of the folder, including any subdirectories it contains.
     */
    public static File[] arr_files;
    /**
     * Static, and read by the adapter for its column width when it sizes each cell.
     */
    public static GridView galleryGridView;
    PowerManager.WakeLock wl;
    String folder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lf_view_image);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        //noinspection deprecation
        wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
        galleryGridView = (GridView) findViewById(R.id.galleryGridView);
        img_back = (ImageView) findViewById(R.id.img_back);
        // This is the same app name that PRILAZA_MainActivity uses for DIRECTORY_NAME, here without
        // the leading slash.
        folder = getResources().getString(R.string.app_name);
        // The grid has no adapter until onPostExecute, so no cell can be tapped before arr_paths
        // is filled.
        new loadCreation().execute();
        galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(PRILAZA_View_Image.this, PRILAZA_Share_Image.class);
                // The position is sent as a String, with the path next to it taken from the same
                // index of arr_paths.
                intent.putExtra("position", String.valueOf(position));
                intent.putExtra("filepath", arr_paths.get(position));
                startActivity(intent);
                finish();
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PRILAZA_View_Image.this, PRILAZA_MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void getImageFromSd() {
        // For example, a root of "/storage/emulated/0" plus the folder name gives
        // "/storage/emulated/0/<app name>".
        String ExternalStorageDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File storageDirectory = new File(ExternalStorageDirectoryPath);
        File targetDirectory = new File(storageDirectory, folder);
        // Clearing happens before the directory checks, so the list is always rebuilt from
        // scratch, and ends up empty when listing fails.
        arr_paths.clear();
        // If the folder is missing, is not a directory or cannot be listed, the list stays empty.
        if (targetDirectory.isDirectory()) {
            // Newest files first
            arr_files = targetDirectory.listFiles();
            if (arr_files == null) {
                return;
            }
            // LASTMODIFIED_REVERSE orders by descending modification time, so the newest file gets
            // position 0.
            Arrays.sort(arr_files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            // Every entry is added, whether it is an image, another file or a subdirectory.
            for (int i = 0; i < arr_files.length; i++) {
                String path = arr_files[i].getAbsolutePath();
                arr_paths.add(path);
            }
        }
    }

    protected void onResume() {

        super.onResume();
        wl.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wl.release();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this screen, so the start screen is reopened in its
        // place.
        super.onBackPressed();
        startActivity(new Intent(this, PRILAZA_MainActivity.class));
        finish();

    }

    /**
     * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the main
     * thread, so the dialog and the adapter are only touched from the UI thread.
     */
    public class loadCreation extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected Void doInBackground(Void... voids) {
            getImageFromSd();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(PRILAZA_View_Image.this);
            pd.setMessage("Loading Creation");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
            // Each run builds a fresh adapter over the static list, replacing any previous one.
            SingleAlbumAdapter adapter = new SingleAlbumAdapter(PRILAZA_View_Image.this,
                    arr_paths);
            galleryGridView.setAdapter(adapter);
        }
    }

    /**
     * getCount uses data while getView loads from arr_paths. They are the same list object, since
     * onPostExecute passes arr_paths. getItem returns the position, not the path.
     */
    class SingleAlbumAdapter extends BaseAdapter {
        private ArrayList<String> data;
        private Activity activity;

        public SingleAlbumAdapter(Activity a, ArrayList<String> d) {
            activity = a;
            data = d;
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = null;
            SingleAlbumViewHolder holder;
            // Only newly inflated rows get a holder and the square size; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                holder = new SingleAlbumViewHolder();
                vi = LayoutInflater.from(activity).inflate(
                        R.layout.lf_single_album_row, parent, false);


                holder.galleryImage = (ImageView) vi
                        .findViewById(R.id.galleryImage);

                // Square cells sized to the grid column width
                holder.galleryImage.setLayoutParams(new RelativeLayout.LayoutParams(
                        galleryGridView.getColumnWidth(),
                        galleryGridView.getColumnWidth()
                ));

                vi.setTag(holder);
            } else {
                holder = (SingleAlbumViewHolder) convertView.getTag();
                vi = convertView;
            }

            // The image view's id is overwritten with the row position on every bind.
            holder.galleryImage.setId(position);

            try {
                // With the memory cache skipped and disk caching off, each bind decodes the file
                // again, so changes on disk are never hidden by a cached thumbnail.
                Glide.with(activity)
                        .load(arr_paths.get(position))
                        .placeholder(R.drawable.ic_launcher)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(holder.galleryImage);

            } catch (Exception e) {
                // image load failures are ignored
            }

            return vi;
        }

    }

    /**
     * Holds the row's image view so recycled rows skip findViewById.
     */
    class SingleAlbumViewHolder {
        ImageView galleryImage;
    }
}
