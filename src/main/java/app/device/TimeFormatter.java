package app.device;

import static java.lang.Math.abs;

@SuppressWarnings("javadoc")
public class TimeFormatter {

    /**
     * Will Strip the domain name from a user address string.
     *
     * @param fullAddress address to trim domain from.
     * @return string of passed in param <code>.substring(0, n)</code> where n is the '@' index.
     * Return empty string if <code>fullAddress</code> is null. If <code>fullAddress</code> does not
     * contain '@', the full string is returned
     */
    public static String stripDomain(String fullAddress) {
        if (fullAddress == null) {
            return ""; //$NON-NLS-1$
        }

        int index = fullAddress.indexOf('@');
        if (index == -1) {
            return fullAddress;
        }
        return fullAddress.substring(0, index);
    }

    public static String formatSignedDuration(long millis) {
        // Parts are taken as absolute values and the sign is added as a prefix, so -61000 gives
        // "-00:01:01".
        double seconds = abs( (millis / 1000d) % 60);
        double minutes = abs( (millis / (1000 * 60d)) % 60);
        // Integer division for hours, with the result wrapping at 24: 25 hours prints as 01.
        double hours = abs( (millis / (1000 * 60 * 60)) % 24);
        return String.format((millis < 0 ? "-" : "") + "%02d:%02d:%02d", (int) hours, (int) minutes, (int) seconds);
    }

    public static String formatClock(long seconds) {
        // No sign handling, so negative input prints negative fields. For example 3661 gives
        // "01:01:01".
        double s = seconds % 60;
        double m = (seconds / 60) % 60;
        double h = (seconds / (60 * 60)) % 24;
        return String.format("%02d:%02d:%02d", (int) h, (int) m, (int) s);
    }

    /**
     * Uses 1024-based units. Below 1 MB the value is truncated to whole KB, e.g. 1536 gives "1
     * KBytes". Larger values show one decimal followed by two spaces before the unit.
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024)
            return bytes + " Bytes";
        else if (bytes < 1024 * 1024)
            return bytes / 1024 + " KBytes";
        else if (bytes < 1024 * 1024 * 1024) {
            return String.format("%.1f  %s", (double) bytes / (1024 * 1024), "MBytes"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            return String.format("%.1f  %s", (double) bytes / (1024 * 1024 * 1024), "GBytes"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Formats the passed in duration
     *
     * @param millis milliseconds to convert to time duration string
     * @return a string object formatted as signed, 24 hour duration with tenths
     */
    public static String formatDurationWithTenths(long millis) {
        // Tenths come from the millisecond remainder, e.g. -1250 gives tenths 2, and the output is
        // "-00:00:01.2".
        long tenths = abs((millis % 1000) / 100);

        double seconds = abs((millis / 1000d) % 60);
        double minutes = abs((millis / (1000 * 60d)) % 60);
        double hours = abs( (millis / (1000 * 60 * 60)) % 24);
        return String.format((millis < 0 ? "-" : "") + "%02d:%02d:%02d.%01d", (int) hours, (int) minutes, (int) seconds, tenths);
    }
}
