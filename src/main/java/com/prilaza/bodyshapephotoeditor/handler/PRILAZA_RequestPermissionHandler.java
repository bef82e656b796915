/*
 * Checks each permission and either reports success at once or hands only the missing ones to the
 * system prompt.
 */
package com.prilaza.bodyshapephotoeditor.handler;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls onSuccess when every permission is held, and otherwise asks for the missing ones.
 */
public class PRILAZA_RequestPermissionHandler {

    public void requestPermission(Activity activity, String[] permissions, int requestCode,
                                  RequestPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permissions array also lands here. After a request this class never calls back:
        // the answer goes to the activity's onRequestPermissionsResult with requestCode, and
        // onFailed is never called from this class.
        if (missing.isEmpty()) {
            listener.onSuccess();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    public interface RequestPermissionListener {
        void onSuccess();

        void onFailed();
    }
}
