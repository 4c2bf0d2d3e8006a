/*
 * Shows the live audio call screen and keeps it in step with the call, network, login, recording
 * and gain state held elsewhere in the app. onResume creates a main-thread Handler, refreshes
 * every control, starts a 20 ms timer that samples codec audio levels for the meters, starts a DNS
 * lookup of the selected codec address, and registers the fragment as a listener on the app, login
 * manager, network monitor, connection manager, recording manager and call settings; onPause
 * undoes all of this and clears the handler. Events may come from any thread, so propertyChange
 * reads the handler once and posts updateControls, which must finish with updateCallControls.
 * Buttons call into the connection and recording managers, and settings changes come back as
 * events that trigger a refresh.
 */
package com.tormemex.reportit;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tormemex.jni.TormemexCodecAPI;
import com.tormemex.reportit.recording.RecordingManager;

import app.connection.CallConnectionManager;
import app.connection.ContactSelectDialog;
import app.config.GpioButton;
import app.config.IxdeTixContact;
import app.config.RecordingState;
import security.PermissionCodes;
import app.context.AppContext;
import app.databinding.MultiChannelBinding;
import app.device.NetworkUtils;
import logging.AppLog;
import network.NetworkMonitor;
import permissions.PermissionUtils;
import playback.StreamController;
import sip.config.SipContact;
import app.task.BackgroundTask;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LiveAudioFragment extends Fragment implements PropertyChangeListener {
    /**
     * Created in onResume and set to null in onPause. Code off the main thread copies it to a
     * local first, so a null value means the fragment is paused and the post is skipped.
     */
    private Handler handler;
    /**
     * Set in onCreateView; every update method dereferences it, so none may run before the view is
     * created.
     */
    private MultiChannelBinding binding;
    /**
     * Collaborators are fetched once when the fragment is constructed, so the fragment keeps the
     * instances that exist at that moment.
     */
    private final Application app = Application.getInstance();
    private final TormemexCodecAPI codecApi = TormemexCodecAPI.getApi();
    private final RecordingManager recordingManager = app.getRecordingManager();
    private final NetworkMonitor networkMonitor = app.getNetworkMonitor();
    private final CallConnectionManager connectionManager = app.getCallManager();
    /**
     * Non-null only between startPpmTimer and stopPpmTimer; each start cancels the previous timer
     * first, so at most one metering timer runs for this fragment.
     */
    private Timer ppmTimer;
    /**
     * Result of the most recent host lookup for the selected codec address. It starts true, is
     * reset to true when the selected contact changes, and while false it disables connecting and
     * shows the invalid-codec status.
     */
    private boolean codecValid = true;
    /**
     * The last lookup started; only its result sets codecValid, so an earlier one that finishes
     * late does not.
     */
    private volatile HostLookupTask hostLookup;

    /**
     * One reusable Runnable for full refreshes; each post queues another full pass, so several
     * events in a row produce several refreshes.
     */
    private final Runnable updateControlsRunnable = this::updateControls;

    /**
     * Posted for recording status events, so only the record LED and label are redrawn rather than
     * every control.
     */
    private final Runnable recordingUpdateRunnable = () -> {
        // Update those things that change when call recording status changes
        updateRecordButton();
    };

    /**
     * The same instance is attached to the mute button and its label, so a tap on either flips the
     * mute once.
     */
    private final View.OnClickListener inputMuteClickListener = view -> {
        toggleInputMute(view);
    };

    private final View.OnClickListener returnMuteClickListener = view -> {
        toggleReturnMute(view);
    };

    /**
     * A touch listener rather than a click listener, so the relay can be driven separately on
     * press and on release; it is shared by the input GPIO button and its label.
     */
    private final View.OnTouchListener gpio0TouchListener = (view, event) -> {
        return onGpio0Touch(view, event);
    };

    private final View.OnTouchListener gpio1TouchListener = (view, event) -> {
        return onGpio1Touch(view, event);
    };

    /**
     * Without the audio permission a click requests it instead of connecting; updateCallControls
     * keeps the button enabled in that state for this reason.
     */
    private void toggleConnection() {
        if (!PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            PermissionUtils.requestPermissions(getActivity(), 0, PermissionCodes.AUDIO);
            return;
        }

        // The action is chosen from the label text, which updateCallControls sets from isBusy:
        // text equal to the connect string connects, and any other text, including the permission
        // prompt, disconnects and stops recording.
        if (binding.connectDisconnectButtonLabel.getText().equals(getString(R.string.connect)))
            connectionManager.connect();
        else {
            // A user disconnect passes true to requestStop, whereas the stream-error path passes
            // false.
            connectionManager.userDisconnect();
            recordingManager.requestStop(true);
        }
    }

    /**
     * The audio channel has disconnected.  If recording, stop it and inform the app that there is
     * a problem.
     */
    private void handleStreamError() {
        if(!PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            AppLog.warn("Permissions missing for handleStreamError(), exiting method.");
            return;
        }

        // While reconnecting the error is treated as passing, so recording keeps running.
        if(connectionManager.isReconnecting())
            return;

        // Only a running recording is stopped and reported; with no recording nothing happens here
        // and the status text shows the error.
        if(recordingManager.isRecording()) {
            recordingManager.requestStop(false);
            StreamController.getInstance().notifyStreamError();
        }
    }

    private void toggleInputMute(View view) {
        // We may be sometimes getting button presses before everything is set up
        if(getContext()==null)
            return;

        // The button graphic is not changed here; it is redrawn by updateInputControls on the next
        // refresh.
        boolean inputMuted = app.getCallSettings().isSendMuted();

        app.getCallSettings().setSendMute(!inputMuted);
    }

    private void toggleReturnMute(View view) {
        // We may be sometimes getting button presses before everything is set up
        if(getContext()==null)
            return;

        boolean returnMuted = app.getCallSettings ().isReceiveMuted();

        app.getCallSettings ().setReceiveMute(!returnMuted);
    }

    /**
     * Drives the relay of the first relay configuration. A non-latched relay is momentary: high on
     * press, low on release. A latched relay is inverted on each press from its current output and
     * left alone on release; for example, a latched relay that reads high goes low on one press
     * and high again on the next. It always returns true, consuming the whole gesture.
     */
    private boolean onGpio0Touch(View view, MotionEvent event) {
        // We may be sometimes getting button presses before everything is set up
        if(getContext()==null)
            return true;

        // With no account settings the touch is consumed and no relay is driven.
        if(Application.getInstance().getAccountSettings() == null)
            return true;

        // Index 0 is the entry updateGpioControls uses for the input-side GPIO button.
        GpioButton gpio = Application.getInstance().getAccountSettings().getRelayConfigurations().get(0);
        int relay = gpio.getRelayGpio ();


        if(event.getAction() == MotionEvent.ACTION_DOWN) {

            if(!gpio.isLatched()) {
                // Activate button
                connectionManager.setGpo (relay, true);
            } else {
                boolean isOn = connectionManager.isGpoOutputHigh (relay);
                connectionManager.setGpo (relay, !isOn);
            }


            // The pressed state is set by hand because the event is consumed and the view's
            // default press handling never runs.
            view.setPressed(true);
        } else if(event.getAction() == MotionEvent.ACTION_UP) {

            if(!gpio.isLatched()) {
                // Deactivate button
                connectionManager.setGpo (relay, false);
            }

            // performClick on release keeps click and accessibility events firing for a view whose
            // touches are consumed.
            view.performClick();
            view.setPressed(false);
        }

        return true;
    }

    /**
     * Same press and release rules as onGpio0Touch, applied to the second relay configuration and
     * the return-side button.
     */
    private boolean onGpio1Touch(View view, MotionEvent event) {
        // We may be sometimes getting button presses before everything is set up
        if(getContext()==null) {
            return true;
        }

        if(Application.getInstance().getAccountSettings() == null) {
            return true;
        }

        // Index 1 matches the entry updateGpioControls uses for the return-side GPIO button.
        GpioButton gpio = Application.getInstance().getAccountSettings().getRelayConfigurations().get(1);
        int relay = gpio.getRelayGpio();

        if(event.getAction() == MotionEvent.ACTION_DOWN) {

            if(!gpio.isLatched()) {
                // Activate button
                connectionManager.setGpo(relay, true);
            } else {
                boolean isOn = connectionManager.isGpoOutputHigh(relay);
                connectionManager.setGpo(relay, !isOn);
            }


            view.setPressed(true);
        } else if(event.getAction() == MotionEvent.ACTION_UP) {

            if(!gpio.isLatched()) {
                // Deactivate button
                connectionManager.setGpo(relay, false);
            }

            view.performClick();
            view.setPressed(false);
        }

        return true;
    }

    private void showContactSelection(View view) {
        if (getParentFragmentManager() != null) {
            ContactSelectDialog dialog = ContactSelectDialog.newInstance();

            // The dialog is shown from the parent fragment manager under a fixed tag.
            dialog.show(getParentFragmentManager(), "ContactSelectionDialog");
        }
    }

    /**
     * Toggles recording only when the audio permission is held, the credentials store is unlocked,
     * a call is connected, account settings exist and the recording mode allows manual control.
     */
    private void toggleRecording() {
        if(!PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            AppLog.warn("Permission missing in recordingLedClicked(), exiting method.");
            return;
        }

        if(app.getCredentialsStore().isLocked())
            return;

        if (!connectionManager.isConnected())
            return;

        if(Application.getInstance().getAccountSettings() == null)
            return;

        // Only the two optional recording modes allow manual toggling; under any other mode an LED
        // click has no effect.
        if(Application.getInstance().getAccountSettings().getCxnRecording() == RecordingState.CXN_RECORDING_OPTIONALLY_STARTED || Application.getInstance().getAccountSettings().getCxnRecording() == RecordingState.CXN_RECORDING_OPTIONALLY_STOPPED) {
            if(recordingManager.isRecording())
                recordingManager.requestStop(false);
            else
                recordingManager.requestStart();
        }
    }

    /**
     * Syncs the input slider and meter with call settings; the meter is drawn muted when either
     * the gain is 0 or sending is muted, so a gain of 0 with mute off still shows muted.
     */
    private void updateInputControls() {
        // Update the call input controls
        int inputGain = app.getCallSettings().getMicMixValue();

        // If the value differs from the slider's position, Android calls onProgressChanged with
        // fromUser false, and that listener writes the same value back through setSendGainPercent.
        binding.inputGainSlider.setProgress(inputGain);
        binding.inputPPM.setMuted ((inputGain == 0) || (app.getCallSettings().isSendMuted()));
        binding.inputPPM.invalidate();


        // Hidden only when account settings exist and forbid input mute; with no account settings
        // the button and label stay visible.
        binding.inputMuteButton.setVisibility((app.getAccountSettings() != null) && (!app.getAccountSettings().isAllowInputMute()) ? GONE : VISIBLE);
        binding.inputMuteLabel.setVisibility((app.getAccountSettings() != null) && (!app.getAccountSettings().isAllowInputMute()) ? GONE : VISIBLE);
        binding.inputMuteButton.setImageDrawable(ContextCompat.getDrawable(app, app.getCallSettings().isSendMuted() ? R.drawable.ic_microphone_off : R.drawable.ic_microphone ));
        binding.inputMuteLabel.setText(app.getCallSettings().isSendMuted() ? R.string.unmute : R.string.mute);

        // A locked credentials store is treated as a guest session: controls stay visible but are
        // disabled and dimmed to 0.6 alpha.
        boolean guest = app.getCredentialsStore().isLocked();

        binding.inputMuteButton.setEnabled(!guest);
        binding.inputMuteLabel.setEnabled(!guest);
        binding.inputMuteButton.setAlpha(guest ? 0.6f : 1.0f);
        binding.inputMuteLabel.setAlpha(guest ? 0.6f : 1.0f);
    }

    /**
     * Mirrors updateInputControls for the return path, using the receive mute and return mix
     * value.
     */
    private void updateReturnControls() {
        // Update the call return controls
        int returnGain = app.getCallSettings().getReturnMixValue();

        binding.returnGainSlider.setProgress(  returnGain );
        binding.returnPPM.setMuted ((returnGain == 0) || (app.getCallSettings().isReceiveMuted()));
        binding.returnPPM.invalidate();

        // Hidden only when account settings exist and the return channel is off.
        binding.returnMuteButton.setVisibility((app.getAccountSettings() != null) && (!app.getAccountSettings().isReturnChannel()) ? GONE : VISIBLE);
        binding.returnMuteLabel.setVisibility((app.getAccountSettings() != null) && (!app.getAccountSettings().isReturnChannel()) ? GONE : VISIBLE);
        binding.returnMuteButton.setImageDrawable(ContextCompat.getDrawable(app, app.getCallSettings().isReceiveMuted() ? R.drawable.ic_volume_off : R.drawable.ic_volume_up ));
        binding.returnMuteLabel.setText(app.getCallSettings().isReceiveMuted() ? R.string.unmute : R.string.mute);

        boolean guest = app.getCredentialsStore().isLocked();

        binding.returnMuteButton.setEnabled(!guest);
        binding.returnMuteLabel.setEnabled(!guest);
        binding.returnMuteButton.setAlpha(guest ? 0.6f : 1.0f);
        binding.returnMuteLabel.setAlpha(guest ? 0.6f : 1.0f);
    }

    /**
     * Always stops the current timer, then starts a new one only if the audio permission is held;
     * propertyChange calls this again when the permission is granted. A fresh PpmUpdateTask is
     * made each time because a TimerTask cannot be scheduled twice.
     */
    private void startPpmTimer() {
        stopPpmTimer();

        if(PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            ppmTimer = new Timer();

            // Starts now and repeats every 20 ms, about 50 samples a second; at fixed rate, runs
            // delayed by a busy thread are executed back to back to catch up.
            ppmTimer.scheduleAtFixedRate(new PpmUpdateTask(), new Date(), 20);

        }
    }

    /**
     * cancel ends the timer thread and purge drops cancelled tasks from its queue; clearing the
     * field lets start and stop be called any number of times.
     */
    private void stopPpmTimer() {
        if (ppmTimer != null) {
            ppmTimer.purge();
            ppmTimer.cancel();
            ppmTimer = null;
        }
    }

    /**
     * Shows the codec name while the connection manager has one; otherwise the account name, with
     * an empty account name replaced by the select-codec prompt.
     */
    private void updateCodecLabel() {
        String codec = connectionManager.getCodecName();

        if (codec != null)
            binding.codecName.setText(codec);
        else {
            codec = app.getAccountName();
            binding.codecName.setText("".equals(codec) ? AppContext.getStringResource(R.string.select_codec) : codec);
        }
    }

    /**
     * Called last from updateControls because it sets visibility and enabled states that override
     * earlier steps.
     */
    private void updateCallControls() {
        // While a call is incoming the answer controls are shown instead of the
        // connect button
        boolean ringing = connectionManager.isRinging();

        // Exactly one set is visible: the connect button and label while not ringing, or the
        // accept and decline buttons with their messages while ringing.
        binding.connectDisconnectButton.setVisibility(ringing ? GONE : VISIBLE);
        binding.connectDisconnectButtonLabel.setVisibility(ringing ? GONE : VISIBLE);

        binding.acceptButton.setVisibility(ringing ? VISIBLE : GONE);
        binding.declineButton.setVisibility(ringing ? VISIBLE : GONE);
        binding.acceptButtonMessage.setVisibility(ringing ? VISIBLE : GONE);
        binding.declineButtonMessage.setVisibility(ringing ? VISIBLE : GONE);

        // Get current connection state
        boolean cxn = connectionManager.isBusy();

        // On a call - set connected icon
        binding.connectDisconnectButtonLabel.setText(getString(!PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO) ? R.string.permission_set_permission : (cxn ? R.string.disconnect : R.string.connect)));
        // The description follows the label: the permission prompt without the audio permission,
        // otherwise disconnect while busy and connect when idle; toggleConnection compares against
        // this label.
        binding.connectDisconnectButton.setContentDescription (getString(!PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO) ? R.string.permission_set_permission : cxn ? R.string.disconnect : R.string.connect));
        binding.connectDisconnectButton.setImageResource(cxn ? R.drawable.ic_call_end_white : R.drawable.ic_call_white);

        // A missing network is also shown first by updateStatusText.
        boolean validNetworks = networkMonitor.hasNetworks();
        // True when a restriction error exists; it blocks connecting.
        boolean hasNetworkRestriction = NetworkUtils.getNetworkError() != null;
        boolean loggedIn = AppContext.getLoginManager().isLoggedIn();
        // Either a selected contact info or a selected contact id counts as a target.
        boolean validTargetInfo = (app.getSelectedContactInfo() != null) || (app.getSelectedContactId() != null);

        // All five conditions must hold. For example, logged in with a target but a failed host
        // lookup gives false, so an idle non-guest user with the audio permission sees a disabled
        // button; once busy, isBusy keeps it enabled so the call can be ended.
        boolean enable = codecValid && validNetworks && !hasNetworkRestriction && loggedIn && validTargetInfo;
        boolean guest = app.getCredentialsStore().isLocked();

        // Without the audio permission the button stays enabled so the permission can be requested
        boolean phoneEnabled = (!PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO) || (!guest && (connectionManager.isBusy() || enable)));

        // Enable or disable the call controls accordingly
        binding.connectDisconnectButton.setEnabled(phoneEnabled);

        // Disabled takes priority, then busy; with no audio permission phoneEnabled is true and,
        // not being busy, the button gets the connect background.
        Drawable buttonDrawable = ContextCompat.getDrawable(app, !phoneEnabled ? R.drawable.disabled_button_background : cxn ? R.drawable.disconnect_button_background : R.drawable.connect_button_background);

        binding.connectDisconnectButton.setBackground(buttonDrawable);
    }

    /**
     * The contact select button is enabled only when logged in, not a guest and not busy; when
     * logged out it and the codec name are INVISIBLE, keeping their layout space.
     */
    private void updateLoginControls() {
        boolean loggedIn = AppContext.getLoginManager().isLoggedIn();
        boolean guest = app.getCredentialsStore().isLocked();
        boolean onCall = connectionManager.isBusy();

        boolean enableSettingsButton = ((loggedIn) && (!guest) && (!onCall));

        binding.codecSelectButton.setEnabled(enableSettingsButton);
        binding.codecSelectButton.setVisibility(loggedIn ? VISIBLE : View.INVISIBLE);
        binding.codecName.setVisibility(!loggedIn ? View.INVISIBLE : VISIBLE);
    }

    /**
     * Checks conditions in priority order and stops at the first that applies: no networks, not
     * logged in, invalid codec, no target, network restriction, then the connection state. Errors
     * are red, transitional states yellow and connected green.
     */
    private void updateStatusText() {
        // Get current connection state and contact id
        boolean ringing = connectionManager.isRinging();
        SipContact contactInfo = app.getSelectedContactInfo();
        IxdeTixContact selectedHost = app.getSelectedHost();
        Integer selectedContactId = app.getSelectedContactId();
        CallConnectionManager.ConnectionState connectionState = connectionManager.getConnectionState();
        CallConnectionManager.ConnectionError connectionError = connectionManager.getConnectionError();

        if(!networkMonitor.hasNetworks()) {
            binding.liveStatusMessage.setText(getResources().getString(R.string.status_no_networks));
            binding.liveStatusMessage.setTextColor(Color.RED);

            return;
        }

        // Check not logged in
        if(!AppContext.getLoginManager().isLoggedIn()) {
            binding.liveStatusMessage.setText(getResources().getString(R.string.not_logged_in));
            binding.liveStatusMessage.setTextColor(Color.RED);

            return;
        }

        // Check codec is valid
        if((!ringing) && (!codecValid) && (selectedHost != null) && (selectedContactId !=
                null)) {
            binding.liveStatusMessage.setText(getResources().getString(R.string.status_invalid_codec));
            binding.liveStatusMessage.setTextColor(Color.RED);

            return;
        }

        // Check we have a connection target
        if((contactInfo == null) && (selectedHost == null) && (selectedContactId == null)) {
            binding.liveStatusMessage.setText(getResources().getString(R.string.no_contact_selected));
            binding.liveStatusMessage.setTextColor(Color.RED);

            return;
        }

        // Check for network restrictions
        Integer error = NetworkUtils.getNetworkError();
        // The network error is a string resource id, so this uses the resource form of setText.
        if(error != null) {
            binding.liveStatusMessage.setText(error);
            binding.liveStatusMessage.setTextColor(Color.RED);

            return;
        }

        // Update the status label accordingly
        switch(connectionState) {
            case IDLE:
            case USER_DISCONNECTING:

                // With no error the text is cleared; the text colour is left as it was, which
                // cannot be seen on empty text.
                switch(connectionError) {
                    case NO_ERROR:
                        binding.liveStatusMessage.setText("");
                        break;
                    case ERROR_BUSY:
                        binding.liveStatusMessage.setText (getResources().getString(R.string.status_busy));
                        binding.liveStatusMessage.setTextColor(Color.RED);
                        break;
                    case ERROR_NETWORK_UNAVAILABLE:
                        binding.liveStatusMessage.setText(getResources().getString(R.string.status_no_networks));
                        binding.liveStatusMessage.setTextColor(Color.RED);
                        break;
                    case ERROR_REJECTED:
                    case ERROR_FAILED:
                        binding.liveStatusMessage.setText(getResources().getString(R.string.status_connection_failed));
                        binding.liveStatusMessage.setTextColor(Color.RED);
                        break;
                }
                break;
            case USER_DIALING:
            case CONNECTING:

                // While dialing or connecting, an incoming ring shows the caller instead of the
                // connecting message.
                if(ringing)
                    binding.liveStatusMessage.setText (connectionManager.getRingingCaller());
                else
                    binding.liveStatusMessage.setText(getResources().getString(R.string.status_connecting));

                binding.liveStatusMessage.setTextColor(Color.YELLOW);
                break;
            case RECONNECTING:
                binding.liveStatusMessage.setText(getResources().getString(R.string.status_reconnecting));
                binding.liveStatusMessage.setTextColor(Color.YELLOW);
                break;

            case CONNECTED:
                binding.liveStatusMessage.setText(getResources().getString(R.string.status_connected));
                binding.liveStatusMessage.setTextColor(Color.GREEN);

                // The check runs on each refresh in the connected state, so the toast can appear
                // more than once during one call.
                Integer messageId = NetworkUtils.checkNetworkState();
                if(messageId != null)
                    Toast.makeText(AppContext.getApplication(), AppContext.getStringResource(messageId), Toast.LENGTH_SHORT).show();
                break;
            case DISCONNECTING:
                binding.liveStatusMessage.setText(R.string.disconnect_message);
                binding.liveStatusMessage.setTextColor(Color.YELLOW);
                break;
            default:
                binding.liveStatusMessage.setText("");
                break;
        }
    }

    /**
     * Builds the two relay buttons from relay configurations 0 and 1. Each is visible only when
     * its configuration exists, is enabled and a call is connected, its graphic shows the current
     * GPO output, and its label replaces the gpio placeholder with the relay number; for example,
     * text "Relay %gpio%" with relay 3 becomes "Relay 3".
     */
    private void updateGpioControls() {
        GpioButton button0 = null, button1 = null;

        // The size checks let accounts with zero or one relay configuration hide the missing
        // buttons instead of indexing past the list.
        if ((app.getAccountSettings() != null) && (app.getAccountSettings().getRelayConfigurations().size() >= 1)) {
            button0 = app.getAccountSettings().getRelayConfigurations().get(0);
        }
        if ((app.getAccountSettings() != null) && (app.getAccountSettings().getRelayConfigurations().size() >= 2)) {
            button1 = app.getAccountSettings().getRelayConfigurations().get(1);
        }

        boolean on0 = ((button0 != null) && (connectionManager.isGpoOutputHigh(button0.getRelayGpio())));
        boolean on1 = ((button1 != null) && (connectionManager.isGpoOutputHigh(button1.getRelayGpio())));

        boolean guest = app.getCredentialsStore().isLocked();

        float alpha = (guest ? 0.6f : 1.0f);

        binding.inputGpioButton.setVisibility ((button0 != null) && button0.isEnabled() && connectionManager.isConnected() ? VISIBLE : GONE);
        binding.inputGpioButtonLabel.setVisibility ((button0 != null) && button0.isEnabled() && connectionManager.isConnected() ? VISIBLE : GONE);
        binding.inputGpioButton.setImageDrawable(ContextCompat.getDrawable(app, on0 ? R.drawable.ic_gpio_on : R.drawable.ic_gpio_off));
        binding.inputGpioButton.setBackground(ContextCompat.getDrawable(app, on0 ? R.drawable.round_button_background_on : R.drawable.round_button_background_off));
        // replaceAll takes a regular expression, but the placeholder has no special characters and
        // the replacement is digits only, so both match literally.
        binding.inputGpioButtonLabel.setText(button0 == null ? "" : button0.getButtonText().replaceAll("%gpio%", String.valueOf (button0.getRelayGpio())));
        binding.inputGpioButton.setEnabled(!guest);
        binding.inputGpioButtonLabel.setEnabled(!guest);
        binding.inputGpioButton.setAlpha(alpha);
        binding.inputGpioButtonLabel.setAlpha(alpha);

        binding.returnGpioButton.setVisibility ((button1 != null) && button1.isEnabled() && connectionManager.isConnected() ? VISIBLE : GONE);
        binding.returnGpioButtonLabel.setVisibility ((button1 != null) && button1.isEnabled() && connectionManager.isConnected() ? VISIBLE : GONE);
        binding.returnGpioButton.setImageDrawable(ContextCompat.getDrawable(app, on1 ? R.drawable.ic_gpio_on : R.drawable.ic_gpio_off));
        binding.returnGpioButton.setBackground(ContextCompat.getDrawable(app, on1 ? R.drawable.round_button_background_on : R.drawable.round_button_background_off));
        binding.returnGpioButtonLabel.setText(button1 == null ? "" : button1.getButtonText().replaceAll("%gpio%", String.valueOf (button1.getRelayGpio())));
        binding.returnGpioButton.setEnabled(!guest);
        binding.returnGpioButtonLabel.setEnabled(!guest);
        binding.returnGpioButton.setAlpha(alpha);
        binding.returnGpioButtonLabel.setAlpha(alpha);
    }

    /**
     * Despite its name this drives the connection progress spinner: visible only when busy, not
     * yet connected and not ringing, i.e. while an outgoing call is being set up.
     */
    private void updateRecordingIndicator() {
        // Show progress while an outgoing call is being set up
        boolean onCall = connectionManager.isBusy();
        boolean cxn = connectionManager.isConnected();
        boolean incoming = connectionManager.isRinging();

        binding.connectionProgress.setVisibility((onCall && !cxn && !incoming) ? VISIBLE : INVISIBLE);
    }

    /**
     * Graphics follow isActiveOrStarting, so the LED turns to recording as soon as a start is
     * requested. Guest dimming applies only to the recording graphic; the not-recording graphic
     * stays at full alpha even while disabled.
     */
    private void updateRecordButton() {
        boolean guest = app.getCredentialsStore().isLocked();

        binding.recordingIndicatorLED.setEnabled(!guest);
        binding.recordingLabel.setEnabled(!guest);

        if (recordingManager.isActiveOrStarting()) {
            // Record button on 'recording' graphic
            binding.recordingIndicatorLED.setImageResource(R.drawable.recording);
            binding.recordingLabel.setTextColor(ContextCompat.getColor(AppContext.getApplication(), R.color.recording));
            binding.recordingIndicatorLED.setAlpha(guest ? 0.6f : 1.0f);
            binding.recordingLabel.setAlpha(guest ? 0.6f : 1.0f);

        } else {
            // Not recording graphic
            binding.recordingIndicatorLED.setImageResource(R.drawable.not_recording);
            binding.recordingLabel.setTextColor(ContextCompat.getColor(AppContext.getApplication(), R.color.not_recording));
            binding.recordingIndicatorLED.setAlpha(1.0f);
            binding.recordingLabel.setAlpha(1.0f);
        }
    }

    /**
     * The input slider is enabled unless guest; the return slider is enabled unless guest while
     * logged out, and when logged in it also needs account settings with the return channel on.
     */
    private void updateSeekBarsEnabled() {
        // Set the enabled statuses of the seekbars
        boolean guest = app.getCredentialsStore().isLocked();

        boolean returnEnabled = !guest;

        if (AppContext.getLoginManager().isLoggedIn())
            returnEnabled = (!guest && (app.getAccountSettings() != null) && (app.getAccountSettings().isReturnChannel()));

        binding.inputGainSlider.setEnabled(!guest);
        binding.returnGainSlider.setEnabled(returnEnabled);
    }

    /**
     * Only inflates the layout and wires listeners; no state is shown until onResume runs
     * updateControls.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.live_audio,
                container, false);

        binding.recordingIndicatorLED.setOnClickListener(this::onRecordingLedClick);

        binding.connectDisconnectButton.setOnClickListener(this::onConnectClick);

        binding.acceptButton.setOnClickListener(this::onAnswerClick);

        binding.declineButton.setOnClickListener(this::onDeclineClick);

        binding.codecSelectButton.setOnClickListener(this::showContactSelection);

        // Set up GPIO button touch listeners, single or dual action
        binding.inputGpioButton.setOnTouchListener(gpio0TouchListener);
        // The label shares the button's touch listener, so touching the label drives the same
        // relay.
        binding.inputGpioButtonLabel.setOnTouchListener(gpio0TouchListener);
        binding.returnGpioButton.setOnTouchListener(gpio1TouchListener);
        binding.returnGpioButtonLabel.setOnTouchListener(gpio1TouchListener);

        // Set up mute button listeners for audio controls
        binding.inputMuteButton.setOnClickListener(inputMuteClickListener);
        binding.inputMuteLabel.setOnClickListener(inputMuteClickListener);
        binding.returnMuteButton.setOnClickListener(returnMuteClickListener);
        binding.returnMuteLabel.setOnClickListener(returnMuteClickListener);

        // Pass seekbar changes on to the call gain settings
        binding.inputGainSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // The gain is locked from the start of a drag until its end, and the current position
            // is written at both points as well as on every change in between.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                app.getCallSettings ().setSendGainLocked(true);
                app.getCallSettings ().setSendGainPercent(seekBar.getProgress(), true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                app.getCallSettings ().setSendGainLocked(false);
                app.getCallSettings ().setSendGainPercent(seekBar.getProgress(), true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for programmatic changes too, such as setProgress in updateInputControls,
                // so those values are also written back.
                app.getCallSettings ().setSendGainPercent(progress, true);
            }
        });

        binding.returnGainSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                app.getCallSettings ().setReceiveGainLocked(true);
                app.getCallSettings ().setReceiveGainPercent(seekBar.getProgress(), true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                app.getCallSettings ().setReceiveGainLocked(false);
                app.getCallSettings ().setReceiveGainPercent(seekBar.getProgress(), true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                app.getCallSettings ().setReceiveGainPercent(progress, true);
            }
        });

        return binding.getRoot();
    }

    /**
     * Skipped unless resumed, since after onPause the listeners are gone and posted refreshes may
     * still arrive. The order matters: updateCallControls runs last because its visibility and
     * enabled states must not be overwritten by earlier steps.
     */
    void updateControls() {
        if(!isResumed()) {
            AppLog.debug("Do not need to update controls when fragment is not in the resumed state");
            return;
        }

        updateInputControls();

        updateReturnControls();

        updateGpioControls();

        updateSeekBarsEnabled();

        updateLoginControls();

        updateCodecLabel();

        updateStatusText();

        updateRecordingIndicator();

        // Finalise to set any enabled/visible that exclude other visibility
        updateCallControls();
    }

    /**
     * Stops the meter timer and removes each listener registered in onResume under the same
     * property names. Clearing the handler stops new posts, but runnables already queued still
     * run; updateControls checks isResumed, and the meter runnable checks only for an activity.
     */
    @Override
    public void onPause() {
        super.onPause();

        stopPpmTimer();

        app.removeChangeListener("selectedContactChanged", this);

        app.removeChangeListener("permissionChangeAudio", this);

        // Remove property change listeners
        AppContext.getLoginManager().removePropertyChangeListener("loginUpdate", this);

        networkMonitor.removeListener(this);

        connectionManager.removeListener("cxnStateUpdate", this);

        connectionManager.removeListener ("answeredCallUpdate", this);

        connectionManager.removeListener("ringingUpdate", this);

        connectionManager.removeListener("GPI_STATE_UPDATE", this);

        connectionManager.removeListener("GPO_STATE_UPDATE", this);

        recordingManager.removeStatusListener ("recStatus", this);

        app.getCallSettings().removePropertyChangeListener ("INPUT_GAIN_CHANGE", this);

        app.getCallSettings().removePropertyChangeListener ("INPUT_MUTE_CHANGE", this);

        app.getCallSettings ().removePropertyChangeListener ("RETURN_GAIN_CHANGE", this);

        app.getCallSettings ().removePropertyChangeListener ("RETURN_MUTE_CHANGE", this);

        // Remove refs to main thread handler
        handler = null;
    }

    /**
     * Resume this fragment.
     * <p/>
     * Refresh the current state of the application on screen.
     * Start the PPM update timer.
     * Add fragment as a listener to any changes to that need to be reflected on screen.
     */
    @Override
    public void onResume() {
        // super.onResume comes first so isResumed is true and the updateControls call below is not
        // skipped.
        super.onResume();

        // Create a handler for main thread work
        handler = new Handler(Looper.getMainLooper());

        updateControls();

        updateRecordButton();

        startPpmTimer();

        IxdeTixContact selectedHost = app.getSelectedHost();
        Integer selectedContactId = app.getSelectedContactId();

        // The lookup is only started with both a host and a contact id; assigning hostLookup in
        // the same expression makes this the latest lookup before it runs, so only its result will
        // be kept.
        if ((selectedHost != null) && (selectedContactId != null))
            AppContext.executeCached(hostLookup = new
                    HostLookupTask(selectedHost.getEndpoint(selectedContactId).getCodecAddress()));

        // Add listeners for app events that we need to update on screen
        app.addChangeListener("selectedContactChanged", this);

        app.addChangeListener("permissionChangeAudio", this);

        // Register for property change notifications
        AppContext.getLoginManager().addPropertyChangeListener("loginUpdate", this);

        networkMonitor.addListener(this);

        connectionManager.addListener("cxnStateUpdate", this);

        connectionManager.addListener ("answeredCallUpdate", this);

        connectionManager.addListener("ringingUpdate", this);

        connectionManager.addListener("GPI_STATE_UPDATE", this);

        connectionManager.addListener("GPO_STATE_UPDATE", this);

        recordingManager.addStatusListener("recStatus", this);

        app.getCallSettings ().addPropertyChangeListener("INPUT_GAIN_CHANGE", this);

        app.getCallSettings ().addPropertyChangeListener("INPUT_MUTE_CHANGE", this);

        app.getCallSettings ().addPropertyChangeListener("RETURN_GAIN_CHANGE", this);

        app.getCallSettings ().addPropertyChangeListener("RETURN_MUTE_CHANGE", this);
    }

    /**
     * One of the app properties has changed.  If we have a UI element that needs to be refreshed
     * for this we use handler.post() to run a UI thread task (runnable) that will update the UI
     * code based on the changes.
     *
     * @param event One or more observable app properties has changed
     */
    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        // Ignore this event if we are not part of main activity as this normally means we are detached
        if ((getActivity() == null) || !isResumed())
            return;
        // Read once, as the main thread clears it when the fragment pauses.
        final Handler handler = this.handler;

        // codecValid is reset to true before the new lookup so the previous contact's result does
        // not block connecting; with no host or contact id it simply stays true.
        if("selectedContactChanged".equals(event.getPropertyName())) {
            codecValid = true;
            IxdeTixContact selectedHost = app.getSelectedHost();
            Integer selectedContactId = app.getSelectedContactId();
            if ((selectedHost != null) && (selectedContactId != null))
                AppContext.executeCached(hostLookup = new HostLookupTask(selectedHost.getEndpoint(selectedContactId).getCodecAddress()));
        }

        else if("permissionChangeAudio".equals(event.getPropertyName())) {
            // Only a grant restarts the meter timer; on any other value, the general refresh below
            // and the timer task's own permission check apply.
            if(Boolean.TRUE.equals(event.getNewValue())) {
                if(handler != null)
                    handler.post(updateControlsRunnable);

                startPpmTimer();
            }
        } else if ("recStatus".equals(event.getPropertyName())) {
            if (handler != null)
                handler.post(recordingUpdateRunnable);
        } else if ("cxnStateUpdate".equals(event.getPropertyName())) {
            // On connect, recording starts automatically if not already running, record-on-connect
            // is set and the mode is active or optionally stopped.
            if(connectionManager.isConnected()) {
                if (!recordingManager.isRecording()) {
                    if ((app.getAccountSettings() != null) && (app.getAccountSettings().isRecordOnConnect())
                            && ((app.getAccountSettings().getCxnRecording() == RecordingState.CXN_RECORDING_ACTIVE)
                            || (app.getAccountSettings().getCxnRecording() == RecordingState.CXN_RECORDING_OPTIONALLY_STOPPED)))
                        recordingManager.requestStart();

                }
            } else if((connectionManager.getConnectionError() != CallConnectionManager.ConnectionError.NO_ERROR)) {
                // handleStreamError runs on the UI thread only when the call is no longer
                // connected and an error is recorded; getActivity was checked non-null at the top.
                getActivity().runOnUiThread(() -> handleStreamError ());
            }
        }

        // Refresh the displayed controls for any change
        if(handler != null)
            handler.post(updateControlsRunnable);

        // Runs on the calling thread for every event, so the Wi-Fi lock tracks busy state even for
        // events with no UI effect.
        updateConnectedState();
    }

    /**
     * Act on the decline button click from left panel.
     */
    private void declineCall() {
        connectionManager.declineCall();
    }

    private void onRecordingLedClick(View v) {
        toggleRecording();
    }

    private void onConnectClick (View v) {
        toggleConnection ();
    }

    private void onAnswerClick (View v) {
        answerCall ();
    }

    private void onDeclineClick (View v) {
        declineCall ();
    }

    private void updateConnectedState() {
        // The Wi-Fi lock is held exactly while the connection manager reports busy.
        app.setWifiLockHeld(connectionManager.isBusy());
    }

    private void answerCall () {
        connectionManager.answerCall();
    }

    /**
     * The DNS host lookup task.  When completed records whether the host name could be resolved
     * and refreshes the controls.
     */
    private class HostLookupTask extends BackgroundTask<Boolean> {
        /**
         * May be null or empty, in which case the lookup reports failure without touching DNS.
         */
        private final String host;
        public HostLookupTask(String host) {
            this.host = host;
        }

        /**
         * InetAddress.getByName blocks on DNS, which is why it runs as a background task; a
         * literal IP address is parsed without a query and succeeds.
         */
        @Override
        public void doInBackground() {
            if((host == null) || (host.length () == 0)) {
                result = false;
                return;
            }

            try {
                // Only success or failure is kept; the resolved address is discarded.
                InetAddress.getByName(host);
                result = true;
            } catch (UnknownHostException e) {
                result = false;
            }
        }

        @Override
        public void notifyFinished() {
            // A result that was never set counts as a failed lookup.
            if(result==null)
                result = false;

            // Example: lookup A starts for one contact, the contact changes and lookup B starts;
            // when A finishes, hostLookup is B, so A's result is dropped and codecValid waits for
            // B.
            if (hostLookup == this)
                codecValid = result;

            // The handler is read once; if the fragment is paused it is null and the refresh is
            // left to onResume.
            Handler handler = LiveAudioFragment.this.handler;
            if(handler != null)
                handler.post(updateControlsRunnable);

            super.notifyFinished();
        }
    }

    /**
     * Timer task for updating the sending/receiving control meters.
     * Reads the audio levels via JNI methods and updates the meters on the main thread.
     * Notable that the local audio does not require a call to be in progress to be monitored.
     */
    private class PpmUpdateTask extends TimerTask
    {
        /**
         * The meter fields are written on the timer thread and read on the main thread; -1000 is
         * the value the return meter is given when it is not shown.
         */
        int sendAvgPercentage = -1000;
        int receiveAvgPercentage = -1000;
        int sendPeakPercentage = -1000;
        int receivePeakPercentage = -1000;

        @Override
        public void run() {
            if(!PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                AppLog.warn("Permission missing in TimerTask.run(), exiting method.");
                return;
            }

            // Send levels are read whether or not a call is in progress.
            sendAvgPercentage = codecApi.getSendAvgPercentage();
            sendPeakPercentage = codecApi.getSendPeakPercentage();
            if(connectionManager.isBusy()) {
                receiveAvgPercentage = codecApi.getReceiveAvgPercentage();
                receivePeakPercentage = codecApi.getReceivePeakPercentage();
            } else {
                // With no call, receive levels are zero rather than read from the codec.
                receiveAvgPercentage = receivePeakPercentage = 0;
            }

            // Read once, as the main thread clears it when the fragment pauses.
            Handler handler = LiveAudioFragment.this.handler;
            if(handler != null)
                handler.post(updateMetersRunnable);
        }

        /**
         * One instance per task is posted on every tick, drawing the latest values stored by run.
         */
        Runnable updateMetersRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();

                if(activity == null) {
                    AppLog.warn("Trying to update the input PPM when it is unavailable!");
                    return;
                }

                // Update visual display of the PPM meters
                binding.inputPPM.setValue(sendAvgPercentage);
                binding.inputPPM.setPeakValue(sendPeakPercentage);
                // The return meter shows levels when a logged-in account has the return channel on
                // or a call is connected; otherwise it gets -1000 and its peak is left unchanged,
                // e.g. logged out and idle.
                boolean multiplex = AppContext.getLoginManager().isLoggedIn() && (app.getAccountSettings() != null) && (app.getAccountSettings().isReturnChannel());
                binding.returnPPM.setValue(
                        multiplex || connectionManager.isConnected() ?
                                receiveAvgPercentage : -1000
                );
                if(multiplex || connectionManager.isConnected())
                    binding.returnPPM.setPeakValue(receivePeakPercentage);
            }
        };
    }
}
