/*
 * Presents a non-cancelable logon dialog that prefills the last stored user and password. It
 * passes the entered credentials to the service client and runs a login task, showing a spinner
 * until the task reports back through onTaskResult. The fields and the OK button are enabled only
 * while the network monitor reports a connection, and network events update them while the
 * fragment is resumed. On success, what happens to the stored credentials depends on the account
 * type, on config mode and on noSavedPassword, which the TextWatcher callbacks set when the fields
 * are edited. The host must be a TaskActivity, and showLogonFragment adds an instance only when
 * none exists under the "LogonFragment" tag.
 */
package com.tormemex.reportit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.config.IxdetixAccountType;
import app.config.GuiState;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import app.task.TaskActivity;
import app.task.TaskResultListener;
import app.task.Task;

import network.NetworkMonitor;

import app.databinding.CredentialsBaseBinding;

import app.context.AppContext;

import logging.AppLog;

import app.device.FileUtils;

public class LogonDialogFragment extends DialogFragment implements TextWatcher, TaskResultListener,
        PropertyChangeListener {

    /**
     * Does nothing when no fragment with the tag is found or it is not currently added.
     */
    public static void dismissLogonFragment(FragmentActivity act) {
        FragmentManager fm = act.getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("LogonFragment");

        if (f != null && f.isAdded())
            fm.beginTransaction().remove(f).commit();
    }

    private TaskActivity activity;

    private CredentialsBaseBinding binding;

    private Application app = Application.getInstance();

    GuiState credentials;

    AlertDialog dialog;

    ProgressDialog pd;

    /**
     * True when there was no cached user at creation or either field was edited afterwards. On
     * success it decides between asking whether to remember the password and storing the typed
     * credentials silently.
     */
    private boolean noSavedPassword = false;
    private NetworkMonitor networkMonitor = app.getNetworkMonitor();

   /**
    * Yes stores the typed user and password, and No clears both. The dialog is built from
    * getContext() before the caller dismisses this fragment, and its handlers read the binding
    * fields only when clicked.
    */
   private void showRememberPasswordDialog() {


        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.remember_password))
                .setMessage(getString(R.string.remember_password_dialog_message))

                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        credentials.setLastUser(binding.username.getText().toString());
                        credentials.setLastPassword(binding.password.getText().toString());
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        credentials.setLastUser("");
                        credentials.setLastPassword("");
                    }
                })
                .show();
    }

    public static void showLogonFragment(FragmentActivity act) {
        FragmentManager fm = act.getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("LogonFragment");

        // The tag lookup keeps repeated calls from stacking a second dialog.
        if (f == null) {
            LogonDialogFragment fragment = LogonDialogFragment.newInstance();
            fm.beginTransaction().remove(fragment).add(fragment, "LogonFragment").commit();
        }
    }

    private void submitLogon() {
        // The spinner stays until onTaskResult cancels it. onPause dismisses it, and onResume may
        // show a new one.
        showProgressDialog();

        LoginTask loginTask = new LoginTask();
        activity.addTask(loginTask);
        AppContext.executeCached(loginTask);
    }

    public static LogonDialogFragment newInstance() {

        Bundle args = new Bundle();

        LogonDialogFragment fragment = new LogonDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onTaskResult(Task task) {
        if( task instanceof LoginTask ) {
            LoginTask loginTask = (LoginTask) task;
            // Did it work?
            Integer error = loginTask.getResult();
            if( error != null ) {
                binding.errorDescription.setText(error);
                updateLoginButtonState();
                // A failed attempt clears the stored user, so the next dialog opens with an empty
                // user and noSavedPassword set to true.
                credentials.setLastUser("");
            }

            if( pd != null && isAdded() )
                pd.cancel();

            if( error == null ) {
                // Success, hide the dialog.
                boolean smartAccount = app.getAccountSettings() != null && app.getAccountSettings().isCanCachePassword();
                boolean isConfigMode = AppContext.getServiceClient().isConfigMode();
                boolean masterAccount = app.getAccountType().equals(IxdetixAccountType.MASTER_IXDETIX_ACCOUNT);


                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
                SharedPreferences.Editor editor = settings.edit();
                // The logon name of each successful login is saved under this key, whichever
                // branch follows.
                editor.putString("last_successful_logon", AppContext.getServiceClient().getLogonName());
                editor.apply();
                // Case order matters. For example, take a password-caching, non-master account
                // outside config mode. If its user was typed by hand, the user is asked whether to
                // remember the password. If the fields were prefilled and left untouched, the
                // typed values are stored without asking.
                if (smartAccount && noSavedPassword && !masterAccount && isAdded() && !isConfigMode)
                {

                    showRememberPasswordDialog();
                    dismiss();
                }
                else if(smartAccount && !noSavedPassword && !masterAccount && !isConfigMode)
                {
                    credentials.setLastUser(binding.username.getText().toString());
                    credentials.setLastPassword(binding.password.getText().toString());
                    if (isAdded())
                        dismiss();
                }
                else if(smartAccount && !masterAccount || isConfigMode)
                {
                    if (isAdded())
                        dismiss();
                }
                else
                {

                    credentials.setLastUser("");
                    if (isAdded())
                        dismiss();

                }


            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException when the host is not a TaskActivity, so every host
        // must implement it.
        activity = (TaskActivity) context;

        if (activity == null)
            AppLog.e("This fragment must be attached to a ServerTaskActivity");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The progress dialog is dismissed while paused. onResume shows a new one if a
        // LiveAudioActivity host still has a login task.
        if (pd != null && pd.isShowing())
            pd.dismiss();

        // Network listening is tied to the resumed state and paired with addListener in onResume.
        networkMonitor.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (binding.username.isFocused())
            binding.username.setSelection(0, binding.username.getText().length());

        networkMonitor.addListener(this);

        if (getActivity() != null){
            if (getActivity() instanceof LiveAudioActivity) {
                LiveAudioActivity liveAudioActivity = (LiveAudioActivity)getActivity();
                if (liveAudioActivity.hasLoginTask()) {
                    AppLog.d("[VIP] Showing login progress");
                    showProgressDialog();
                }
            }
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Hosts that implement LogonDismissListener are notified on each dismissal.
        if (getActivity() instanceof LogonDismissListener) {
            ((LogonDismissListener) getActivity()).onLogonDismissed();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("networkConnectivityChanged".equals(evt.getPropertyName()) ||
                "networkTypeUpdate".equals(evt.getPropertyName())) {
            // Update the enabled state of the login button.
            updateLoginButtonState();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The content view is passed only as the parent for layout parameters. attachToRoot is
        // false, so the dialog takes ownership of the inflated view.
        ViewGroup group = activity.findViewById(android.R.id.content);
        binding = DataBindingUtil.inflate(activity.getLayoutInflater(), R.layout.logon_dialog, group,
                false);

        credentials = app.getCredentialsStore();

        // The positive button gets a null listener here and its real handler in onShow, because a
        // builder listener makes AlertDialog close on click even when the logon then fails.
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.logon_dialog_title))
                .setView(binding.getRoot())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissAllowingStateLoss();
                    }
                })
                .create();
        // Together with setCancelable(false), this leaves Cancel and a successful login as the
        // ways the dialog closes itself.
        dialog.setCanceledOnTouchOutside(false);
        binding.username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Pressing Done on the username keyboard acts like tapping OK. Returning false
                    // lets the editor's default action handling continue.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }

                return false;
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Dialog buttons exist only once the dialog is shown, so the earlier call in
                // onCreateDialog could not enable or disable this one.
                updateLoginButtonState();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The password is written to the credentials store before the attempt is
                        // made, and a failure later clears only the stored user.
                        credentials.setLastPassword(binding.password.getText().toString());

                        String password = binding.password.getText().toString();
                        String username = binding.username.getText().toString();
                        AppContext.getServiceClient().setCredentials(username, password);

                        submitLogon();
                    }
                });
            }
        });

        updateLoginButtonState();

        // Watchers are removed before the prefill and added back afterwards, so filling from the
        // store does not set noSavedPassword.
        binding.password.removeTextChangedListener(this);
        binding.username.removeTextChangedListener(this);

        final String cachedPwd = credentials.getLastPassword();
        final String cachedUsr = credentials.getLastUser();

        binding.password.setText(cachedPwd);
        // A stored user counts as saved credentials. With no stored user, noSavedPassword starts
        // true even if a password was stored.
        if (cachedUsr !=null && cachedUsr.length() >0) {
            noSavedPassword = false;
            binding.username.setText(cachedUsr);

        }
        else {
            noSavedPassword = true;
            binding.username.setText("");
        }


        // Focus goes to the username when a password was prefilled, otherwise to the password,
        // with the cursor at the end of the text.
        if (binding.password.getText().length() > 0) {
            binding.username.requestFocus();
            binding.username.setSelection(binding.username.getText().length());
        } else {
            binding.password.requestFocus();
            binding.password.setSelection(binding.password.getText().length());
        }

        binding.password.addTextChangedListener(this);
        binding.username.addTextChangedListener(this);

        FileUtils.showSoftInput(dialog);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Excludes the credentials view and all its children from the system autofill service
            // on API 26 and later.
            binding.getRoot().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        return dialog;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Any edit to either field, including a deletion, marks the credentials as typed by hand
        // for onTaskResult.
        noSavedPassword = true;
    }

    private void showProgressDialog() {
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setTitle(getString(R.string.authenticating));
        pd.show();
    }

    private void updateLoginButtonState() {
        if (!isAdded())
            return;

        boolean online = networkMonitor.isNetworkAvailable();

        // While offline, the airplane warning replaces any shown error. Once online, the text is
        // cleared only if it is part of that warning, so a login error survives reconnection, and
        // empty text counts as contained and stays empty.
        if (!online)
            binding.errorDescription.setText(getString(R.string.airplane_mode_warning));

        if (online && getString(R.string.airplane_mode_warning).contains(binding.errorDescription.getText()))
            binding.errorDescription.setText("");

        binding.password.setEnabled(online);
        binding.username.setEnabled(online);

        // getButton needs a dialog that has been shown. Before that only the fields are toggled,
        // and onShow repeats this call.
        if (dialog.isShowing())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(online);

        binding.errorDescription.setVisibility(binding.errorDescription.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    public interface LogonDismissListener {
        void onLogonDismissed();
    }
}
