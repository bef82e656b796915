/*
 * Displays the fixed privacy policy layout; it keeps no state and reads nothing from its intent.
 */
package com.prilaza.bodyshape_photo_maker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.prilaza.bodyshapephotoeditor.R;

/**
 * Shows the privacy policy text.
 */
public class PRILAZA_PrivacyPolicy extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
