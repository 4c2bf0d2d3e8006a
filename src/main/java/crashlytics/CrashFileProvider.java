package crashlytics;

import java.io.File;

/**
 * The files that the native crash side keeps for one session; a file that is missing is null.
 */
public interface CrashFileProvider {
    /**
     * Callers must check each file for null before reading it.
     */
    File getAppFile();

    File getDeviceFile();

    File getMinidumpFile();

    File getOsFile();

    File getSessionFile();

    File getUserFile();
}
