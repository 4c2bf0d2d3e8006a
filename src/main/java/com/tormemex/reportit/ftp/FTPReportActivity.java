package com.tormemex.reportit.ftp;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.tormemex.reportit.Application;
import com.tormemex.reportit.R;
import com.tormemex.reportit.data.entity.Recording;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.io.CopyStreamAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.audio.AudioFile;
import app.config.FtpSettings;
import app.config.PasswordCrypto;
import app.databinding.FtpUploadBinding;
import app.device.FileUtils;
import app.recording.DatabaseHelper;
import app.report2.BurliReportWriter;
import app.task.BackgroundTask;
import app.task.Task;
import app.task.TaskActivity;
import logging.AppLog;
import logging.DebugFileLoggingTree;

/**
 * The upload screen for one report (extra "ReportId"), opened when a recording stops with the
 * account's FTP upload on. It sends the report's audio under the chosen file name to the folder of
 * the account's FTP settings, and a Burli sidecar beside it when the settings' type is BURLI. Its
 * steps and errors go to the user-visible FTP log (userVisibleFtpLog1..3.log in the files folder).
 */
public class FTPReportActivity extends TaskActivity {

    /** Uploads run one at a time on this thread, the only one whose lines the FTP log keeps. */
    private static final ExecutorService uploads = Executors.newSingleThreadExecutor();
    /**
     * Shared by all instances of the screen, and rebuilt only when the files folder path changes.
     */
    private static DebugFileLoggingTree ftpLog;
    private static String ftpLogDir;

    private FtpUploadBinding binding;
    private Recording recording;
    private FtpSettings ftpSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.ftp_fragment_layout);
        setTitle(R.string.ftp_report_title);
        binding.includedCell.discloseButton.setVisibility(View.GONE);
        binding.uploadButton.setOnClickListener(v -> upload());

        // Without the extra the id is -1; if no row is found, the screen only reports it.
        recording = DatabaseHelper.getRecordingDao().queryForId(getIntent().getIntExtra("ReportId", -1));
        ftpSettings = Application.getInstance().getFtpSettings();
        if (recording == null || ftpSettings == null) {
            binding.ftpStatusText.setText(recording == null ? R.string.ftp_status_invalid : R.string.ftp_settings_not_available);
            binding.uploadButton.setEnabled(false);
            return;
        }
        binding.reportNameLabel.setText(recording.getTitle());
        // An empty settings name shows the host instead.
        binding.includedCell.cellText.setText(TextUtils.isEmpty(ftpSettings.getSettingsName())
                ? ftpSettings.getHost() : ftpSettings.getSettingsName());
        // The suggested name is the title with the recorded file's extension, e.g. "News_1.wav".
        String fileName = Uri.parse(recording.getUri()).getLastPathSegment();
        // A name with no dot falls back to ".wav".
        String extension = fileName != null && fileName.lastIndexOf('.') >= 0 ? fileName.substring(fileName.lastIndexOf('.')) : ".wav";
        binding.fileNameField.setText(BurliReportWriter.sanitizeFileName(recording.getTitle() + extension));
    }

    private void upload() {
        // Cleaned again because the field can be edited, and shown back so the user sees the name
        // that is sent.
        String fileName = BurliReportWriter.sanitizeFileName(binding.fileNameField.getText().toString().trim());
        binding.fileNameField.setText(fileName);
        // Stays off until the task ends, so one tap queues only one upload.
        binding.uploadButton.setEnabled(false);
        binding.ftpProgressBar.setProgress(0);
        UploadTask task = new UploadTask(fileName);
        addTask(task);
        // Uploads run in queue order on the single thread; a later one waits for this one.
        uploads.execute(task);
    }

    private void showStatus(int resId, String detail) {
        binding.ftpStatusText.setText(detail == null ? getString(resId) : getString(resId) + "\n" + detail);
    }

    @Override
    public void onTaskFinished(Task task) {
        super.onTaskFinished(task);
        UploadTask upload = (UploadTask) task;
        handler.post(() -> {
            showStatus(upload.getResult(), upload.detail);
            // Only a complete upload keeps the button off; any failure allows a retry.
            binding.uploadButton.setEnabled(upload.getResult() != R.string.ftp_status_complete);
        });
    }

    /**
     * Runs on the uploads thread; result is the status string, ftp_status_complete on success.
     */
    private class UploadTask extends BackgroundTask<Integer> {
        private final String fileName;
        private String detail;
        /**
         * -1 so the first progress callback, even at 0%, is posted.
         */
        private int percent = -1;

        UploadTask(String fileName) {
            this.fileName = fileName;
            showDialog = false;
        }

        /** A step: shown as the status and written to the FTP log. */
        private void step(int resId, String format, Object... args) {
            ftpLog.debugFormat(format, args);
            AppLog.info(format, args);
            handler.post(() -> showStatus(resId, null));
        }

        /** The upload's end on an error: its reason is shown and written to the FTP log. */
        private void fail(int resId, String reason) {
            result = resId;
            detail = reason;
            ftpLog.debugFormat("[Error] %s: %s", getString(resId), reason);
            AppLog.warn("FTP upload failed: %s: %s", getString(resId), reason);
        }

        private void send(FTPClient ftp, InputStream in, String name) throws IOException {
            // The stream is closed whether the store succeeds or throws.
            try (InputStream source = in) {
                if (!ftp.storeFile(name, source)) {
                    throw new IOException(ftp.getReplyString().trim());
                }
            }
            ftpLog.debugFormat("Sent %s", name);
        }

        @Override
        public void doInBackground() {
            String logDir = getFilesDir().getAbsolutePath();
            // Built on the upload thread, whose id it takes; rebuilt when the files folder
            // changes.
            if (ftpLog == null || !logDir.equals(ftpLogDir)) {
                ftpLog = new DebugFileLoggingTree(logDir, "userVisibleFtpLog", 307200, 3, true, Thread.currentThread().getId(), "FTP");
                ftpLogDir = logDir;
            }
            FtpSettings.EncryptionMode encryption = ftpSettings.getEncryption();
            // FTPS gives implicit TLS from the connect; any other encrypted mode negotiates TLS
            // after connecting.
            FTPClient ftp = encryption == FtpSettings.EncryptionMode.NONE ? new FTPClient()
                    : new FTPSClient(encryption == FtpSettings.EncryptionMode.FTPS);
            // The error shown for a failure; it becomes the general failure once connected.
            int failure = R.string.ftp_status_connect_failed;
            try {
                step(R.string.ftp_status_connecting, "Uploading %s as %s to %s:%d (%s)", recording.getTitle(), fileName,
                        ftpSettings.getHost(), ftpSettings.getPort(), encryption.label);
                ftp.connect(ftpSettings.getHost(), ftpSettings.getPort());
                // A connect can open the socket yet get a refusing greeting, so the reply is
                // checked.
                if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                    fail(failure, ftp.getReplyString().trim());
                    return;
                }
                step(R.string.ftp_status_connected, "Connected: %s", ftp.getReplyString().trim());
                failure = R.string.ftp_status_failed;
                if (!ftp.login(ftpSettings.getUserName(), PasswordCrypto.decrypt(ftpSettings.getPassword()))) {
                    fail(R.string.ftp_status_auth_failed, ftp.getReplyString().trim());
                    return;
                }
                step(R.string.ftp_status_logged_in, "Logged in as %s", ftpSettings.getUserName());
                if (ftp instanceof FTPSClient) {
                    // Data connections are encrypted too.
                    ((FTPSClient) ftp).execPBSZ(0);
                    ((FTPSClient) ftp).execPROT("P");
                }
                // Active mode stays in use when EPASV is disabled in the settings.
                if (!ftpSettings.isDisableEpasv()) {
                    ftp.enterLocalPassiveMode();
                }
                // Binary, so the audio bytes are not changed by line-end conversion.
                ftp.setFileType(FTP.BINARY_FILE_TYPE);
                // An empty directory uploads into the login folder; a folder that cannot be
                // entered ends the upload.
                if (!TextUtils.isEmpty(ftpSettings.getDirectory()) && !ftp.changeWorkingDirectory(ftpSettings.getDirectory())) {
                    fail(failure, ftp.getReplyString().trim());
                    return;
                }

                AudioFile audio = FileUtils.getMediaSource(recording.getUri());
                // An unknown size gives 0, which keeps the progress bar at 0.
                long size = audio == null ? 0 : audio.getSize();
                step(R.string.ftp_status_uploading, "Sending %s (%d bytes) to %s", fileName, size, ftpSettings.getDirectory());
                ftp.setCopyStreamListener(new CopyStreamAdapter() {
                    @Override
                    public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                        // e.g. 512000 of 2048000 bytes is 25; the product is long, so it does not
                        // overflow.
                        int now = size > 0 ? (int) (totalBytesTransferred * 100 / size) : 0;
                        if (now != percent) {
                            percent = now;
                            handler.post(() -> binding.ftpProgressBar.setProgress(now));
                        }
                    }
                });
                send(ftp, getContentResolver().openInputStream(Uri.parse(recording.getUri())), fileName);
                // Cleared so the sidecar send does not move the progress bar.
                ftp.setCopyStreamListener(null);

                if ("BURLI".equalsIgnoreCase(ftpSettings.getType())) {
                    Application app = Application.getInstance();
                    // The sidecar lies beside the audio, so its link is the audio's file name.
                    File sidecar = BurliReportWriter.buildBurliFile(ftpSettings, recording, fileName, app.getAccountName(),
                            app.getAccountSettings(), app.getAccountUserId());
                    if (sidecar == null) {
                        fail(failure, "The Burli file could not be made");
                        return;
                    }
                    int dot = fileName.lastIndexOf('.');
                    // Audio base name plus .xml, e.g. "News_1.wav" gives "News_1.xml"; a name with
                    // no dot, or only a leading one, is kept whole.
                    send(ftp, new FileInputStream(sidecar), (dot > 0 ? fileName.substring(0, dot) : fileName) + ".xml");
                }
                // The logout reply is not checked; the upload is complete once the files are
                // stored.
                ftp.logout();
                result = R.string.ftp_status_complete;
                ftpLog.debugFormat("Upload of %s complete", fileName);
                AppLog.info("Upload of %s complete", fileName);
            } catch (IOException e) {
                // Uses the current failure string, so an error before the connect check shows as a
                // connect failure.
                fail(failure, e.toString());
            } finally {
                try {
                    // Runs after the early returns and exceptions too.
                    if (ftp.isConnected()) {
                        ftp.disconnect();
                    }
                } catch (IOException e) {
                    AppLog.warn(e, "FTP disconnect failed");
                }
            }
        }
    }
}
