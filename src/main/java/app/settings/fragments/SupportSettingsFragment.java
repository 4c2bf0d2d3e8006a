/*
 * Runs the support menu. Link entries open a URL string resource in a viewing activity, and other
 * entries send logs, open the log viewer through SettingsActivity, or show an About dialog.
 * Unknown keys fall through to the base class.
 */
package app.settings.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.Preference;

import com.tormemex.reportit.Application;
import com.tormemex.reportit.R;
import com.tormemex.reportit.settings.SettingsActivity;

import logging.AppLog;
import app.preference.BasePreferenceFragment;
import app.support.LogSender;

public class SupportSettingsFragment extends BasePreferenceFragment {
    public static SupportSettingsFragment newInstance() {
        Bundle args = new Bundle();
        SupportSettingsFragment fragment = new SupportSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the About text from the package's version name and version code.
     */
    private void showAboutDialog() {
        PackageInfo info;
        String version;

        try {
            Application application = Application.getInstance();
            String packageName = application.getPackageName();
            info = application.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged and leaves both version parts as empty strings instead
            // of failing the dialog.
            info = null;
            AppLog.warn("Unable to find package info");
        }

        String versionName = (null == info) ? "" : info.versionName;
        String versionCode = (null == info) ? "" : String.valueOf(info.versionCode);
        // Both parts are formatted into the version message in name-then-code order.
        version = getString(R.string.version_message_enterprise, versionName, versionCode);

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name_long)
                .setNeutralButton(getString(R.string.dismiss), null)
                .setMessage(version)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // getActivity is null when the fragment is detached, so the title is only set while
        // attached.
        SettingsActivity settingsActivity = (SettingsActivity) getActivity();

        if (null != settingsActivity) {
            getActivity().setTitle(R.string.support);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(@NonNull Preference preference) {
        String key = preference.getKey();

        // Each of the four link entries starts an ACTION_VIEW intent with the same request code 3
        // and consumes the click.
        if ("support".equals(key)) {
            //noinspection deprecation
            startActivityForResult(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.support_url))),
                    3);
            return true;
        } else if ("userManual".equals(key)) {
            //noinspection deprecation
            startActivityForResult(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.manual_url))),
                    3);
            return true;
        } else if ("tormemexWebsite".equals(key)) {
            //noinspection deprecation
            startActivityForResult(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.tormemex_url))),
                    3);
            return true;
        } else if ("supportPrivacyPolicy".equals(key)) {
            //noinspection deprecation
            startActivityForResult(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))),
                    3);
            return true;
        } else if ("sendLogs".equals(key)) {
            // Logs are sent with the current activity as context.
            LogSender logSender = new LogSender(getActivity());
            logSender.send();
            return true;
        } else if ("viewLogs".equals(key)) {
            SettingsActivity settingsActivity = (SettingsActivity) getActivity();

            // Opening the log viewer is skipped when no activity is attached, but the click is
            // still reported as handled.
            if (null != settingsActivity) {
                settingsActivity.showViewLogs();
            }

            return true;
        } else if ("about".equals(key)) {
            showAboutDialog();
            return true;
        }

        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_support_menu, rootKey);
    }
}
