/*
 * Shows one saved image, whose absolute path arrives in the "filepath" extra, and offers back,
 * delete and share. Delete asks for confirmation in a custom dialog, removes the file, asks the
 * media scanner to rescan its path and reopens PRILAZA_View_Image. Share wraps the same path in a
 * FileProvider URI and opens an ACTION_SEND chooser. Back and a successful delete both finish this
 * screen after reopening the gallery, and a full wake lock is held while the screen is in front.
 */
package com.prilaza.body_surgery;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.prilaza.bodyshapephotoeditor.R;

import java.io.File;

public class PRILAZA_Share_Image extends AppCompatActivity {
    /**
     * path and file are only assigned when the launching intent carries extras; the delete and
     * share handlers read them later.
     */
    Bundle extras;
    String path;
    File file;
    ImageView img_main,
            img_back, img_delete, img_share;
    PowerManager.WakeLock wl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lf_activity_share_image);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        //noinspection deprecation
        wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        img_back = (ImageView) findViewById(R.id.img_back);
        img_main = (ImageView) findViewById(R.id.img_main);
        img_share = (ImageView) findViewById(R.id.img_share);
        img_delete = (ImageView) findViewById(R.id.img_delete);

        extras = getIntent().getExtras();
        if (extras != null) {
            path = extras.getString("filepath");
            file = new File(path);
            // The image is decoded sampled down to the screen size.
            Bitmap myBitmap = PRILAZA_AdjustBitmap.decodeFile(file, getResources().getDisplayMetrics().heightPixels,
                    getResources().getDisplayMetrics().widthPixels);
            img_main.setImageBitmap(myBitmap);
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PRILAZA_Share_Image.this, PRILAZA_View_Image.class);
                startActivity(intent);
                finish();
            }
        });

        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog d_delete = new Dialog(PRILAZA_Share_Image.this);
                d_delete.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d_delete.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                d_delete.setContentView(R.layout.lf_delete_dialog_new);
                ImageButton img_btn_yes = (ImageButton) d_delete.findViewById(R.id.img_btn_yes);
                ImageButton img_btn_no = (ImageButton) d_delete.findViewById(R.id.img_btn_no);
                img_btn_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean deleted;
                        // If the file is already gone or delete returns false, the dialog is
                        // dismissed and this screen stays open.
                        if (file.exists()) {
                            deleted = file.delete();
                            if (deleted) {
                                Toast.makeText(PRILAZA_Share_Image.this, getResources().getString(R.string.delete)
                                        , Toast.LENGTH_LONG).show();
                                // Scanning the now-missing path lets the media store drop its
                                // entry for the deleted image.
                                PRILAZA_Share_Image.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(file)));
                                Intent intent = new Intent(PRILAZA_Share_Image.this, PRILAZA_View_Image.class);
                                // CLEAR_TOP removes activities above an existing
                                // PRILAZA_View_Image in the task. That screen rebuilds its list
                                // from disk in onCreate, so the deleted file no longer appears.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }
                        d_delete.dismiss();
                    }
                });
                img_btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d_delete.dismiss();
                    }
                });
                d_delete.show();
            }
        });

        img_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sharingIntent =
                        new Intent( Intent.ACTION_SEND);
                File imageFileToShare = new File(path);
                // Sends a content URI from the app's FileProvider instead of a file URI, because
                // newer Android versions refuse to expose file URIs to other apps.
                Uri photoURI = android.support.v4.content.FileProvider.getUriForFile(
                        PRILAZA_Share_Image.this, getPackageName() + ".provider", imageFileToShare);
                sharingIntent.setType("image/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                // The share text joins the download string, the app name, and the link string
                // followed by the package name, separated by tabs.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download) + "\t" +
                        getResources().getString(R.string.app_name) + "\t" +
                        getResources().getString(R.string.share_app_link) + getPackageName());
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_image)));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity. The gallery is still started, so
        // back always lands there.
        super.onBackPressed();
        Intent intent = new Intent(PRILAZA_Share_Image.this, PRILAZA_View_Image.class);
        startActivity(intent);
        finish();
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
}
