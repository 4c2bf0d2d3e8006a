package app.device;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.tormemex.reportit.Application;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import logging.AppLog;

/**
 * Finds the city of a location update and hands both to the Application. A null location, or
 * one the geocoder can't name, gives a null city. The lookup runs on the caller's thread; the
 * result goes to the main thread, where Application may show a toast.
 */
public class LocationUpdateTask implements Runnable {
    private final Location location;

    public LocationUpdateTask(Location location) {
        this.location = location;
    }

    @Override
    public void run() {
        String city = null;
        // Without a geocoder backend isPresent() is false and the city stays null.
        if (location != null && Geocoder.isPresent()) {
            try {
                Geocoder geocoder = new Geocoder(Application.getInstance(), Locale.getDefault());
                // Blocks for the lookup and asks for at most one address.
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    city = addresses.get(0).getLocality();
                }
            } catch (IOException e) {
                AppLog.warn(e, "Unable to find the city of the location");
            }
        }
        // The lambda may capture only effectively final locals, hence this copy.
        final String name = city;
        // Posted even when the lookup failed, so the Application hears of every update.
        new Handler(Looper.getMainLooper()).post(() -> Application.getInstance().onLocationUpdate(location, name));
    }
}
