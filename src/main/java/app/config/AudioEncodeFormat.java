/*
 * Maps integer format tags read from settings to audio encoding formats; a tag that matches none
 * of them raises an exception.
 */
package app.config;

public enum AudioEncodeFormat {
    AAC_LC(1633772320), WAVE(1819304813), BWAVE(1650817140);

    private int formatTag;

    AudioEncodeFormat(int tag) {
        this.formatTag = tag;
    }

    /**
     * Tag 0 is also accepted and returns WAVE. Any other value that matches no constant throws
     * IllegalArgumentException.
     */
    public static AudioEncodeFormat fromTag(int formatTag) {
        AudioEncodeFormat ef = null;
        if (formatTag == AAC_LC.formatTag)
            ef = AAC_LC;
        else if (formatTag == WAVE.formatTag || formatTag == 0)
            ef = WAVE;
        else if (formatTag == BWAVE.formatTag)
            ef = BWAVE;
        else
            throw new IllegalArgumentException("Unknown value for Encode type " + formatTag);
        return ef;
    }
}
