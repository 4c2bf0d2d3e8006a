package host;

import android.system.StructStatVfs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

import java.io.File;
import java.io.FileDescriptor;

/**
 * Host stand-in (the device's platform, not the app): file system statistics, which libcore's
 * Linux answers natively and Robolectric leaves empty. The app's storage under Robolectric is one
 * volume, the JVM's temporary directory, so every descriptor reports that volume's blocks.
 */
@Implements(className = "libcore.io.Linux", minSdk = 26, isInAndroidSdk = false)
public class ShadowStorageLinux extends ShadowLinux {
    private static final long BLOCK = 4096;

    @Implementation
    protected StructStatVfs fstatvfs(FileDescriptor fd) {
        File volume = new File(System.getProperty("java.io.tmpdir"));
        return new StructStatVfs(BLOCK, BLOCK, volume.getTotalSpace() / BLOCK, volume.getFreeSpace() / BLOCK,
                volume.getUsableSpace() / BLOCK, 0, 0, 0, 0, 0, 255);
    }
}
