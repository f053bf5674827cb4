// Stand-in for the AutoPermissions library (not served by the registry): the listener the app implements.
package com.pedro.library;

public interface AutoPermissionsListener {
    void onGranted(int requestCode, String[] permissions);

    void onDenied(int requestCode, String[] permissions);
}
