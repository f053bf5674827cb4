// Stand-in for the AutoPermissions library (not served by the registry): asks for the permissions
// the app's manifest requests and sorts the answer into granted and denied.
package com.pedro.library;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AutoPermissions {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public void loadAllPermissions(Activity activity, int requestCode) {
            try {
                String[] permissions = activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                if (permissions != null) ActivityCompat.requestPermissions(activity, permissions, requestCode);
            } catch (PackageManager.NameNotFoundException e) {
                // no package info: nothing to ask for
            }
        }

        public void parsePermissions(Activity activity, int requestCode, String[] permissions, AutoPermissionsListener listener) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) granted.add(permission);
                else denied.add(permission);
            }
            listener.onGranted(requestCode, granted.toArray(new String[0]));
            listener.onDenied(requestCode, denied.toArray(new String[0]));
        }
    }
}
