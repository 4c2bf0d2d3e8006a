package app.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.tormemex.reportit.R;

import java.io.File;
import java.util.ArrayList;

import logging.AppLog;

/**
 * Hands the app's log files (fileLog*.log) and the user-visible FTP logs (userVisibleFtpLog*.log)
 * from the files directory to a share intent.
 */
public class LogSender {
    private static final String[] LOG_PREFIXES = {"fileLog", "userVisibleFtpLog"};
    // FileLoggingTree keeps the current file and two backups under each prefix.
    private static final int LOG_FILE_COUNT = 3;

    private final Activity activity;

    public LogSender(Activity activity) {
        this.activity = activity;
    }

    public void send() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String prefix : LOG_PREFIXES) {
            // Numbered from 1, so this looks for fileLog1.log to fileLog3.log and the same for the
            // FTP log.
            for (int i = 1; i <= LOG_FILE_COUNT; i++) {
                File file = new File(activity.getFilesDir(), prefix + i + ".log");
                // Missing files are skipped; with none, the chooser still opens with an empty
                // list.
                if (file.exists()) {
                    // The authority must match the FileProvider declared for it: the package name
                    // plus ".logs".
                    uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".logs", file));
                }
            }
        }
        AppLog.d("Sending %s log files", uris.size());

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.send_logs));
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Lets the receiving app read the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_logs)));
    }
}
