package host;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Host stand-in (part of the device's platform, not of the app): the descriptor table behind
 * ParcelFileDescriptor.detachFd. On a device detachFd hands the raw descriptor to native code; the
 * JVM under Robolectric has no raw descriptors, so this keeps the open file in a table under the
 * number it returns, and the native stand-ins take it from there with {@link #adopt(int)}.
 * <p>
 * A directory opens read-only, as on a device, where that descriptor is how an app asks the
 * directory's volume for its free space (Os.fstatvfs, answered by {@link ShadowVolumeLinux}).
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowDetachableParcelFileDescriptor extends ShadowParcelFileDescriptor {
    private static final Map<Integer, RandomAccessFile> detached = new HashMap<>();
    private static int nextFd = 1000;
    private static final Map<FileDescriptor, File> directories = Collections.synchronizedMap(new WeakHashMap<>());

    @RealObject
    private ParcelFileDescriptor self;

    @Implementation
    protected static ParcelFileDescriptor open(File file, int mode) throws FileNotFoundException {
        // For a directory the mode is ignored here, whereas Android's open fails on a directory
        // opened for writing.
        if (!file.isDirectory()) {
            return ShadowParcelFileDescriptor.open(file, mode);
        }
        ParcelFileDescriptor pfd = ReflectionHelpers.callStaticMethod(ShadowParcelFileDescriptor.class, "newParcelFileDescriptor");
        directories.put(ReflectionHelpers.getField(pfd, "mFd"), file);
        return pfd;
    }

    @Implementation
    protected FileDescriptor getFileDescriptor() {
        FileDescriptor fd = ReflectionHelpers.getField(self, "mFd");
        return directories.containsKey(fd) ? fd : super.getFileDescriptor();
    }

    /** The directory a descriptor was opened on, or null when it is not one. */
    public static File directoryOf(FileDescriptor fd) {
        return directories.get(fd);
    }

    @Implementation
    protected int detachFd() {
        RandomAccessFile file = ReflectionHelpers.callInstanceMethod(ShadowParcelFileDescriptor.class, this, "getFile");
        // The descriptor now belongs to whoever holds the number: closing this object must not close it.
        ReflectionHelpers.setField(ShadowParcelFileDescriptor.class, this, "closed", true);
        synchronized (detached) {
            // These numbers count up from 1000 and are not OS descriptors, unlike Android's
            // detachFd.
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

    @Resetter
    public static void reset() {
        ShadowParcelFileDescriptor.reset();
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
