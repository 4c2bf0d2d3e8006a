/*
 * Sets up notification channels on Android O and later, and builds the notifications for call
 * connection state, recording state, recording errors and log uploads. The constructor registers
 * the helper for the recorder's "recStatus" and "recNewFile" properties, and propertyChange then
 * posts, replaces or cancels notification id 100 from the recorder's current state.
 * buildConnectionNotification and buildRecordingNotification only return a Notification for the
 * caller to post, while showUploadNotification posts under id 300 itself. The channel ids passed
 * to each builder are the ones created in the constructor, so changing one means changing both
 * places.
 */
package app.connection;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.tormemex.reportit.Application;
import com.tormemex.reportit.LiveAudioActivity;
import com.tormemex.reportit.R;
import com.tormemex.reportit.recording.RecordingManager;

import logging.AppLog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class NotificationHelper implements PropertyChangeListener {

    /**
     * These three are read from the Application singleton once, when the helper is constructed, so
     * the managers must already exist at that point.
     */
    private final Application app = Application.getInstance();
    private final CallConnectionManager connection = app.getCallManager();
    private final RecordingManager recorder = app.getRecordingManager();

    public NotificationHelper() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; below that, NotificationCompat ignores the channel ids
        // given to its builders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null) {


            // Every channel below gets this sound, the app's raw resource named silence, with
            // notification usage attributes.
            Uri soundUri = Uri.parse("android.resource://"
                    + app.getPackageName() + "/raw/silence");

            AudioAttributes.Builder audioBuilder = new AudioAttributes.Builder();
            audioBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            audioBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
            AudioAttributes audioAttributes = audioBuilder.build();

            // All-zero pattern, set alongside enableVibration(false) on each channel.
            long[] vibrate = new long[] { 0, 0, 0, 0 };

            // The channel id literals here must match the ids passed to the builders further down.
            NotificationChannel c = new NotificationChannel("CONNECTION_STATE_CHANNEL", app.getString(R.string.notification_channel_connection_state_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            c.setSound(soundUri, audioAttributes);
            c.setShowBadge(true);
            c.enableVibration(false);
            c.setVibrationPattern(vibrate);

            // High importance; used for a failed connection on O and later and for recording
            // errors and low storage.
            NotificationChannel e = new NotificationChannel("ERROR_CHANNEL", app.getString(R.string.notification_channel_error_name),
                    NotificationManager.IMPORTANCE_HIGH);
            e.setSound(soundUri, audioAttributes);
            e.setShowBadge(true);
            e.enableVibration(false);
            e.setVibrationPattern(vibrate);

            NotificationChannel r = new NotificationChannel("RECORDING_CHANNEL", app.getString(R.string.notification_channel_recording_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            r.setSound(soundUri, audioAttributes);
            r.setShowBadge(true);
            r.enableVibration(false);
            r.setVibrationPattern(vibrate);

            // Its id comes from a string resource, the same one showUploadNotification reads,
            // rather than a literal.
            NotificationChannel x = new NotificationChannel(app.getString(R.string.information_channel_id), app.getString(R.string.notification_channel_export_information_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            x.setSound(soundUri, audioAttributes);
            x.setShowBadge(true);
            x.enableVibration(false);
            x.setVibrationPattern(vibrate);

            // Creating a channel whose id already exists does not change its sound, vibration or
            // importance; the system keeps the settings from its first creation.
            nm.createNotificationChannel(c);
            nm.createNotificationChannel(e);
            nm.createNotificationChannel(r);
            nm.createNotificationChannel(x);

        }

        // These two property names are the ones propertyChange tests for.
        recorder.addStatusListener("recStatus", this);
        recorder.addStatusListener("recNewFile", this);

    }

    /**
     * Cancels every notification this app has posted, not just the ids used in this class.
     */
    public void cancelAll() {
        AppLog.info("App shutting down, closing all notifications");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null) {
            nm.cancelAll();
        }
    }

    /**
     * The title is the selected contact's name and the text follows the call manager's current
     * state and error; the caller posts the result.
     */
    public Notification buildConnectionNotification() {
        String selectedContactName = Application.getInstance().getSelectedContactName();

        CallConnectionManager.ConnectionState status = connection.getConnectionState();
        CallConnectionManager.ConnectionError error = connection.getConnectionError();

        String msg;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, "CONNECTION_STATE_CHANNEL")
          .setContentTitle(selectedContactName)
          .setSmallIcon(R.drawable.icon_notification)
          .setOngoing(true)
          .setPriority(0);

        Intent notificationIntent = new Intent(app, LiveAudioActivity.class);
        // Tapping opens LiveAudioActivity; FLAG_IMMUTABLE is required for pending intents on
        // recent Android versions.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        builder.setContentIntent(PendingIntent.getActivity(app, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE));

        // Every active state sets onlyAlertOnce so repeated updates do not alert again. IDLE with
        // NO_ERROR shows not connected; IDLE with any other error shows connection failed at high
        // priority on ERROR_CHANNEL. Any state without a case gets empty text.
        switch (status) {
            case CONNECTED:
                msg = app.getString(R.string.status_connected);
                builder.setOnlyAlertOnce(true);
                break;
            case CONNECTING:
            case USER_DIALING:
                msg = app.getString(R.string.status_connecting);
                builder.setOnlyAlertOnce(true);
                break;
            case USER_DISCONNECTING:
            case DISCONNECTING:
                msg = app.getString(R.string.disconnect_message);
                builder.setOnlyAlertOnce(true);
                break;
            case RECONNECTING:
                msg = app.getString(R.string.status_reconnecting);
                builder.setOnlyAlertOnce(true);
                break;
            case IDLE:
                if (error == CallConnectionManager.ConnectionError.NO_ERROR) {
                    msg = app.getString(R.string.status_not_connected);
                } else {
                    msg = app.getString(R.string.status_connection_failed);
                    builder.setPriority(1);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder.setChannelId("ERROR_CHANNEL");
                    }
                }
                break;
            default:
                msg = "";
                break;
        }
        builder.setContentText(msg);

        AppLog.debug("Connection status notification to display: %s", msg);

        return builder.build();
    }

    /**
     * locationUpdate only chooses the title text; without a current activity the notification has
     * no tap action.
     */
    public Notification buildRecordingNotification(boolean locationUpdate) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, "RECORDING_CHANNEL");

        AppCompatActivity currentActivity = Application.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            Intent notificationIntent = new Intent(app, currentActivity.getClass());
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            builder.setContentIntent(PendingIntent.getActivity(app, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE));
        }

        CharSequence msg;
        msg = app.getText(locationUpdate ? R.string.notification_recording_location_update : R.string.notification_recording);

        builder.setContentTitle(msg)
          .setOngoing(true)
          .setOnlyAlertOnce(true)
          .setSmallIcon(R.drawable.ic_stat_notify);

        return builder.build();
    }

    /**
     * Always posts under id 300, so each call replaces the last upload notification: (true, x)
     * shows an ongoing upload whatever uploaded is, then (false, true) swaps it for the done
     * message and (false, false) for the failure message.
     */
    public void showUploadNotification(boolean currentlyUploading, boolean uploaded) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            AppLog.warn("NotificationManager was null, not sending any notification");
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, app.getString(R.string.information_channel_id));

        // Auto-cancel removes the notification when it is tapped.
        builder.setAutoCancel(true)
          .setWhen(System.currentTimeMillis());

        if (currentlyUploading) {
            builder.setContentTitle(app.getString(R.string.uploading_logs_to_tormemex))
              .setSmallIcon(android.R.drawable.stat_sys_upload)
              .setOngoing(true);
        } else {
            if (uploaded) {
                builder.setContentTitle(app.getString(R.string.logs_uploaded_to_tormemex))
                  .setSmallIcon(android.R.drawable.stat_sys_upload_done);
            } else {
                builder.setContentTitle(app.getString(R.string.logs_upload_failed))
                  .setSmallIcon(android.R.drawable.stat_sys_warning);
            }
        }

        manager.notify(300, builder.build());

    }

    /**
     * With lowStorage true it shows an ongoing storage warning that alerts once; otherwise it
     * shows the recorder's status message, used as a string resource id, or R.string.error when
     * that is null, and it can be swiped away and alerts on each post.
     */
    private Notification buildErrorNotification(boolean lowStorage) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, "ERROR_CHANNEL");

        AppCompatActivity currentActivity = Application.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            Intent notificationIntent = new Intent(app, currentActivity.getClass());
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            builder.setContentIntent(PendingIntent.getActivity(app, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE));
        }

        CharSequence msg;

        // Both variants share the recording title and differ only in text and flags.
        builder.setContentTitle(app.getText(R.string.notification_recording))
          .setSmallIcon(R.drawable.ic_stat_notify);

        if (lowStorage) {
            AppLog.debug("Creating low storage notification");
            msg = app.getText(R.string.storage_memory_low);
            builder.setContentText(msg)
              .setOngoing(true)
              .setOnlyAlertOnce(true);
        } else {
            msg = app.getText(recorder.getStatusMessage() == null ? R.string.error : recorder.getStatusMessage());
            AppLog.debug("Creating error notification. %s", msg);
            builder.setContentText(msg)
              .setOngoing(false)
              .setOnlyAlertOnce(false);
        }

        return builder.build();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The manager is fetched again on each event rather than kept in a field.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm == null) {
            AppLog.warn("NotificationManager was null, not sending any notification");
            return;
        }

        // Recording is checked first, so a status message set while recording is not shown; once
        // recording stops, a message replaces id 100 with an error notification, and with no
        // message id 100 is cancelled.
        if ("recStatus".equals(evt.getPropertyName())) {
            if (recorder.isRecording()) {
                AppLog.debug("Creating recording notification");
                nm.notify(100, buildRecordingNotification(false));
            } else if (recorder.getStatusMessage() != null) {
                nm.notify(100, buildErrorNotification(false));
            } else {
                nm.cancel(100);
            }

        } else if ("recNewFile".equals(evt.getPropertyName())) {

            // A new file while recording posts the low-storage notification on id 100, replacing
            // the recording notification; when not recording nothing happens.
            if (recorder.isRecording()) {
                nm.notify(100, buildErrorNotification(true));
            }
        }
    }
}
