/*
 * Probes once, when the class loads, which of three recording rates the platform accepts for mono
 * 16-bit PCM, and exposes the result as a read-only list in probe order (32, 44.1, 48 kHz).
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SampleRates {

    public enum SampleRate { KHZ_32, KHZ_44_1, KHZ_48}

    /**
     * Filled only by the static block; callers see it only through the unmodifiable view returned
     * by getSupportedRates.
     */
    private static List<SampleRate> supportedRates = new ArrayList<>();

    static {
        if (AudioRecord.getMinBufferSize(32000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) != AudioRecord.ERROR_BAD_VALUE)
            supportedRates.add(SampleRate.KHZ_32);
        if (AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) != AudioRecord.ERROR_BAD_VALUE)
            supportedRates.add(SampleRate.KHZ_44_1);
        if (AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) != AudioRecord.ERROR_BAD_VALUE)
            supportedRates.add(SampleRate.KHZ_48);
    }

    public static List<SampleRate> getSupportedRates() {
        return Collections.unmodifiableList(supportedRates);
    }
}
