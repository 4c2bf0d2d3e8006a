package permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.context.AppContext;

/**
 * Checks and requests the app's runtime permissions.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasPermission(String name) {
        return ContextCompat.checkSelfPermission(AppContext.getApplication(), name) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGrantedByName(String name) {
        return hasPermission(name);
    }

    /**
     * Every name must be granted. An empty names list counts as granted.
     */
    public static boolean isGranted(PermissionInfo permission) {
        for (String name : permission.getNames()) {
            if (!hasPermission(name)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAnyDenied(PermissionInfo permission) {
        return !isGranted(permission);
    }

    /**
     * With no permissions given, this returns true.
     */
    public static boolean areAllGranted(PermissionInfo... permissions) {
        for (PermissionInfo permission : permissions) {
            if (!isGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermissions(PermissionInfo... permissions) {
        return areAllGranted(permissions);
    }

    /**
     * Asks for the permissions not yet granted; the answer comes to the activity's
     * onRequestPermissionsResult. Does nothing without an activity.
     */
    public static void requestPermissions(Activity activity, int requestCode, PermissionInfo... permissions) {
        // Names are collected per permission, so a name shared by two PermissionInfos is requested
        // twice.
        List<String> names = new ArrayList<>();
        for (PermissionInfo permission : permissions) {
            for (String name : permission.getNames()) {
                if (!hasPermission(name)) {
                    names.add(name);
                }
            }
        }
        // A null activity, or nothing left to ask, means onRequestPermissionsResult is never
        // called, so callers must not wait for it.
        if (activity != null && !names.isEmpty()) {
            ActivityCompat.requestPermissions(activity, names.toArray(new String[0]), requestCode);
        }
    }
}
