/*
 * Keeps a status screen in step with the call connection: link quality, transfer statistics,
 * duration, bitrate, bitrate renegotiation buttons and SIP registration state. onCreateView binds
 * the views and registers this fragment for named property changes on the call manager,
 * Application and service client, and onDestroyView removes them again. propertyChange does no
 * view work itself and only posts matching prebuilt runnables to uiHandler, which exists from
 * onResume to onPause. Events that arrive while paused are dropped, and onResume redraws instead.
 * Each update method except updateConnectionDisplay returns early when the fragment is not added.
 */
package com.tormemex.reportit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.connection.CallConnectionManager;
import app.connection.MusicBitrate;
import app.context.AppContext;
import app.device.TimeFormatter;

import logging.AppLog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

public class StatusFragment extends Fragment implements PropertyChangeListener {

    /**
     * Non-null only between onResume and onPause. propertyChange and refreshStatusUpdates check it
     * to decide whether to post anything.
     */
    private Handler uiHandler;
    /**
     * Both are taken from the Application singleton when the fragment object is constructed, not
     * looked up on each update.
     */
    private Application app = Application.getInstance();
    private CallConnectionManager callManager = Application.getInstance().getCallManager();

    private View cxnDataRow;
    private View bitrateRow;
    private View linkQualityRow;
    private View redundantLinkQualityRow;
    private TextView connectionDurationText;
    private TextView totalKbDataText;
    private TextView currentBitrateText;
    private TextView linkQualityText;
    private TextView redundantLinkQualityText;
    private View statusView;

    private View renegTitle;
    private View renegButtons;
    private Button renegUpButton;
    private Button renegDownButton;

    private View sipRegistrationTitle;
    private View sipRegistrationDetails;
    private TextView sipStatusText;
    private ImageView sipStatusIcon;
    private TextView sipRenewButton;
    private ProgressBar sipLoadingIcon;

    /**
     * Each runnable is created once and posted by propertyChange or refreshStatusUpdates, so a
     * burst of events reuses the same instances.
     */
    private Runnable statsRunnable = new Runnable() {
        public void run() {
            updateStats();
        }
    };

    private Runnable connectionRunnable = new Runnable() {
        public void run() {
            updateConnectionDisplay();
        }
    };

    private Runnable bitrateRunnable = new Runnable() {
        @Override
        public void run() {
            updateBitrateDisplay();
        }
    };

    private Runnable linkQualityRunnable = new Runnable() {
        public void run() {
            updateLinkQualityDisplay();
        }
    };

    private Runnable renegRunnable = new Runnable() {
        @Override
        public void run() {
            updateRenegButtons();
        }
    };

    private Runnable sipStatusRunnable = new Runnable() {
        @Override
        public void run() {
            updateSipStatus();
        }
    };

    private Runnable rowVisibilityRunnable = new Runnable() {
        @Override
        public void run() {
            updateRowVisibility();
        }
    };

    private void updateSipStatus() {
        if (!isAdded()) return;

        // A missing registration status is shown as the idle state. The state string doubles as a
        // string resource name, so its displayed text comes from getStringByName.
        final var regStatus = callManager.getRegistrationStatus();

        final String state = regStatus == null
                ? "REGISTRATION_STATE_IDLE"
                : regStatus.getRegistrationState();

        sipStatusText.setText(AppContext.getStringByName(state));

        // Each listed state sets the icon and chooses between showing the renew button and showing
        // the spinner. A state not listed here changes only the text and leaves the icon and
        // buttons as they were.
        if (regStatus == null || "REGISTRATION_STATE_IDLE".equals(state)) {
            sipStatusIcon.setImageResource(R.drawable.status_indicator_error);
            sipRenewButton.setVisibility(View.GONE);
            sipLoadingIcon.setVisibility(View.GONE);
        } else if ("REGISTRATION_STATE_REGISTERED".equals(state)) {
            sipStatusIcon.setImageResource(R.drawable.status_indicator_connected);
            sipRenewButton.setVisibility(View.VISIBLE);
            sipLoadingIcon.setVisibility(View.GONE);
        } else if ("REGISTRATION_STATE_REGISTERING".equals(state) || "REGISTRATION_STATE_UNREGISTERING".equals(state)) {
            sipStatusIcon.setImageResource(R.drawable.status_indicator_transient);
            sipRenewButton.setVisibility(View.GONE);
            sipLoadingIcon.setVisibility(View.VISIBLE);
        } else if ("REGISTRATION_STATE_UNREGISTERED".equals(state)) {
            sipStatusIcon.setImageResource(R.drawable.status_indicator_error);
            sipRenewButton.setVisibility(View.VISIBLE);
            sipLoadingIcon.setVisibility(View.GONE);
        } else if ("REGISTRATION_STATE_WAITING".equals(state)) {
            // In the waiting state, a status text from the registration, when present, replaces
            // the resource text set above.
            if (regStatus.getStatusText() !=  null) {
                sipStatusText.setText(regStatus.getStatusText());
            }

            sipStatusIcon.setImageResource(R.drawable.status_indicator_error);
            sipRenewButton.setVisibility(View.VISIBLE);
            sipLoadingIcon.setVisibility(View.GONE);
        }

        // disable sipRenewButton while the screen is locked
        final var locked = app.getCredentialsStore().isLocked();
        // This runs after every state branch, so while locked a visible renew button is still
        // disabled and drawn in the stats_values colour.
        sipRenewButton.setEnabled(!locked);

        final var context = getContext();
        var color = locked
            ? R.color.stats_values
            : R.color.heading;

        sipRenewButton.setTextColor(ContextCompat.getColor(context, color));
    }

    private void updateStats() {
        if (!isAdded()) return;

        final var transferStats = callManager.getCurrentStats();
        // -1 means no statistics and is passed on both to the formatter and to the session
        // history.
        var totalBytes = transferStats == null ? -1 : transferStats.getTotalBytes();
        final var totalData = TimeFormatter.formatBytes(totalBytes);

        totalKbDataText.setText(totalData);

        final var duration = callManager.getCallDurationSeconds();
        final var connectionLength = TimeFormatter.formatClock(duration);

        connectionDurationText.setText(connectionLength);

        final var prefs = app.getSessionHistory();
        // Saving bytes and duration on each stats update is what lets updateConnectionDisplay show
        // the last session's values after a disconnect.
        prefs.setDataSentRecv(totalBytes);
        prefs.setPreviousSessionLength(duration);

        // Link quality comes from the same call manager stats, so it is redrawn together with
        // them.
        updateLinkQualityDisplay();
    }

    private void updateConnectionDisplay() {
        // With no activity, nothing runs. With an activity but the fragment not added, the labels
        // are skipped and the four calls below return through their own isAdded checks.
        if (getActivity() == null) return;

        if (isAdded()) {
            TextView label = statusView.findViewById(R.id.CxnDurationLabel);
            TextView labelText = statusView.findViewById(R.id.CnxDataLabel);

            if (callManager.isConnected()) {
                label.setText(R.string.cxn_length_connected);
                labelText.setText(R.string.cxn_data_label_connected);

            } else {
                // Display last recorded connection lengths and data if we're disconnected
                label.setText(R.string.cxn_length_disconnected);
                labelText.setText(R.string.cxn_data_label_disconnected);

                final var lastSavedCxnSeconds = app.getSessionHistory().getPreviousSessionLength();
                final var lastSavedTotalBytes = app.getSessionHistory().getDataSentRecv();

                AppLog.info("Starting seconds %d", lastSavedCxnSeconds);
                AppLog.info("Starting data %d", lastSavedTotalBytes);

                // A saved value of -1, meaning no statistics, is shown as N/A here instead of
                // going through formatBytes.
                totalKbDataText.setText(lastSavedTotalBytes == -1 ? "N/A" : TimeFormatter.formatBytes(lastSavedTotalBytes));
                connectionDurationText.setText(TimeFormatter.formatClock(lastSavedCxnSeconds));
            }
        }

        // Redraws the other sections too, so one cxnStateUpdate or onResume refreshes the whole
        // screen except the bitrate.
        updateLinkQualityDisplay();
        updateRenegButtons();
        updateSipStatus();
        updateRowVisibility();
    }

    private void updateBitrateDisplay() {
        if (!isAdded()) return;

        var bitrate = callManager.getBitrate();

        // Before any live bitrate exists, this falls back to the account's initial audio bitrate.
        // If there are no account settings or fromCode yields null, the previous text stays.
        if (bitrate != null) {
            currentBitrateText.setText(bitrate.getLabel());
        } else {
            MusicBitrate initBitRate = null;
            if (app.getAccountSettings() != null) {
                initBitRate = MusicBitrate.fromCode(app.getAccountSettings().getInitialAudioBitrate());
            }
            if (initBitRate != null) {
                currentBitrateText.setText(initBitRate.getLabel());
            }
        }
    }

    private void updateRowVisibility() {
        if (!isAdded()) return;

        final var settings = app.getAccountSettings();
        final var isAnswerOnly = settings != null && settings.isAnswerOnly();
        // The SIP registration rows are shown only for answer-only accounts and are hidden when
        // there are no account settings.
        final var showSipRows = isAnswerOnly ? View.VISIBLE : View.GONE;

        sipRegistrationTitle.setVisibility(showSipRows);
        sipRegistrationDetails.setVisibility(showSipRows);

        boolean isContactSelected = app.getSelectedContactInfo() != null;
        boolean isAnswerCall = callManager.getAnsweredCaller() != null;

        // A selected contact or an answered call hides the connection data, bitrate, link quality
        // and renegotiation rows.
        final int showRows = isContactSelected || isAnswerCall ? View.GONE : View.VISIBLE;

        cxnDataRow.setVisibility(showRows);
        bitrateRow.setVisibility(showRows);
        linkQualityRow.setVisibility(showRows);
        // The redundant link row also needs a redundant endpoint: it shows only with no contact,
        // no answered call and isEndpointRedundant true.
        redundantLinkQualityRow.setVisibility(isContactSelected || isAnswerCall || !callManager.isEndpointRedundant() ? View.GONE : View.VISIBLE);

        renegTitle.setVisibility(showRows);
        renegButtons.setVisibility(showRows);
    }

    private void updateLinkQualityDisplay() {
        if (!isAdded()) return;

        final var stats = callManager.getCurrentStats();
        final var returnLQ = stats == null ? -1 : stats.getReturnLQ();
        final var sendLQ = stats == null ? -1 : stats.getSendLQ();
        final var returnRedundantLQ = stats == null ? -1 : stats.getRedundantReturnLQ();
        final var sendRedundantLQ = stats == null ? -1 : stats.getRedundantSendLQ();

        // Both directions must be 0 or more, otherwise the text is N/A. For example, send 7 and
        // return 12 give "S07 R12". Locale.ENGLISH keeps the digits ASCII whatever the device
        // locale.
        String linkQualityDisplay = returnLQ >= 0 && sendLQ >= 0
                ? String.format(Locale.ENGLISH, "S%02d R%02d", sendLQ, returnLQ)
                : "N/A";
        linkQualityText.setText(linkQualityDisplay);

        String redundantLinkQualityDisplay = returnRedundantLQ >= 0 && sendRedundantLQ >= 0
                ? String.format(Locale.ENGLISH, "S%02d R%02d", sendRedundantLQ, returnRedundantLQ)
                : "N/A";
        redundantLinkQualityText.setText(redundantLinkQualityDisplay);
    }

    private void updateRenegButtons() {
        if (!isAdded()) return;

        // Renegotiation needs the call manager to allow it and the screen to be unlocked. When
        // both hold, the account's isCanRenegCxn flag enables both buttons, and missing account
        // settings disable them.
        boolean isRenegAvailabe = callManager.isRenegAvailable() && !app.getCredentialsStore().isLocked();

        if (isRenegAvailabe) {
            if (app.getAccountSettings() != null) {
                renegDownButton.setEnabled(app.getAccountSettings().isCanRenegCxn());
                renegUpButton.setEnabled(app.getAccountSettings().isCanRenegCxn());
            } else {
                renegDownButton.setEnabled(false);
                renegUpButton.setEnabled(false);
            }

            MusicBitrate bitrate = callManager.getBitrate();
            // These checks run after the account check, so up stays disabled at MUSIC_64_0_KBS and
            // down at MUSIC_14_4_KBS even when the account allows renegotiation.
            if (bitrate == MusicBitrate.MUSIC_64_0_KBS) {
                renegUpButton.setEnabled(false);
            }

            if (bitrate == MusicBitrate.MUSIC_14_4_KBS) {
                renegDownButton.setEnabled(false);
            }
        } else {
            renegDownButton.setEnabled(false);
            renegUpButton.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        statusView = inflater.inflate(R.layout.status, container, false);
        cxnDataRow = statusView.findViewById(R.id.cxnDataRow);
        bitrateRow = statusView.findViewById(R.id.bitrateRow);
        linkQualityRow = statusView.findViewById(R.id.linkQualityRow);
        redundantLinkQualityRow = statusView.findViewById(R.id.redundantLinkQualityRow);
        connectionDurationText = statusView.findViewById(R.id.ConnectionDuration);
        totalKbDataText = statusView.findViewById(R.id.TotalKBData);
        currentBitrateText = statusView.findViewById(R.id.CurrentBitrate);
        linkQualityText = statusView.findViewById(R.id.LinkQualityTextView);
        redundantLinkQualityText = statusView.findViewById(R.id.RedundantLinkQualityTextView);
        renegTitle = statusView.findViewById(R.id.renegTitle);
        renegButtons = statusView.findViewById(R.id.renegButtons);
        renegUpButton = statusView.findViewById(R.id.RenegUp);
        renegDownButton = statusView.findViewById(R.id.RenegDown);
        sipRegistrationTitle = statusView.findViewById(R.id.sipRegistrationTitle);
        sipRegistrationDetails = statusView.findViewById(R.id.sipRegistrationDetails);
        sipStatusIcon = statusView.findViewById(R.id.sipStatusIcon);
        sipStatusText = statusView.findViewById(R.id.sipStatus);
        sipRenewButton = statusView.findViewById(R.id.sipRenewButton);
        sipLoadingIcon = statusView.findViewById(R.id.sipLoadingIcon);

        renegUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button steps the bitrate by one position. The buttons' own enabled state is
                // redrawn only on a later bitrateUpdate or refreshStatusUpdates.
                callManager.stepBitrate(1);
            }
        });

        renegDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callManager.stepBitrate(-1);
            }
        });

        sipRenewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The visibility check ignores clicks on a hidden button. The spinner shown here
                // stays until updateSipStatus next runs and redraws the section.
                if (sipRenewButton.getVisibility() == View.VISIBLE) {
                    callManager.renewRegistration();
                    sipRenewButton.setVisibility(View.GONE);
                    sipLoadingIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        // These property names must match the ones removed in onDestroyView and tested in
        // propertyChange.
        callManager.addListener("lqUpdate", this);
        callManager.addListener("statsUpdate", this);
        callManager.addListener("cxnStateUpdate", this);
        callManager.addListener("bitrateUpdate", this);
        callManager.addListener("sipStatusUpdate", this);
        callManager.addListener("answeredCallUpdate", this);
        app.addChangeListener("selectedContactChanged", this);
        // loginUpdate is watched because account settings drive row visibility and the initial
        // bitrate text.
        AppContext.getServiceClient().addChangeListener("loginUpdate",this);

        return statusView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        callManager.removeListener("lqUpdate", this);
        callManager.removeListener("statsUpdate", this);
        callManager.removeListener("cxnStateUpdate", this);
        callManager.removeListener("bitrateUpdate", this);
        callManager.removeListener("sipStatusUpdate", this);
        callManager.removeListener("answeredCallUpdate", this);
        app.removeChangeListener("selectedContactChanged", this);
        AppContext.getServiceClient().removeChangeListener("loginUpdate",this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the handler makes propertyChange ignore events while paused. Runnables already
        // posted still run, guarded by isAdded.
        uiHandler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHandler = new Handler(Looper.getMainLooper());
        // A full redraw on resume covers every event missed while paused, since
        // updateConnectionDisplay already calls the other section updates.
        updateConnectionDisplay();
        updateBitrateDisplay();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (uiHandler != null) {
            // Each event carries one name, so it posts only the runnables of its own branch even
            // though the checks are separate ifs.
            if (evt.getPropertyName().equals("lqUpdate")) {
                uiHandler.post(linkQualityRunnable);
            }

            if (evt.getPropertyName().equals("statsUpdate")) {
                uiHandler.post(statsRunnable);
            }

            if (evt.getPropertyName().equals("cxnStateUpdate")) {
                uiHandler.post(connectionRunnable);
            }

            if (evt.getPropertyName().equals("bitrateUpdate")) {
                // A bitrate change also redraws the renegotiation buttons, whose limits depend on
                // the current bitrate.
                uiHandler.post(bitrateRunnable);
                uiHandler.post(renegRunnable);
            }

            if (evt.getPropertyName().equals("sipStatusUpdate")) {
                uiHandler.post(sipStatusRunnable);
            }

            if (evt.getPropertyName().equals("answeredCallUpdate")) {
                uiHandler.post(rowVisibilityRunnable);
            }

            if (evt.getPropertyName().equals("selectedContactChanged")) {
                uiHandler.post(rowVisibilityRunnable);
            }

            if (evt.getPropertyName().equals("loginUpdate")) {
                // A login can change the account settings, which feed both row visibility and the
                // initial bitrate text.
                uiHandler.post(rowVisibilityRunnable);
                uiHandler.post(bitrateRunnable);
            }
        }
    }

    /**
     * Redraws the renegotiation buttons and the SIP status, both of which read the lock state that
     * no listener here watches. It does nothing while paused.
     */
    public void refreshStatusUpdates() {
        if (uiHandler != null) {
            uiHandler.post(renegRunnable);
            uiHandler.post(sipStatusRunnable);
        }
    }
}
