/*
 * Runs a password change against the web service off the UI thread, recording true when the call
 * returns normally and false when it throws WebServiceException, which is logged.
 */
package app.settings.fragments;

import com.tormemex.reportit.webservice.WebServiceException;

import app.context.AppContext;
import logging.AppLog;
import app.task.BackgroundTask;

public class ChangePasswordTask extends BackgroundTask<Boolean> {
    private final String currentPassword;
    private final String newPassword;

    public ChangePasswordTask(String currentPassword, String newPassword) {
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }

    @Override
    public void doInBackground() {
        try {
            AppContext.getServiceClient().changePassword(currentPassword, newPassword);
            // True is recorded only when changePassword returns without throwing. Exception types
            // other than WebServiceException are not caught here.
            result = true;
        } catch (WebServiceException e) {
            AppLog.error(e, "Failed to change user password");
            result = false;
        }
    }

    @Override
    public void notifyFinished() {
        // silent mirrors the result, so a success finishes with silent set and a failure without
        // it. How the base class uses that flag is decided in notifyFinished.
        silent = result;
        super.notifyFinished();
    }
}
