/*
 * Writes and reads 16 bit mono PCM wav files, optionally with a 602 byte bext chunk between the
 * fmt and data chunks. The static creators write a fixed header with zero sizes into a temp file
 * in the app files directory and wrap it in a new instance. The caller then calls openForWriting,
 * appends sample bytes with write, and calls close(true), which patches the RIFF and data sizes
 * from the final file length. For reading, open parses the header into the fields and leaves the
 * input stream at the first sample byte, so read returns raw PCM data until close.
 */
package app.audio2;

import android.os.ParcelFileDescriptor;
import android.text.format.DateFormat;

import com.tormemex.reportit.Application;
import com.tormemex.reportit.audio.wavfile.WavFileFormatException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.device.FileUtils;
import app.audio.AudioFile;
import logging.AppLog;

/**
 * Reading and writing of 16 bit mono PCM wav files. Broadcast files have, in order:
 *   RIFF Header (Total File Size - 8 bytes)
 *   fmt chunk (16 bytes)
 *   bext chunk (602 bytes)
 *   data chunk
 * Plain files have no bext chunk.
 */
public class WavFile {
    /**
     * Set by open, with dataIn wrapping fileIn; open consumes the header through dataIn, so later
     * reads through fileIn start at the sample data.
     */
    private DataInputStream dataIn;
    private FileInputStream fileIn;

    /**
     * Filled only by open; on an instance that was only created or written they stay zero, so
     * getSampleRate returns 0 there.
     */
    private short audioFormat;
    private int channels;
    private int sampleRate;
    private int byteRate;
    private int blockAlign;
    private int bitsPerSample;
    /**
     * Byte count taken from the data chunk header by open; a file written here holds 0 there until
     * close(true) patches it.
     */
    private int dataSize;

    /**
     * descriptor holds whichever descriptor open or openForWriting set last; close closes it along
     * with the streams.
     */
    private FileOutputStream fileOut = null;
    private ParcelFileDescriptor descriptor = null;

    /**
     * writing is set only by openForWriting and cleared by close; write refuses data without it,
     * and close patches headers only while it is set. broadcast selects the 654 byte header layout
     * in updateHeaders.
     */
    private boolean writing = false;
    private boolean broadcast = false;
    private final AudioFile source;

    public WavFile(AudioFile source) {
        this.source = source;
    }

    /**
     * Creates the broadcast temp file holding only the 654 byte header built from item, and
     * returns it unopened, or null if an old temp file cannot be deleted. The path is fixed, so
     * each call discards the previous file. item must not be null; its optional values must be
     * Strings under Description, Originator and OrigRef and a Date under Date.
     */
    public static WavFile createBroadcastFile(int sampleRate, HashMap<String, Object> item) throws IOException {
        File tempWav = new File(Application.getInstance().getFilesDir(), "RecorderTempBWF.wav");

        if (tempWav.exists()) {
            if (!tempWav.delete()) {
                AppLog.d("Failed to clean up existing temp file: %s", tempWav.getAbsolutePath());
                return null;
            }
        }

        AppLog.d("Temp BWF File: %s", tempWav.getAbsolutePath());

        try (FileOutputStream fout = new FileOutputStream(tempWav);
             DataOutputStream out = new DataOutputStream(fout)) {
            writeBwfHeader(out, sampleRate, item);
            out.flush();
            fout.flush();
        }

        WavFile result = new WavFile(AudioFile.fromFile(tempWav));
        // Marks the header as 654 bytes so updateHeaders patches the data size at offset 650
        // rather than 40.
        result.broadcast = true;
        return result;
    }

    /**
     * Same as createBroadcastFile, but with the plain 44 byte header and its own fixed temp path.
     */
    public static WavFile createPcmFile(int sampleRate) throws IOException {
        File tempWav = new File(Application.getInstance().getFilesDir(), "RecorderTempWav.wav");

        if (tempWav.exists()) {
            if (!tempWav.delete()) {
                AppLog.d("Failed to clean up existing temp file: %s", tempWav.getAbsolutePath());
                return null;
            }
        }
        AppLog.d("Temp Wav File: %s", tempWav.getAbsolutePath());
        try (FileOutputStream fout = new FileOutputStream(tempWav);
            DataOutputStream out = new DataOutputStream(fout)) {
            writeWavHeader(out, sampleRate);
            out.flush();
            fout.flush();
        }

        return new WavFile(AudioFile.fromFile(tempWav));
    }

    /**
     * Rewrites the two little-endian size fields in place from the current file length: the RIFF
     * size at offset 4 and the data size in the last 4 header bytes. For example, a 44 byte header
     * plus 96,000 sample bytes gives a length of 96,044, so 96,036 is written at 4 and 96,000 at
     * 40. The rw mode lets these positional writes leave the audio intact; any failure is only
     * logged.
     */
    private void updateHeaders() {
        FileOutputStream fout = null;
        FileChannel fc = null;
        ParcelFileDescriptor pfd = null;

        try {
            // 654 is 12 RIFF bytes, 24 fmt bytes, 8 plus 602 bext bytes and 8 data header bytes;
            // the plain layout drops bext and gives 44.
            int headerSize = broadcast ? 654 : 44;
            pfd = FileUtils.openFileDescriptor(source.getUri(), "rw");

            if (pfd == null) {
                return;
            }
            fout = new FileOutputStream(pfd.getFileDescriptor());
            int size = (int) source.length() - 8;
            int chunkSize = (int) source.length() - headerSize;

            ByteBuffer b = ByteBuffer.allocate(4);
            fc = fout.getChannel();
            b.putInt(swapInt(size));
            b.flip();

            // Positional channel writes target an absolute offset regardless of the stream
            // position.
            fc.write(b, 4);
            b.clear();
            b.putInt(swapInt(chunkSize));
            b.flip();

            fc.write(b, headerSize - 4);
            // Pushes the new sizes to storage before the descriptor is closed.
            fc.force(true);
            fout.flush();
        } catch (Exception e) {
            // An interrupt during the channel write closes the channel, so it is logged as an
            // interruption rather than as an error.
            if (e instanceof ClosedByInterruptException) {
                AppLog.log("Update wav file headers interrupted.");
            } else {
                AppLog.logError(e, "Unable to update wav file headers.");
            }
        } finally {
            if (fc != null) {
                try { fc.close(); } catch (IOException e) {  AppLog.logException(e);}
            }
            if (fout != null) {
                try { fout.close(); } catch (IOException e) {  AppLog.logException(e);}
            }
            if (pfd != null) {
                try { pfd.close(); } catch (IOException e) {  AppLog.logException(e);}
            }
        }
    }

    /**
     * Writes the broadcast header field by field, swapping each multi-byte value because
     * DataOutputStream is big-endian and wav fields are little-endian. The RIFF size 646 is the
     * 654 byte header minus 8, which matches only until data is appended and updateHeaders runs.
     */
    private static void writeBwfHeader(DataOutputStream out, int sampleRate, HashMap<String, Object> item) throws IOException {
        /* RIFF chunk descriptor */
        out.writeBytes("RIFF");
        int totalSize = swapInt(646);
        out.writeInt(totalSize);
        out.writeBytes("WAVE");

        /* fmt chunk */
        out.writeBytes("fmt ");
        // fmt fields: size 16, format 1 (PCM), 1 channel, the sample rate, a byte rate of rate
        // times 2, a block align of 2 for 16 bit mono, then 16 bits per sample; at 44100 Hz the
        // byte rate is 88200.
        out.writeInt(swapInt(16));
        out.writeShort(swapShort((short) 1));
        out.writeShort(swapShort((short) 1));
        out.writeInt(swapInt(sampleRate));
        out.writeInt(swapInt(sampleRate * 2));
        out.writeShort(swapShort((short) 2));
        out.writeShort(swapShort((short) 16));

        /* bext chunk descriptor */
        out.writeBytes("bext");
        // 602 is 256 description, 32 originator, 32 reference, 10 date, 8 time, 8 time reference
        // and 2 version bytes, plus 64 and 190 zero bytes.
        out.writeInt(swapInt(602));

        /* bext chunk */
        String description = (String) item.get("Description");
        String originator = (String) item.get("Originator");
        String origRef = (String) item.get("OrigRef");
        Date date = (Date) item.get("Date");

        if (description == null) {
            description = "";
        }

        if (originator == null) {
            originator = "";
        }

        if (origRef == null) {
            origRef = "";
        }

        if (date == null) {
            date = new Date();
        }

        // Text goes into zero-filled fixed arrays; the description keeps at most 255 characters so
        // its last byte stays zero, while originator and reference may fill all 32.
        byte[] bSD = new byte[256];
        System.arraycopy(description.getBytes(), 0, bSD, 0, Math.min(255, description.length()));
        out.write(bSD);

        byte[] bOrig = new byte[32];
        System.arraycopy(originator.getBytes(), 0, bOrig, 0, Math.min(32, originator.length()));
        out.write(bOrig);

        byte[] bRef = new byte[32];
        System.arraycopy(origRef.getBytes(), 0, bRef, 0, Math.min(32, origRef.length()));
        out.write(bRef);

        // The date takes 10 characters and the time 8, matching the slots counted in the 602.
        String dateStr = DateFormat.format("yyyy-MM-dd", date).toString();
        String timeStr = DateFormat.format("kk-mm-ss", date).toString();

        out.writeBytes(dateStr);
        out.writeBytes(timeStr);

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        long startTime = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long midnight = c.getTimeInMillis();
        // Time reference is the samples since midnight: milliseconds since midnight times the
        // sample rate, over 1000. For example, at 48000 Hz, one hour after midnight gives
        // 3,600,000 * 48000 / 1000 = 172,800,000.
        out.writeLong(swapLong( (startTime - midnight) * sampleRate / 1000));  //Must be 'swap' to little endian as this is a long field.
        // Version field, written as 1.
        out.writeShort(swapShort((short) 1));

        // The remaining 64 and 190 byte slots are left as zeros.
        byte[] byteArray = new byte[64];
        out.write(byteArray);
        byteArray = new byte[190];
        out.write(byteArray);

        /* Start the PCM data chunk */
        out.writeBytes("data");
        // The data size starts at 0 and is filled in by updateHeaders from the file length after
        // writing.
        out.writeInt(0);
    }
    
    /**
     * Plain 44 byte header with the same fmt chunk and no bext; its RIFF size of 36 (44 minus 8)
     * holds until updateHeaders corrects it.
     */
    private static void writeWavHeader(DataOutputStream out, int sampleRate) throws IOException {
        /* RIFF chunk descriptor */
        out.writeBytes("RIFF");
        int totalSize = swapInt(36);
        out.writeInt(totalSize);
        out.writeBytes("WAVE");

        /* fmt chunk */
        out.writeBytes("fmt ");
        out.writeInt(swapInt(16));
        out.writeShort(swapShort((short) 1));
        out.writeShort(swapShort((short) 1));
        out.writeInt(swapInt(sampleRate));
        out.writeInt(swapInt(sampleRate * 2));
        out.writeShort(swapShort((short) 2));
        out.writeShort(swapShort((short) 16));

        /* Start the PCM data chunk */
        out.writeBytes("data");
        out.writeInt(0);
    }

    /**
     * Closes each stream and descriptor that is set, logging any failure, and only then patches
     * the headers, so the sizes count every appended byte. Passing true has no effect unless
     * openForWriting was called since the last close.
     */
    public void close(boolean updateHeaders) {
        if (fileIn != null) {
            try {
                fileIn.close();
            } catch (IOException e) {
                AppLog.logException(e);
            }
        }

        if (dataIn != null) {
            try {
                dataIn.close();
            } catch (IOException e) {
                AppLog.logException(e);
            }
        }

        if (fileOut != null) {
            try {
                fileOut.close();
            } catch (IOException e) {
                AppLog.logException(e);
            }
        }

        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException e) {
                AppLog.logException(e);
            }
        }

        if (updateHeaders && writing) {
            updateHeaders();
        }

        writing = false;
    }

    /**
     * Parses the header in order: RIFF, a size, WAVE, then fmt and its 16 bytes of fields, which
     * must give format 1, then any chunks up to data, whose size is kept in dataSize. Throws
     * WavFileFormatException on any mismatch, closing what it opened before rethrowing.
     */
    public void open() throws WavFileFormatException, IOException {
        byte[] buffer = new byte[4];

        try {

            // Read-only descriptor; a null result is reported as an IOException.
            descriptor = FileUtils.openFileDescriptor(source.getUri(), "r");
            if (descriptor == null) {
                throw new IOException("Unable to open file for reading");
            }
            fileIn = new FileInputStream(descriptor.getFileDescriptor());
            dataIn = new DataInputStream(fileIn);

            /* RIFF chunk descriptor */
            if (dataIn.read(buffer) != 4 || !new String(buffer).equalsIgnoreCase("RIFF")) {
                throw new WavFileFormatException("File does not start with RIFF: " + Arrays.toString(buffer));
            }

            // The RIFF size is read only to move past it and is not checked against the file
            // length.
            int chunkSize = swapInt(dataIn.readInt());

            if (dataIn.read(buffer) != 4 || !new String(buffer).equalsIgnoreCase("WAVE")) {
                throw new WavFileFormatException("File not in WAVE format: " + Arrays.toString(buffer));
            }

            /* fmt chunk */
            if (dataIn.read(buffer) != 4 || !new String(buffer).equalsIgnoreCase("fmt ")) {
                throw new WavFileFormatException("Format sub chunk missing" + Arrays.toString(buffer));
            }

            // The fmt size is not used to skip; the 16 fields are read directly, and any chunk
            // between them and "data", such as bext, is skipped by its size.
            int fmtSubChunkSize = swapInt(dataIn.readInt());

            // Only PCM (1) is accepted; channels and bit depth are stored but not checked.
            audioFormat = swapShort(dataIn.readShort());
            if (audioFormat != 1) {
                throw new WavFileFormatException("File not in pcm format:");
            }

            channels = swapShort(dataIn.readShort());
            sampleRate = swapInt(dataIn.readInt());
            byteRate = swapInt(dataIn.readInt());
            blockAlign = swapShort(dataIn.readShort());
            bitsPerSample = swapShort(dataIn.readShort());

            /* "data" chunk */
            int read;
            // Each chunk other than data, such as bext, is skipped by its own little-endian size;
            // a read of fewer than 4 bytes at end of file ends the loop and leads to the exception
            // below.
            while ((read = dataIn.read(buffer)) == 4 && !new String(buffer).equalsIgnoreCase("data")) {
                dataIn.skipBytes(swapInt(dataIn.readInt()));
            }
            if (read != 4 || !new String(buffer).equalsIgnoreCase("data")) {
                throw new WavFileFormatException("Expected 'data' got '" + Arrays.toString(buffer) + "'");
            }

            // The stream now sits at the first sample byte, which is where read begins.
            dataSize = swapInt(dataIn.readInt());

        } catch (IOException | WavFileFormatException e) {

            if (fileIn != null) {
                fileIn.close();
            }

            if (dataIn != null) {
                dataIn.close();
            }

            if (descriptor != null) {
                descriptor.close();
            }
            throw e;
        }
    }

    /**
     * The wa mode makes writes go after the existing header rather than replace it; this must
     * precede write, and it sets writing so close can patch the sizes.
     */
    public void openForWriting() throws IOException {
        descriptor = FileUtils.openFileDescriptor(source.getUri(), "wa");
        if (descriptor == null) {
            throw new IOException("Unable to open file for writing");
        }
        fileOut = new FileOutputStream(descriptor.getFileDescriptor());
        writing = true;
    }

    /**
     * Appends bytes directly to the file without buffering; throws IllegalStateException before
     * openForWriting or after close.
     */
    public void write(byte[] buffer, int offset, int count) throws IOException {
        if (!writing) {
            throw new IllegalStateException("File not open for writing");
        }
        fileOut.write(buffer, offset, count);
    }

    /**
     * Byte reversal converts between Java's big-endian stream order and the little-endian wav
     * fields, for reading and writing alike.
     */
    public static int swapInt(int v) {
        return Integer.reverseBytes(v);
    }

    public static long swapLong(long v) {
        return Long.reverseBytes(v);
    }

    public static short swapShort(short v) {
        return Short.reverseBytes(v);
    }

    public boolean isAvailable() {
        return source.isAvailable();
    }

    public AudioFile getSource() {
        return source;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Reads from the file into the byte[]
     *
     * @return The number of bytes read, or -1 at the end of the file.
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public int read(byte[] buffer, int offset, int size) throws IOException {
        // Reads through fileIn, which open left positioned after the data header, so this works
        // only after open.
        return fileIn.read(buffer, offset, size);
    }

    public int getDataSize() {
        return dataSize;
    }
}
