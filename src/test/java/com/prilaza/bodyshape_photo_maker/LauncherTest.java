/*
 * Robolectric tests of the launcher screen. On start it asks for a set of permissions only while
 * one of them is not granted. Each button starts an editor, a share chooser, a store page or the
 * privacy policy. Every click builds a fresh activity from a launcher intent and returns the first
 * activity that activity started.
 */
package com.prilaza.bodyshape_photo_maker;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.prilaza.body_surgery.PRILAZA_MainActivity;
import com.prilaza.bodyshapephotoeditor.PRILAZA_BodyShape_MainActivity;
import com.prilaza.bodyshapephotoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private PRILAZA_StartMainActivity start() {
        // MAIN with the LAUNCHER category, as a home screen sends it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(PRILAZA_StartMainActivity.class, launch).setup().get();
    }

    private Intent click(int id) {
        // A new activity per click, so starts from earlier clicks never show up in
        // getNextStartedActivity.
        PRILAZA_StartMainActivity activity = start();
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void asksForThePermissionSetOnlyWhenOneIsMissing() {
        // Nothing is granted yet, so the first start requests all four permissions in this order
        // under request code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(start()).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Grants land on the application's shadow, so they also hold for the second activity,
        // which then requests nothing.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }

    @Test
    public void editorButtonsOpenTheEditors() {
        assertEquals(PRILAZA_BodyShape_MainActivity.class.getName(), click(R.id.btnBodyShape).getComponent().getClassName());
        assertEquals(PRILAZA_MainActivity.class.getName(), click(R.id.btnBodySurgery).getComponent().getClassName());
    }

    @Test
    public void shareAppOffersTheStoreLink() {
        Intent chooser = click(R.id.btnShareApp);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text doubles as the failure message; it must name the app and end with the
        // store id.
        assertTrue(text, text.contains("Body Shape Photo Editor")
                && text.endsWith("details?id=com.prilaza.bodyshapephotoeditor"));
    }

    @Test
    public void rateAndMoreOpenTheStore() {
        Intent rate = click(R.id.btnRateApp);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.prilaza.bodyshapephotoeditor", rate.getDataString());
        Intent more = click(R.id.btnMoreApp);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // Only the scheme is checked for the developer page.
        assertTrue(more.getDataString().startsWith("https://"));
    }

    @Test
    public void privacyShowsThePolicy() {
        Intent privacy = click(R.id.btnPrivacyApp);
        assertEquals(PRILAZA_PrivacyPolicy.class.getName(), privacy.getComponent().getClassName());
        // The click's intent is reused to build the policy screen, as the system would start it.
        PRILAZA_PrivacyPolicy policy = Robolectric.buildActivity(PRILAZA_PrivacyPolicy.class, privacy).setup().get();
        TextView text = (TextView) policy.findViewById(R.id.txt_privacy);
        assertTrue(text.isShown());
        // The text must be on screen and describe where saved photos go.
        assertTrue(text.getText().toString().contains("saved in the app's folder on external storage"));
    }
}
