/*
 * Shows the system splash screen while reading any VIEW intent that launched the app, then hands
 * over to LiveAudioActivity. onCreate may store credentials from a URI with three path segments or
 * switch the server type from a URI with one segment. onResume starts background version-check and
 * file-import tasks and, one second later, finishes this activity and opens LiveAudioActivity.
 */
package com.tormemex.reportit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.tormemex.jni.TormemexCodecAPI;

import app.context.AppContext;

import app.recording.CheckAppVersion;
import app.recording.ImportNewFiles;

import app.ixdetix.service.HubUrls;
import app.ixdetix.service.ServerType;

import logging.AppLog;

@SuppressLint("CustomSplashScreen")
public class SplashScreenActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.info("Creating splash screen");

        // installSplashScreen is called before super.onCreate, as the splash screen library
        // expects.
        final var splashScreen = SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);

        // The condition is always true, so the splash stays up until this activity finishes.
        splashScreen.setKeepOnScreenCondition(SplashScreenActivity::alwaysTrue);

        final var intent = getIntent();

        if (intent == null || intent.getAction() == null) {
            return;
        }

        AppLog.info("Received intent to create SplashScreenActivity %s", intent.getAction());

        if ("android.intent.action.VIEW".equals(intent.getAction())) {
            final var uri = intent.getData();

            if (uri == null) {
                return;
            }

            final var pathSegments = uri.getPathSegments();

            AppLog.info("Processing URI intent %s://%s", uri.getScheme(), uri.getHost());

            final var appScheme = uri.getScheme();
            final var pathSegmentCount = pathSegments.size();

            // Both schemes need exactly three path segments. For example, segments L, u, p give
            // user u and password p. This is used only when the service client holds no
            // credentials yet.
            if (("reportitee".equals(appScheme) && pathSegmentCount == 3)
                || ("https".equals(appScheme) && pathSegmentCount == 3)) {
                if (!AppContext.getServiceClient().hasCredentials()) {
                    if ("L".equals(pathSegments.get(0))) {
                        final var username = pathSegments.get(1);
                        final var password = pathSegments.get(2);
                        AppContext.getServiceClient().setCredentials(username, password);
                        // The logon dialog offers, and its OK sends, the remembered user and password.
                        Application.getInstance().getCredentialsStore().setLastUser(username);
                        Application.getInstance().getCredentialsStore().setLastPassword(password);
                    }
                }
            } else if ("tiephonee".equals(appScheme) && pathSegmentCount == 1) {
                final var appAction = pathSegments.get(0);

                if (appAction.indexOf("mode;appScheme=") == 0) {
                    // 15 is the length of the prefix "mode;appScheme=", so "mode;appScheme=X"
                    // leaves "X". An empty remainder falls back to the server_type string
                    // resource.
                    String serverTypeName = appAction.substring(15);
                    serverTypeName = "".equals(serverTypeName)
                        ? AppContext.getStringResource(R.string.server_type)
                        : serverTypeName;

                    final var serverType = ServerType.fromName(serverTypeName);
                    AppLog.debug("Changing server type to %s", serverType.name());
                    HubUrls.setServerType(serverType);
                    // Runs after setServerType, so the restarted codec session starts with the new
                    // server type already in place.
                    Application.getInstance().restartCodecSession();
                }
            }
        }
    }

    private static boolean alwaysTrue() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        final var app = Application.getInstance();
        app.setCurrentActivity(this);
        // The volume keys on this screen adjust the stream type that the codec API reports.
        setVolumeControlStream(TormemexCodecAPI.getApi().getVolumeStreamType());

        AppContext.executeCached(new CheckAppVersion());
        AppContext.executeCached(new ImportNewFiles());

        final var mainLooper = Looper.getMainLooper();
        // Each onResume posts its own one-second delayed hand-over, while the version check and
        // import run on the cached executor.
        new Handler(mainLooper).postDelayed(() -> openLiveAudioActivity(), 1000);
    }

    private void openLiveAudioActivity() {
        // The splash finishes before starting LiveAudioActivity, so it is not left on the back
        // stack.
        finish();
        final var app = Application.getInstance();
        var intent = new Intent(app, LiveAudioActivity.class);
        startActivity(intent);
    }
}
