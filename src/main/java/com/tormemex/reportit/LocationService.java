/*
 * Runs as a started, unbound service that moves itself to the foreground with the recording
 * notification and then asks the platform once for the current location. Each intent picks the
 * step by its action: ACTION_START asks Application to promote the service,
 * ACTION_START_FOREGROUND does the foreground switch and the location request, and ACTION_STOP or
 * a failed step calls stopLocationService. The location, or null, goes from LocationUpdateListener
 * to a LocationUpdateTask on the cached executor.
 */
package com.tormemex.reportit;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import androidx.core.location.LocationManagerCompat;
import androidx.core.util.Consumer;

import app.context.AppContext;

import app.device.LocationUpdateTask;

import logging.AppLog;

import security.PermissionCodes;

import permissions.PermissionUtils;

public class LocationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service and can never bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can receive a null intent. Without an action there is nothing to do,
        // so only the default start result is returned.
        if (intent == null || intent.getAction() == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        switch (intent.getAction()) {
            case "ACTION_START" -> {
                AppLog.debug("LocationService started.");

                // When promoteLocationService returns false, the service stops itself at once
                // instead of staying started.
                if (!Application.getInstance().promoteLocationService()) {
                    stopLocationService();
                }
            }
            case "ACTION_STOP" -> stopLocationService();
            case "ACTION_START_FOREGROUND" -> {
                try {
                    AppLog.debug("Bringing LocationService to foreground.");
                    // The service enters the foreground before the location request is made. An
                    // exception from building the notification or from startForeground is caught
                    // below and stops the service.
                    startForeground(100, Application.getInstance()
                            .getNotificationHelper()
                            .buildRecordingNotification(true));
                    AppLog.debug("LocationService in foreground.");
                    requestLocation();
                } catch (Exception e) {
                    AppLog.error(e, "Failed to start location service.");
                    stopLocationService();
                }
            }
            default -> {
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void stopLocationService() {
        AppLog.debug("Stopping location foreground service.");
        // Passing true removes the notification along with leaving the foreground, and stopSelf
        // then ends the started service.
        stopForeground(true);
        stopSelf();
    }

    private void requestLocation() {
        if (!PermissionUtils.hasPermissions(PermissionCodes.LOCATION_FINE, PermissionCodes.LOCATION_COARSE)) {
            AppLog.warning("Attempted to request location but no location permissions granted.");
            stopLocationService();
            return;
        }

        String provider = null;

        // Providers are tried in the order fused, network, GPS, passive, and the first enabled one
        // is used. If none is enabled, the service stops without making a request.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.FUSED_PROVIDER)) {
            AppLog.debug("Requesting location from FUSED_PROVIDER");
            provider = LocationManager.FUSED_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            AppLog.debug("Requesting location from NETWORK_PROVIDER");
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AppLog.debug("Requesting location from GPS_PROVIDER");
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            AppLog.debug("Requesting location from PASSIVE_PROVIDER");
            provider = LocationManager.PASSIVE_PROVIDER;
        }

        if (provider == null) {
            AppLog.debug("No provider available to update location with.");
            stopLocationService();
        } else {
            // This is a one-shot request with no cancellation signal, and its callback runs on the
            // cached executor, not on the main thread.
            LocationManagerCompat.getCurrentLocation(locationManager, provider, null, AppContext.getCachedExecutor(), new LocationUpdateListener());
        }
    }

    private static class LocationUpdateListener implements Consumer<Location> {
        @Override
        public void accept(Location location) {
            // A null result is still passed on below, so LocationUpdateTask runs either way. The
            // warning only explains the null in the log.
            if (location == null) {
                AppLog.warning("Location update received, but null. Try enabling extra Location Services options e.g. 'Google Location Accuracy'");
            } else {
                AppLog.verbose("Location update received");
            }

            AppContext.executeCached(new LocationUpdateTask(location));
        }
    }
}
