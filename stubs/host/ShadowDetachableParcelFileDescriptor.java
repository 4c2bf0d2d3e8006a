package host;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * Host stand-in (part of the device's platform, not of the app) for two things that Robolectric's
 * ParcelFileDescriptor cannot do on the JVM: open a directory (read-only, as a device's open(2)
 * does, for its file system's statistics) and detachFd. On a device detachFd hands the raw
 * descriptor to native code; the JVM has no raw descriptors, so this keeps the open file in a table
 * under the number it returns, and the native stand-ins take it from there with {@link #adopt(int)}.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowDetachableParcelFileDescriptor extends ShadowParcelFileDescriptor {
    private static final Map<Integer, RandomAccessFile> detached = new HashMap<>();
    private static int nextFd = 1000;
    private boolean directory;

    @Implementation
    protected static ParcelFileDescriptor open(File file, int mode) throws FileNotFoundException {
        if (file.isDirectory() && (mode & ParcelFileDescriptor.MODE_WRITE_ONLY) == 0) {
            ParcelFileDescriptor pfd = ReflectionHelpers.callStaticMethod(ShadowParcelFileDescriptor.class, "newParcelFileDescriptor");
            ((ShadowDetachableParcelFileDescriptor) Shadow.extract(pfd)).directory = true;
            return pfd;
        }
        return ShadowParcelFileDescriptor.open(file, mode);
    }

    @Override
    @Implementation
    protected void close() throws IOException {
        if (!directory) {
            super.close();
        }
    }

    @Implementation
    protected int detachFd() {
        RandomAccessFile file = ReflectionHelpers.callInstanceMethod(ShadowParcelFileDescriptor.class, this, "getFile");
        // The descriptor now belongs to whoever holds the number: closing this object must not close it.
        ReflectionHelpers.setField(ShadowParcelFileDescriptor.class, this, "closed", true);
        synchronized (detached) {
            detached.put(nextFd, file);
            return nextFd++;
        }
    }

    /** Takes ownership of a detached descriptor, or null when the number is not one. */
    public static RandomAccessFile adopt(int fd) {
        synchronized (detached) {
            return detached.remove(fd);
        }
    }

    /** A new run starts with no detached descriptors (the host calls this as it starts a run). */
    public static void reset() {
        synchronized (detached) {
            for (RandomAccessFile file : detached.values()) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
            detached.clear();
        }
    }
}
