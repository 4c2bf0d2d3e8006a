/*
 * Keeps the server's record of this install current. It compares the installed version code with
 * the build the service reports, and if they differ or either one is unknown, it pushes fresh
 * application info and fetches the record again. It then re-registers when no record exists or
 * when the record's device info no longer matches this device.
 */
package app.recording;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.config.AppInfo;
import app.config.DeviceInfo;
import app.context.AppContext;
import logging.AppLog;
import app.ixdetix.service.IxdeTixServiceClient;
import app.task.BackgroundTask;

import com.tormemex.reportit.Application;

public class CheckAppVersion extends BackgroundTask<Void> {

    @Override
    public void doInBackground() {
        IxdeTixServiceClient client = AppContext.getServiceClient();
        Application app = Application.getInstance();
        String packageName = app.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = app.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.warn("Unable to find packageInfo for %s", packageName);
        }
        AppInfo appInfo = client.fetchApplication(app);

        boolean updateReg = false;
        if (appInfo != null && packageInfo != null) {
            if (!String.valueOf(packageInfo.versionCode).equals(appInfo.getBuild())) {
                updateReg = true;
            }
        } else {
            updateReg = true;
        }
        if (updateReg) {
            client.updateApplicationInfo(app);
            // Fetched again so the device check below works on the record just updated; the result
            // may still be null.
            appInfo = client.fetchApplication(app);
        }

        if((appInfo == null || !new DeviceInfo(app).equals(appInfo.getDevice()))) {
            client.updateRegistration(app);
        }
    }
}
