/*
 * Entry screen of the body-shape editor: it gets a photo from the gallery or the camera and hands
 * it to PRILAZA_Crop_Image. Permissions go through PRILAZA_RequestPermissionHandler on create and
 * again before each action. On success that callback resolves the temp file and creates an
 * app-named folder. The camera writes into mTemp through a FileProvider URI. onActivityResult
 * decodes the chosen image into the static imageBMP, starts the crop screen with a "path" extra
 * and finishes this activity.
 */
package com.prilaza.bodyshapephotoeditor;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilaza.body_surgery.PRILAZA_AdjustBitmap;
import com.prilaza.body_surgery.PRILAZA_View_Image;
import com.prilaza.bodyshapephotoeditor.handler.PRILAZA_RequestPermissionHandler;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PRILAZA_BodyShape_MainActivity extends AppCompatActivity {
    ImageView img_start, img_creation,img_camera,img_gallery;
    /**
     * Static and filled before the crop screen starts, so the next screen can read the decoded
     * image from here.
     */
    public static Bitmap imageBMP;
    /**
     * The name carries a leading slash; File(parent, child) still joins it under the parent
     * directory.
     */
    public static String TEMP_FILE_Name, DEVICE_STATE;
    File mTemp;
    Uri imageUri;
    int screenwidth, screenheight;
    DisplayMetrics metrics;
    /**
     * Request codes that the switch in onActivityResult uses to tell the gallery result from the
     * camera result.
     */
    private final int RESULT_GALLERY = 222;
    private final int REQUEST_CAMERA = 111;
    PRILAZA_RequestPermissionHandler mRequestPermissionHandler;
    public static final int MY_PERMISSIONS_REQUEST_CODE = 123;
    String[] permissions = new String[]{android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main_new);
        TEMP_FILE_Name = "/temp_100.jpg";
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        mRequestPermissionHandler = new PRILAZA_RequestPermissionHandler();

        // The permission callback may run later or never, so mTemp is also set just below; that
        // way it is non-null even if permission is denied.
        handleButtonClicked();

        DEVICE_STATE = android.os.Environment.getExternalStorageState();
        // Uses the external storage root when it is mounted, else the internal files directory.
        // The same choice is repeated in onSuccess and in the camera result, with the same name,
        // so all three point to one path while the storage state holds.
        if (Environment.MEDIA_MOUNTED.equals(DEVICE_STATE)) {
            mTemp = new File(android.os.Environment.getExternalStorageDirectory(), TEMP_FILE_Name);
        } else {
            mTemp = new File(getFilesDir(), TEMP_FILE_Name);
        }
        img_creation = (ImageView) findViewById(R.id.img_creation);
        img_start = (ImageView) findViewById(R.id.img_start);

        img_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for permissions again on each tap; the dialog is shown whatever the
                // outcome.
                handleButtonClicked();
                final Dialog d_open = new Dialog(PRILAZA_BodyShape_MainActivity.this);
                d_open.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d_open.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                d_open.setContentView(R.layout.dialog_open);
                LinearLayout layout_main = (LinearLayout) d_open.findViewById(R.id.layout_main);
                LinearLayout main1 = (LinearLayout) d_open.findViewById(R.id.main1);
                ImageView img_gallery = (ImageView) d_open.findViewById(R.id.img_gallery);
                ImageView img_camera = (ImageView) d_open.findViewById(R.id.img_camera);
                ViewGroup.LayoutParams parms_main=main1.getLayoutParams();
                // Multiplies by 1080/1080 and 1920/1920, so main1 takes the full screen size. The
                // inner panel on a 720x1280 screen becomes 574 by 315.
                parms_main.width=screenwidth*1080/1080;
                parms_main.height=screenheight*1920/1920;
                main1.setLayoutParams(parms_main);
                LinearLayout.LayoutParams parms=(LinearLayout.LayoutParams) layout_main.getLayoutParams();
                parms.width=screenwidth*862/1080;
                parms.height=screenheight*473/1920;
                parms.gravity = Gravity.CENTER;
                layout_main.setLayoutParams(parms);

                // The gallery view's params object is resized and applied to both icons, so they
                // match.
                LinearLayout.LayoutParams parms1 = (LinearLayout.LayoutParams) img_gallery.getLayoutParams();
                parms1.width = screenwidth * 196/1080;
                parms1.height = screenheight * 265/1920;
                parms1.gravity = Gravity.CENTER;
                img_camera.setLayoutParams(parms1);
                img_gallery.setLayoutParams(parms1);
                img_camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d_open.dismiss();
                        handleButtonClicked();
                        // The authority is the package name plus ".provider" and must match a
                        // provider declared for the app, or getUriForFile throws
                        // IllegalArgumentException.
                        imageUri = FileProvider.getUriForFile(
                                PRILAZA_BodyShape_MainActivity.this,
                                getPackageName() + ".provider",
                                mTemp);
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(cameraIntent, REQUEST_CAMERA);
                        // Every activity that can handle the capture intent gets read and write
                        // access to the URI, so whichever camera app runs can write the file.
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                });
                img_gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d_open.dismiss();
                        handleButtonClicked();
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        intent.setType("image/*");

                        startActivityForResult(Intent.createChooser(intent, getResources()
                                        .getString(R.string.select_image)),
                                RESULT_GALLERY);
                    }
                });
                d_open.show();
            }

        });

        img_creation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleButtonClicked();
                // Finishing here means back from the image viewer does not return to this screen.
                Intent gotomyart = new Intent(PRILAZA_BodyShape_MainActivity.this, PRILAZA_View_Image.class);
                startActivity(gotomyart);
                finish();
            }

        });
    }

    /**
     * Each call sends a new request with a new listener. onFailed does nothing, so on denial mTemp
     * keeps its earlier value and the folder is not created.
     */
    private void handleButtonClicked() {
        mRequestPermissionHandler.requestPermission(this, permissions, MY_PERMISSIONS_REQUEST_CODE, new PRILAZA_RequestPermissionHandler.RequestPermissionListener() {
            @Override
            public void onSuccess() {
                DEVICE_STATE = android.os.Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(DEVICE_STATE)) {
                    mTemp = new File(android.os.Environment.getExternalStorageDirectory(), TEMP_FILE_Name);
                } else {
                    mTemp = new File(getFilesDir(), TEMP_FILE_Name);
                }
                // mkdir creates only the last directory level, and its boolean result is ignored.
                File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), getResources().getString(R.string.app_name));
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdir();
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A null Intent or a null URI skips the result. If decoding throws IOException, the
            // trace is printed and the user stays on this screen. The crop screen receives the
            // content URI as a string.
            case RESULT_GALLERY:
                if (resultCode == RESULT_OK) {
                    if (data.getData() != null) {
                        Uri selImgUri = data.getData();
                        try {

                            imageBMP = PRILAZA_AdjustBitmap.getCorrectlyOrientedImage(PRILAZA_BodyShape_MainActivity.this, selImgUri, screenheight);
                            Intent intent = new Intent(this, PRILAZA_Crop_Image.class);
                            intent.putExtra("path",selImgUri.toString());
                            startActivity(intent);
                            finish();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // Rebuilt from the current storage state using the same name the capture URI
                    // was made from, so it names the file the camera wrote.
                    DEVICE_STATE = android.os.Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(DEVICE_STATE)) {
                        mTemp = new File(android.os.Environment.getExternalStorageDirectory(), TEMP_FILE_Name);
                    } else {
                        mTemp = new File(getFilesDir(), TEMP_FILE_Name);
                    }
                    Log.e("path", mTemp.getAbsolutePath());
                    // decodeFile samples the photo down to the screen size; it returns null when the
                    // file is missing or cannot be decoded.
                    imageBMP = PRILAZA_AdjustBitmap.decodeFile(mTemp, screenheight, screenwidth);
                    imageBMP = PRILAZA_AdjustBitmap.adjustImageOrientation(mTemp, imageBMP);
                    try {

                        // Here "path" carries an absolute file path rather than a URI string, so
                        // the crop screen receives two forms under one key.
                        Intent i = new Intent(this, PRILAZA_Crop_Image.class);
                        i.putExtra("path",mTemp.getAbsolutePath());
                        startActivity(i);
                        finish();




                    } catch (Exception e) {
                        Log.e("e", e.toString());
                    }
                }
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Results that are not RESULT_OK, and unknown request codes, fall through and leave the
        // screen unchanged.
        super.onBackPressed();
        finish();
    }

}
