package security;

import android.Manifest;

import permissions.PermissionInfo;

/**
 * The runtime permissions that the app asks for.
 */
public final class PermissionCodes {
    /**
     * The first argument is the permission's name. The rest are the Android names checked and
     * requested.
     */
    public static final PermissionInfo AUDIO = new PermissionInfo(Manifest.permission.RECORD_AUDIO, Manifest.permission.RECORD_AUDIO);
    /**
     * Storage counts as granted only when both read and write are. Its name is the write
     * permission.
     */
    public static final PermissionInfo STORAGE = new PermissionInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    public static final PermissionInfo LOCATION_FINE = new PermissionInfo(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    public static final PermissionInfo LOCATION_COARSE = new PermissionInfo(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    public static final PermissionInfo NOTIFICATION = new PermissionInfo(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.POST_NOTIFICATIONS);

    private PermissionCodes() {
    }
}
