/*
 * Music bitrate choices, each pairing a rate in bits per second, a numeric code and a display
 * label.
 */
package app.connection;

public enum MusicBitrate {
    MUSIC_14_4_KBS(14400, 13, "14.4 Kbps"),
    MUSIC_16_8_KBS(16800, 19, "16.8 Kbps"),
    MUSIC_24_0_KBS(24000, 37, "24.0 Kbps"),
    MUSIC_28_8_KBS(28800, 49, "28.8 Kbps"),
    MUSIC_33_6_KBS(33600, 100, "33.6 Kbps"),
    MUSIC_64_0_KBS(64000, 202, "64.0 Kbps");

    int bitrate;
    int code;
    String label;

    MusicBitrate(int bitrate, int code, String label) {
        this.bitrate = bitrate;
        this.code = code;
        this.label = label;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Scans all six constants for a matching code; a code outside the table, such as 50, yields
     * null, which callers have to handle.
     */
    public static MusicBitrate fromCode(int code) {
        for (MusicBitrate r : values()) {
            if (r.code == code) {
                return r;
            }
        }
        return null;
    }
}
