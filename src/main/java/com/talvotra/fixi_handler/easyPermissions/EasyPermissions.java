/*
 * Provides static helpers around ActivityCompat runtime permissions. hasPermissions is true only
 * when every listed permission is granted, and it is also true for an empty list.
 * requestPermissions either asks the system at once or first shows an AlertDialog. The dialog's OK
 * asks the system and its Cancel reports a denial through the callbacks.
 */
package com.talvotra.fixi_handler.easyPermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.Arrays;
import java.util.List;

/**
 * Checks and asks for runtime permissions. The answer comes to the activity's
 * onRequestPermissionsResult; declining the rationale dialog calls onPermissionsDenied.
 */
public class EasyPermissions {

    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms)
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    /** Shows the rationale (title, text, icon) first when the system says the user should read why. */
    public static void requestPermissions(final Activity activity, final PermissionCallbacks callbacks, int titleRes,
                                          int rationaleRes, int iconRes, final int requestCode, final String... perms) {
        boolean showRationale = false;
        // One permission that needs a rationale is enough to show the dialog for the whole group;
        // the |= keeps the flag true once it is set.
        for (String perm : perms)
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        if (!showRationale) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        // The request code passes through unchanged, so the system result and onPermissionsDenied
        // both carry the code the caller chose.
        new AlertDialog.Builder(activity).setTitle(titleRes).setMessage(rationaleRes).setIcon(iconRes)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(activity, perms, requestCode))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callbacks.onPermissionsDenied(requestCode, Arrays.asList(perms)))
                .show();
    }
}
