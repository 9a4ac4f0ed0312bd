// Stand-in for the maker's own permission helper (com.aispermission), which no registry serves:
// real runtime-permission work for the request codes the app passes.
package com.aispermission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

public class PermissionUtils {

    public interface OnRequestedPermissionListener {
        void onPermissionResult(int requestCode, boolean granted);
    }

    /** Request code 24 asks for external storage, where the app reads and writes images. */
    public static final int STORAGE = 24;

    private static final SparseArray<OnRequestedPermissionListener> waiting = new SparseArray<OnRequestedPermissionListener>();

    /**
     * Tells the listener at once when every permission of the code is held, else asks the system
     * and tells it the answer once ArthisoftActivity hands that on.
     */
    public static void requestPermission(Activity activity, int requestCode, OnRequestedPermissionListener listener) {
        String[] permissions = requestCode == STORAGE
                ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[0];
        boolean granted = true;
        for (String permission : permissions) {
            granted &= activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onPermissionResult(requestCode, true);
        } else {
            waiting.put(requestCode, listener);
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        OnRequestedPermissionListener listener = waiting.get(requestCode);
        if (listener == null) {
            return;
        }
        waiting.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        listener.onPermissionResult(requestCode, granted);
    }
}
