/*
 * Lets the user get a photo either from the camera or from the gallery. The camera writes into a
 * fixed temp file whose location depends on the storage state, while the gallery returns a content
 * URI. Either result goes through PRILAZA_AdjustBitmap, and the file path or URI string is handed
 * on as the "path" extra. Storage permission is requested at start and again on any click while
 * permissionGranted is false, and onRequestPermissionsResult is what sets the flag. The third
 * button opens PRILAZA_View_Image, and a full wake lock is held from onResume to onPause.
 */
package com.prilaza.body_surgery;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.prilaza.bodyshapephotoeditor.R;

import java.io.File;
import java.io.IOException;

/**
 * Start screen. A photo from the camera or the gallery is decoded into the static bitmapImg, then
 * PRILAZA_FunMirrorActivity is opened and this screen finishes.
 */
public class PRILAZA_MainActivity extends AppCompatActivity {
    ImageView img_camera, img_gallery, img_my_creation;
    DisplayMetrics metrics;
    /**
     * These are request codes. onActivityResult checks only for CAMERA_CODE; any other code with
     * RESULT_OK and a data URI is handled as a gallery pick.
     */
    public static final int CAMERA_CODE = 111;
    public static final int GALLERY_CODE = 222;
    int ScreenHeight, ScreenWidth;
    /**
     * Set in onCreate to the path separator plus a fixed name, which File(parent, child) then
     * places directly under the chosen parent directory.
     */
    public static String TEMP_FILE_Name;

    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123;
    /**
     * Created in onCreate but not held until onResume, so the acquire in onResume and the release
     * in onPause stay paired.
     */
    PowerManager.WakeLock wl;
    public static String DIRECTORY_NAME;

    public static final int RESULT_FROM_CAMERA = 99;
    public static final int RESULT_FROM_GALLERY = 98;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    public static String DEVICE_STATE;
    Uri imageUri;
    public static File mFileTemp;
    File mTemp;
    File[] listFile;

    /**
     * Public and static, so the decoded photo outlives this activity, which finishes right after
     * filling it. Each successful pick replaces it.
     */
    public static Bitmap bitmapImg;
    boolean permissionGranted = false;
    PopupWindow pwindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.lf_act_main);
        TEMP_FILE_Name = File.separator + "temp_200.jpg";
        DIRECTORY_NAME = "/" + getResources().getString(R.string.app_name);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        //noinspection deprecation
        wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
        metrics = this.getResources().getDisplayMetrics();
        // Pixel sizes of the current display, later passed as the bounds for decoding a photo.
        ScreenHeight = metrics.heightPixels;
        ScreenWidth = metrics.widthPixels;
        img_camera = (ImageView) findViewById(R.id.img_camera);
        img_gallery = (ImageView) findViewById(R.id.img_gallery);
        img_my_creation = (ImageView) findViewById(R.id.img_creation);

        // Check storage permission
        if (ContextCompat.checkSelfPermission(PRILAZA_MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Both click handlers check permissionGranted before launching the camera or gallery,
            // and ask for the permission again if it is false.
            permissionGranted = false;
            ActivityCompat.requestPermissions(PRILAZA_MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else
            permissionGranted = true;

        // Temporary camera file goes to external storage when mounted, internal storage otherwise
        DEVICE_STATE = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(DEVICE_STATE)) {
            mTemp = new File(Environment.getExternalStorageDirectory(), TEMP_FILE_Name);
        } else {
            mTemp = new File(getFilesDir(), TEMP_FILE_Name);
        }
        img_my_creation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PRILAZA_MainActivity.this, PRILAZA_View_Image.class);
                startActivity(intent);
                finish();
            }
        });

        img_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionGranted) {
                    // The camera app gets write access to mTemp through a content URI. The
                    // authority is the package name plus ".provider", and getUriForFile throws if
                    // no FileProvider with that authority covers the file.
                    imageUri = android.support.v4.content.FileProvider.getUriForFile(
                            PRILAZA_MainActivity.this,
                            getPackageName() + ".provider",
                            mTemp);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, CAMERA_CODE);
                } else {
                    ActivityCompat.requestPermissions(PRILAZA_MainActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            }
        });

        img_gallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (permissionGranted) {
                    // Picks from the external images collection through a chooser. The result
                    // comes back under GALLERY_CODE with the URI in data.getData().
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), GALLERY_CODE);
                } else {
                    ActivityCompat.requestPermissions(PRILAZA_MainActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request code is handled; results for any other code fall through
        // untouched.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // An interrupted request delivers no results.
                if (grantResults.length == 0) {
                    return;
                }
                // Setting permissionGranted here lets later clicks proceed without another
                // request.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // This returns true after an earlier denial that was not marked "don't ask
                    // again". The dialog's OK button repeats the request, and its outcome comes
                    // back into this same method.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("This permission is important to save file")
                                .setTitle("Important permission required");

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(PRILAZA_MainActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                            }
                        });
                        builder.show();
                    } else {
                        // Denied for good: asking again would be refused at once, so only say why.
                        Toast.makeText(getApplicationContext(), "Important permission required", Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_CODE) {
            if (resultCode == RESULT_OK) {
                // The temp path is rebuilt with the same rule as in onCreate, so it points at the
                // file the camera was asked to write.
                DEVICE_STATE = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(DEVICE_STATE)) {
                    mTemp = new File(Environment.getExternalStorageDirectory(), TEMP_FILE_Name);
                } else {
                    mTemp = new File(getFilesDir(), TEMP_FILE_Name);
                }
                Log.e("path", mTemp.getAbsolutePath());
                // There are three steps: decode within the screen bounds, correct the rotation
                // using the file, then copy(ARGB_8888, true), which returns a mutable bitmap that
                // a Canvas can draw into.
                bitmapImg = PRILAZA_AdjustBitmap.decodeFile(mTemp, ScreenHeight, ScreenWidth);
                bitmapImg = PRILAZA_AdjustBitmap.adjustImageOrientation(mTemp, bitmapImg);
                bitmapImg = bitmapImg.copy(Bitmap.Config.ARGB_8888, true);
                Intent intent1 = new Intent(this, PRILAZA_FunMirrorActivity.class);
                // Here "path" holds an absolute file path, while the gallery branch puts a content
                // URI string under the same key.
                intent1.putExtra("path", mTemp.getAbsolutePath());
                startActivity(intent1);
                finish();
            }
        } else if (resultCode == RESULT_OK && data.getData() != null) {
            Uri selectedImageUri = data.getData();
            try {
                // Only the screen height is passed here, unlike the camera branch, which passes
                // both dimensions.
                bitmapImg = PRILAZA_AdjustBitmap.getCorrectlyOrientedImage(this, selectedImageUri, ScreenHeight);
                Intent intent1 = new Intent(this, PRILAZA_FunMirrorActivity.class);
                intent1.putExtra("path", selectedImageUri.toString());
                startActivity(intent1);
                finish();
            } catch (IOException e) {
                e.printStackTrace();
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
        // super is not called; finishing closes this screen directly.
        finish();
    }
}
