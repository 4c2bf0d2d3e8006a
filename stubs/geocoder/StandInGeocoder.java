package geocoder;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the platform's reverse geocoding service under Robolectric (a test names it in
 * {@code @Config(shadows=...)}): nothing leaves the machine. It names the city of a position from
 * a small table of city centres: the nearest one within 30 km, or none.
 */
@Implements(Geocoder.class)
public class StandInGeocoder {
    private static final Object[][] CITIES = {
            {"Helsinki", 60.1699, 24.9384}, {"Stockholm", 59.3293, 18.0686}, {"Oslo", 59.9139, 10.7522},
            {"Copenhagen", 55.6761, 12.5683}, {"London", 51.5072, -0.1276}, {"Paris", 48.8566, 2.3522},
            {"Berlin", 52.5200, 13.4050}, {"Madrid", 40.4168, -3.7038}, {"New York", 40.7128, -74.0060},
    };
    private static final double RANGE_KM = 30;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /**
     * There is no range check here, unlike Geocoder, which throws IllegalArgumentException for a
     * latitude beyond ±90 or a longitude beyond ±180.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        Object[] nearest = null;
        double nearestKm = RANGE_KM;
        for (Object[] city : CITIES) {
            double km = distanceKm(latitude, longitude, (Double) city[1], (Double) city[2]);
            if (km <= nearestKm) {
                nearest = city;
                nearestKm = km;
            }
        }
        if (nearest != null && maxResults > 0) {
            Address address = new Address(Locale.getDefault());
            address.setLocality((String) nearest[0]);
            address.setLatitude((Double) nearest[1]);
            address.setLongitude((Double) nearest[2]);
            found.add(address);
        }
        return found;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
