/*
 * Runs the local codec engine inside an Android service, driven by the action string on each start
 * intent. ACTION_START_FOREGROUND shows the connection notification, subscribes to
 * "cxnStateUpdate" on the call manager and initializes the engine. ACTION_RESTART releases and
 * then re-initializes it. stopAudioService and onDestroy both release the engine and detach the
 * listener. The static flag Application.canPromoteToForeground, shared with other code, decides
 * whether ACTION_START asks the codec API to promote the service; the foreground and stop actions
 * set it to true.
 */
package com.tormemex.reportit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.tormemex.jni.TormemexCodecAPI;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import logging.AppLog;

public class AudioService extends Service {
    /**
     * Held in a field so the same listener object is passed to addListener and removeListener; a
     * new lambda at each call would be a different object.
     */
    private final PropertyChangeListener cxnStateListener = event -> showServiceNotification(event);

    private void stopAudioService() {
        AppLog.debug("Stopping foreground service.");
        stopForeground(true);    // true will remove notification
        stopSelf();

        // Local engines are done here.
        TormemexCodecAPI.getApi().release();
        // Detaching here stops further connection events from re-posting the notification after
        // the service has stopped.
        Application.getInstance().getCallManager().removeListener("cxnStateUpdate", cxnStateListener);
    }

    private static void showServiceNotification(PropertyChangeEvent event) {
        Application app = Application.getInstance();
        Notification notification = app.getNotificationHelper().buildConnectionNotification();
        // The system service is looked up through the application context, so this static method
        // needs no service instance.
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            AppLog.warn("NotificationManager was null, not sending notification");
        } else {
            // Id 200 is the one passed to startForeground, so this replaces the foreground
            // notification instead of adding a second one.
            notificationManager.notify(200, notification);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is controlled only through start
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug("onDestroy AudioService.");
        TormemexCodecAPI.getApi().release();
        Application.getInstance().getCallManager().removeListener("cxnStateUpdate", cxnStateListener);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {

        if (intent != null && intent.getAction() != null){
            switch ( intent.getAction() ) {
                case "ACTION_START_FOREGROUND":
                    try {
                        AppLog.debug("Bringing AudioService to foreground.");

                        startForeground(200, Application.getInstance().getNotificationHelper().buildConnectionNotification());
                        AppLog.debug("AudioService in foreground.");

                        // Removing before adding keeps a repeated ACTION_START_FOREGROUND from
                        // registering the same listener twice.
                        Application.getInstance().getCallManager().removeListener("cxnStateUpdate", cxnStateListener);
                        Application.getInstance().getCallManager().addListener("cxnStateUpdate", cxnStateListener);

                        AppLog.debug("Starting audio graph from service");

                        TormemexCodecAPI.getApi().initialize();
                    } catch (Exception e) {
                        AppLog.exception(e,"Failed to start audio service.");
                        // On failure the service is stopped, but the flag below is still set to
                        // true.
                        stopAudioService();
                    }
                    Application.canPromoteToForeground = true;
                    break;
                case "ACTION_START":
                    AppLog.debug("AudioService started.");
                    // Short-circuit order: promoteServiceToForeground is called only when the flag
                    // is true, and a false result from it stops the service.
                    if (Application.canPromoteToForeground && !TormemexCodecAPI.getApi().promoteServiceToForeground()) {
                        stopAudioService();
                    }
                    break;
                case "ACTION_STOP":
                    stopAudioService();
                    Application.canPromoteToForeground = true;
                    break;
                case "ACTION_RESTART":
                    AppLog.debug("Restarting audio.");
                    // Release comes first so initialize starts from a torn-down engine.
                    TormemexCodecAPI.getApi().release();
                    TormemexCodecAPI.getApi().initialize();
                    break;
            }
        }
        // Unknown actions and null intents fall through to the base class's return value.
        return super.onStartCommand(intent, flags, startId);
    }

}
