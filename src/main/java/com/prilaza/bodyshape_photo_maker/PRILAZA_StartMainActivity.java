/*
 * Start screen with six image buttons. On create it checks the camera, storage and internet
 * permissions and asks for the whole set if any is missing. It then wires each button to one
 * action: the body-shape editor, the body-surgery screen, a plain-text share chooser, the store
 * page for this package, a link read from a string resource, or the privacy policy screen. The
 * static hasPermissions helper only reads permission state and shares no state with the activity.
 */
package com.prilaza.bodyshape_photo_maker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.prilaza.body_surgery.PRILAZA_MainActivity;
import com.prilaza.bodyshapephotoeditor.PRILAZA_BodyShape_MainActivity;
import com.prilaza.bodyshapephotoeditor.R;

public class PRILAZA_StartMainActivity extends AppCompatActivity {
    ImageView btnBodyShape,btnBodySurgery,btnShareApp,btnRateApp,btnMoreApp,btnPrivacy;
    /**
     * Checked and requested as one group; the request code 1 passed with it is not handled
     * anywhere in this class.
     */
    String[] PERMISSIONS = {android.Manifest.permission.INTERNET,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_main);
        btnBodyShape = (ImageView)findViewById(R.id.btnBodyShape);
        btnBodySurgery = (ImageView)findViewById(R.id.btnBodySurgery);
        btnShareApp = (ImageView)findViewById(R.id.btnShareApp);
        btnRateApp = (ImageView)findViewById(R.id.btnRateApp);
        btnMoreApp = (ImageView)findViewById(R.id.btnMoreApp);
        btnPrivacy = (ImageView)findViewById(R.id.btnPrivacyApp);

        // If any one entry is missing, the whole array is requested, not just the missing ones.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }

        btnBodyShape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PRILAZA_StartMainActivity.this, PRILAZA_BodyShape_MainActivity.class);
                startActivity(i);
            }
        });

        btnBodySurgery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PRILAZA_StartMainActivity.this,PRILAZA_MainActivity.class);
                startActivity(i);
            }
        });
        btnShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The store link is built from getPackageName, so it follows whatever package id
                // is installed, and the app name comes from resources.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Try this awesome application " + getResources().getString(R.string.app_name)+" .click the link to download now http://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }
        });

        btnRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme needs an installed app that handles it; if none resolves,
                // startActivity throws ActivityNotFoundException.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            }
        });
        btnMoreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // R.string.more is parsed as the full URI to open.
                Intent browse = new Intent(Intent.ACTION_VIEW,  Uri.parse(getResources().getString(R.string.more)));
                startActivity(browse);
            }
        });
        btnPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentprivacy = new Intent(getApplicationContext(), PRILAZA_PrivacyPolicy.class);
                startActivity(intentprivacy);
            }
        });

    }
    /**
     * Returns true without checking anything below API 23, or when context or the array is null.
     * Otherwise it stops at the first permission not granted: with camera granted and write
     * storage denied, it returns false at the third entry and never checks the fourth.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
