package host;

import android.system.ErrnoException;
import android.system.OsConstants;
import android.system.StructStatVfs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

import java.io.File;
import java.io.FileDescriptor;

import libcore.io.Linux;

/**
 * Host stand-in (part of the device's platform, not of the app): fstatvfs, which Robolectric's
 * Linux lacks, for a directory opened through {@link ShadowDetachableParcelFileDescriptor}. It
 * reports the real size and free space of the volume that holds the directory, in 4 KiB blocks.
 */
@Implements(value = Linux.class, isInAndroidSdk = false)
public class ShadowVolumeLinux extends ShadowLinux {
    private static final long BLOCK = 4096;

    @Implementation
    protected StructStatVfs fstatvfs(FileDescriptor fd) throws ErrnoException {
        File directory = ShadowDetachableParcelFileDescriptor.directoryOf(fd);
        // Only directory descriptors work here; Linux fstatvfs accepts any open file.
        if (directory == null) {
            throw new ErrnoException("fstatvfs", OsConstants.EBADF);
        }
        return new StructStatVfs(BLOCK, BLOCK, directory.getTotalSpace() / BLOCK, directory.getFreeSpace() / BLOCK,
                directory.getUsableSpace() / BLOCK, 0, 0, 0, 0, 0, 255);
    }
}
