/*
 * Logs in to the service client in a background task, trying up to three times. Each attempt
 * clears the selected contact and the FTP and account settings before calling login. A success
 * reads the enabled features to set the TTS_SIP flag. result ends as null on success or holds a
 * string resource id for the error, and notifyFinished uses that to mark a successful task silent.
 */
package com.tormemex.reportit;

import com.tormemex.reportit.webservice.UnknownCredentialsException;
import com.tormemex.reportit.webservice.WebServiceUnavailableException;

import app.context.AppContext;

import app.task.BackgroundTask;

import logging.AppLog;

public class LoginTask extends BackgroundTask<Integer> {
    LoginTask() {
        // Turns off the base task's dialog for this login.
        showDialog = false;
    }

    @Override
    public void doInBackground() {
        final var application = Application.getInstance();

        for (int i = 1; i <= 3; i++) {
            try {
                AppLog.info("Logging in to server %s", AppContext.getServiceClient().getServerUrl());
                application.setSelectedContact(null);
                application.setFtpSettings(null);
                application.setAccountSettings(null);
                AppContext.getServiceClient().login(Application.getInstance(), Application.getInstance(), Application.getInstance());

                // Check if the TTS with SIP integration feature is enabled
                final var ttsSipIntegrationEnabled = AppContext.getServiceClient().getEnabledFeatures().contains("TTS_SIP");
                AppContext.getServiceClient().setTtsSipEnabled(ttsSipIntegrationEnabled);

                result = null;
                return;
            } catch (UnknownCredentialsException e) {
                AppLog.error(e, "Invalid Credentials");
                // Bad credentials are not retried and end the task with the
                // incorrect-username-or-password message.
                result = R.string.incorrect_username_or_password;
                return;
            } catch (WebServiceUnavailableException e) {
                    if (e.getMessageResId() != R.string.unknown_server_error) {
                        AppLog.failure(e, "Error contacting TieServer: %s", application.getString(e.getMessageResId()));
                        // A specific server message is recorded, but the loop goes on. A later
                        // successful attempt therefore sets result back to null.
                        result = e.getMessageResId();
                    } else {
                        AppLog.failure(e, "WebServiceUnavailableException contacting TieServer");
                        // Generic failures set unknown_server_error only on the third attempt, and
                        // earlier ones keep any message already stored. For example, a specific
                        // message on attempt 1 followed by generic failures on attempts 2 and 3
                        // ends with unknown_server_error.
                        if (i == 3) result = R.string.unknown_server_error;
                    }
            } catch (Exception e) {
                if (e instanceof NoSuchMethodException) {
                    AppLog.critical(e, "R8 obfuscation failed?");
                }

                AppLog.failure(e, "Exception while contacting TieServer");
                if (i == 3) result = R.string.unknown_server_error;
            }
        }

        // Guarantees a non-null error id whenever the loop runs out without a successful return.
        if (result == null) {
            result = R.string.unknown_server_error;
        }
    }

    @Override
    public void notifyFinished() {
        silent = (result == null);
        super.notifyFinished();
    }
}
