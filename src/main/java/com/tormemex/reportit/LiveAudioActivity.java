/*
 * Hosts the main live-audio screen: a ViewPager of up to four fragments (live, playback, status,
 * logo), a lock button, an options menu and proximity-sensor locking during a call. Listeners for
 * permission, connection and login changes, and the proximity sensor, are registered in onStart
 * and removed in onStop. The lock listener is paired with onResume and onPause instead.
 * propertyChange sends each event by property name to the main-thread handler, which runs
 * refreshFragments, onConnectionChanged, checkAudioSetup or updatePagerState. The pager shows
 * either 3 or 4 pages; the fourth, the logo page, appears only when the login state and either the
 * account or the offline preference allow it.
 */
package com.tormemex.reportit;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import actionbar.ActionBarViewHelper;

import com.tormemex.jni.TormemexCodecAPI;
import com.tormemex.reportit.recording.ManageReportsActivity;
import com.tormemex.reportit.recording.RecordReportActivity;
import com.tormemex.reportit.settings.SettingsActivity;

import app.connection.CallConnectionManager;
import app.connection.ContactSelectDialog;

import app.context.AppContext;

import app.databinding.PagerBaseBinding;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;

import logging.AppLog;

import permissions.PermissionUtils;

import playback.PlaybackFragment;

import app.config.GuiState;

import app.task.Task;
import app.task.TaskActivity;

import app.ui.UpgradeWarningDialog;

import security.PermissionCodes;

public class LiveAudioActivity extends TaskActivity implements PropertyChangeListener, SensorEventListener {
    /**
     * Both are taken once, when the activity is constructed, so they refer to the application
     * singleton and call manager that exist at that time.
     */
    private final Application app = Application.getInstance();
    private final CallConnectionManager callManager = app.getCallManager();
    /**
     * The proximity sensor found in onStart; null when the device has none, in which case no
     * sensor listener is registered.
     */
    Sensor sensor;
    /**
     * The sensor's maximum range; onSensorChanged treats a reading below it as "near".
     */
    private float maxRange;
    /**
     * Created in onStart and set to null in onStop. While it is null, propertyChange drops events
     * instead of posting them.
     */
    Handler handler;

    /**
     * Restored from the fragment manager by tag in onCreate, so a dialog that survives recreation
     * is picked up again.
     */
    ContactSelectDialog contactDialog;

    private PagerBaseBinding binding;

    LiveAudioPagerAdapter pagerAdapter;

    // Clear the reference to our activity
    private
    void clearActivityReference() {
        // The reference is cleared only if it still points to this activity, so an activity that
        // set itself as current in the meantime keeps its entry.
        if (this.equals(app.getCurrentActivity())) {
            app.setCurrentActivity(null);
        }
    }

    private static void applyPageAlpha(View page, float position) {
        // Fades pages by distance from the centre. Position 0 gives 1.0, ±0.5 gives 0.55 and ±1
        // gives 0.1. Beyond about ±1.11 the factor goes negative, and the max below clamps it to
        // 0.
        final float alphaFactor = 1.0f - (0.9f * Math.abs(position));
        final float alpha = Math.max(0.0f, alphaFactor);
        page.setAlpha(alpha);
    }

    private void toggleLock(View v) {
        GuiState state = app.getCredentialsStore();
        // Flips the stored lock state; the sensor path calls setLock with false as the second
        // argument, this path with true.
        state.setLock(!state.isLocked(), true);
    }

    // Checking for any UI element updates required when the login changes.
    private void updatePagerState() {
        invalidateOptionsMenu();
        // Handle case where we should send them to the live page.
        if (binding.viewPager.getCurrentItem() == LiveAudioPagerAdapter.LOGO_INDEX
                && AppContext.getServiceClient().isLoggedIn() && app.getAccountSettings() != null
                && !app.getAccountSettings().isDisplayLogo()) {
            // Needed because the page count drops to 3 further down in that case, which would
            // remove the logo page while it is shown.
            binding.viewPager.setCurrentItem(LiveAudioPagerAdapter.LIVE_INDEX, true);
        }
        // Handling case where Bluetooth input setting or Monitor input settings could have
        // changed, which effects the build of the audio graphs.
        if (AppContext.getServiceClient().isLoggedIn() && app.getAccountSettings() != null) {

            // Updating the BT input shared setting based on our account settings.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            boolean newVal = app.getAccountSettings().isBluetoothInputEnabled();
            // The two preferences are written before the restart below, so the restarted engine
            // can read the new values.
            settings.edit().putBoolean("BluetoothInput", newVal).apply();

            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit().putBoolean("monitorInput",
                            app.getAccountSettings().isMonitorInput()).apply();

            AppLog.debug("Monitor input setting changed, restarting the audio service");

            // clean up audio and restart.
            TormemexCodecAPI.getApi().restartUsingService();
        }
        // Page count 4 includes the logo page at LOGO_INDEX; 3 leaves it out.
        if (!AppContext.getServiceClient().isLoggedIn()) {
            // When logged out, the local preference decides, defaulting to true, so the logo page
            // shows unless it has been turned off.
            if (PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean(getString(R.string.offline_display_logo_pref), true)) {
                pagerAdapter.setPageCount(4);
            } else {
                pagerAdapter.setPageCount(3);
            }
        } else if (app.getAccountSettings() != null && app.getAccountSettings().isDisplayLogo()) {
            pagerAdapter.setPageCount(4);
        } else {
            pagerAdapter.setPageCount(3);
        }
    }

    private void checkAudioSetup() {
        // Let's verify support for low latency audio once audio recording is permitted.
        if (PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            boolean supportsLowLatencyAudio = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
            boolean supportsProAudio = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO);
            AppLog.debug("Test for Audio. LLA: %s. Pro Audio: %s", supportsLowLatencyAudio, supportsProAudio);
            // The warning needs all four conditions: no low-latency audio feature, the warning
            // enabled in the credentials store, not already shown, and a non-VIP client.
            if (!supportsLowLatencyAudio
                    && app.getCredentialsStore().isShowAudioWarning() && !app.isAudioWarningShown()
                    && !AppContext.getServiceClient().isVip()) {
                // Marking the warning as shown keeps it from being shown again while it is still
                // open.
                app.setAudioWarningShown(true);
                AudioSupportWarningDialog.showAudioWarningDialog(this);
            }
        }

        // A pending upgrade warning takes the place of the logon dialog on this pass; the logon
        // dialog is offered only when no upgrade warning is flagged.
        if (PreferenceManager.getDefaultSharedPreferences(Application.getInstance()).getBoolean("showUpgradeWarningV1ToV2", false)) {
            UpgradeWarningDialog.showIfNeeded(this);
        } else if (!AppContext.getServiceClient().isLoggedIn()) {
            showLogonDialog();
        }
    }

    private void refreshFragments() {
        // Refresh the pages and the lock button for the current lock state
        boolean inLockUp = app.getCredentialsStore().isLocked();

        // getItem on this adapter creates the fragment on first call and returns the cached one
        // after that. The isAdded checks below skip fragments that are not attached yet.
        LiveAudioFragment liveAudioFrag = ((LiveAudioFragment) ((FragmentPagerAdapter) binding.viewPager.getAdapter()).getItem(LiveAudioPagerAdapter.LIVE_INDEX));
        StatusFragment audioStatusFrag = (StatusFragment) ((FragmentPagerAdapter) binding.viewPager.getAdapter()).getItem(LiveAudioPagerAdapter.STATUS_INDEX);
        PlaybackFragment playbackFrag = (PlaybackFragment) ((FragmentPagerAdapter) binding.viewPager.getAdapter()).getItem(LiveAudioPagerAdapter.PLAYBACK_INDEX);

        if (liveAudioFrag.isAdded()) {
            liveAudioFrag.updateControls();
        }
        if (audioStatusFrag.isAdded()) {
            audioStatusFrag.refreshStatusUpdates();
        }
        if (playbackFrag.isAdded()) {
            playbackFrag.refreshUi();
        }

        // The icon shows the action available: when locked, the open-lock icon; when unlocked, the
        // closed-lock icon.
        if (inLockUp) {
            binding.lockLayout.lockButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_lock_open_white_18dp));
        } else {
            binding.lockLayout.lockButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_lock_closed_status_white));
        }
        invalidateOptionsMenu();
    }

    public void onConnectionChanged() {
        // The pages are refreshed only when connected with lock-on-connect enabled; the menu is
        // refreshed in every case.
        if (callManager.isConnected() && app.getAccountSettings() != null
                && app.getAccountSettings().isLockOnConnect()) {
            refreshFragments();
        }
        invalidateOptionsMenu();
    }

    public boolean isLiveFragmentSelected() {

        // For a position with no fragment this is null, which the null check below turns into
        // false.
        Fragment frag = pagerAdapter.getItem(binding.viewPager.getCurrentItem());

        return (frag != null && frag.isVisible() && frag instanceof LiveAudioFragment);
    }

    protected boolean hasLoginTask() {
        for (Task task : getTasks()) {
            if (task instanceof LoginTask) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while connected or locked. Otherwise the app is shut down and the
        // activity is finished.
        if (!callManager.isConnected() && !app.getCredentialsStore().isLocked()) {
            super.onBackPressed();
            app.shutdownApp(true);
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.info("Creating");
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        binding = DataBindingUtil.setContentView(this, R.layout.main);

        final float density = getResources().getDisplayMetrics().density;
        // For the smallest screens reduce the height of the bottom bar
        if (density <= 0.76) {
            final int targetHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
            final View lockParent = binding.lockLayout.getRoot();
            lockParent.getLayoutParams().height = targetHeight;
        }

        contactDialog = (ContactSelectDialog) getSupportFragmentManager().findFragmentByTag("ContactSelectionDialog");
        setFragmentTags(new ArrayList<>(Arrays.asList("ContactSelectionDialog", "LogonFragment")));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            AppLog.error("ActionBar is null, expecting there to be one in this View");
        } else {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.live_audio_actionbar_view);

            View actionView = actionBar.getCustomView();
            // The helper is built on the custom action-bar view and is not kept in a field.
            new ActionBarViewHelper(actionView);
        }

        // Keeps the pages within two positions of the current one alive. From page 0 of 4, that is
        // pages 0 to 2.
        binding.viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new LiveAudioPagerAdapter(getSupportFragmentManager());
        binding.viewPager.setAdapter(pagerAdapter);
        binding.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Saves the selected page; onStart reads it back to return to the playback page.
                app.getCredentialsStore().setLastViewedScreen(position);
            }
        });
        binding.viewPager.setPageTransformer(false, (page, position) -> {
            applyPageAlpha(page, position);
        });
        binding.lockLayout.lockButton.setOnClickListener(v -> toggleLock(v));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Menu items are inflated only when disconnected and unlocked; otherwise the method still
        // returns true with no items added.
        if (!callManager.isConnected() && !app.getCredentialsStore().isLocked()) {
            // Inflate the menu items for use in the action bar
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.nav_menu, menu);

            MenuItem logon = menu.findItem(R.id.menuLogOn);
            MenuItem logoff = menu.findItem(R.id.menuLogOff);
            if (AppContext.getServiceClient().isLoggedIn()) {
                logoff.setEnabled(true);
                logoff.setVisible(true);
                // The log-off title includes the current user name from the service client.
                logoff.setTitle(getString(R.string.logOff, AppContext.getServiceClient().getUserName()));
                logon.setEnabled(false);
                logon.setVisible(false);
            } else {
                logoff.setEnabled(false);
                logoff.setVisible(false);
                logon.setEnabled(true);
                logon.setVisible(true);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearActivityReference();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu id is tested in turn, and the method returns true for any item, including ones
        // not matched here.
        if (item.getItemId() == R.id.menuManageReports) {
            Intent intent = new Intent(this, ManageReportsActivity.class);
            this.startActivity(intent);
        }
        if (item.getItemId() == R.id.menuRecordReport) {
            Intent intent = new Intent(this, RecordReportActivity.class);
            this.startActivity(intent);
        }
        if (item.getItemId() == R.id.menuLogOff) {
            // The session is reset before the menu is invalidated, so the rebuilt menu shows
            // log-on instead of log-off.
            app.resetSession();
            invalidateOptionsMenu();
        }
        if (item.getItemId() == R.id.menuLogOn) {
            showLogonDialog();
        }
        if (item.getItemId() == R.id.menu_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            this.startActivity(intent);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearActivityReference();
        LogonDialogFragment.dismissLogonFragment(this);

        // The lock listener is removed here because it is added in onResume, not onStart.
        app.getCredentialsStore().removeChangeListener("LOCK_CHANGE", this);

        // With background streaming turned off (it defaults to on), leaving the screen disconnects
        // the call and stops recording.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("backgroundStreaming", true)) {
            callManager.userDisconnect();
            app.getRecordingManager().requestStop(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on to the application object along with the request code.
        Application.getInstance().onPermissionsResult(requestCode, permissions);
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.setCurrentActivity(this);
        this.setVolumeControlStream(TormemexCodecAPI.getApi().getVolumeStreamType());
        app.updateMonitorMode();
        app.getCredentialsStore().addChangeListener("LOCK_CHANGE", this);
        // A VIP client that is logged out gets an automatic login. hasLoginTask keeps a second
        // LoginTask from being queued while one is still in the task list.
        if (AppContext.getServiceClient().isVip()
                && !AppContext.getServiceClient().isLoggedIn() && !hasLoginTask()) {
            AppLog.debug("[VIP] Starting VIP log in.");
             LoginTask logonTask = new LoginTask();
             addTask(logonTask);
             AppContext.executeCached(logonTask);
        }
    }

    // Sensor events
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only events from the proximity sensor registered in onStart are handled.
        if (event.sensor.equals(sensor)) {
            // Proximity changes are acted on only during a connected call; otherwise they are
            // ignored.
            if (callManager.isConnected()) {
                // let's react to proximity change here
                boolean closeToFace = event.values[0] < maxRange;
                app.getCredentialsStore().setLock(closeToFace, false);
                invalidateOptionsMenu();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh main-thread handler is made on each start, because onStop set the previous one
        // to null.
        handler = new Handler(Looper.getMainLooper());
        // These run before the listeners below are registered, so the screen reflects the current
        // lock and connection state first.
        refreshFragments();
        onConnectionChanged();

        app.addChangeListener("permissionChangeAudio", this);
        callManager.addListener(this);
        AppContext.getServiceClient().addListener("loginUpdate", this);

        // Register proximity sensor
        SensorManager sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (sensor != null) {
            this.maxRange = sensor.getMaximumRange();
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // Logged in, the account decides on the logo page, as in updatePagerState.
        final boolean showLogo = AppContext.getServiceClient().isLoggedIn()
                ? app.getAccountSettings() != null && app.getAccountSettings().isDisplayLogo()
                : PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.offline_display_logo_pref), true);

        // Example: logged out with the preference at its default of true gives 4 pages; logged in
        // with isDisplayLogo false gives 3.
        if (showLogo) {
            pagerAdapter.setPageCount(4);
        } else {
            pagerAdapter.setPageCount(3);
        }

        // Return to the playback tab if it was the last one shown, once the pager has its pages
        if (app.getCredentialsStore().getLastViewedScreen() == LiveAudioPagerAdapter.PLAYBACK_INDEX) {
            binding.viewPager.setCurrentItem(LiveAudioPagerAdapter.PLAYBACK_INDEX, true);
        }

        // The flags are static on Application. Once the permission request has been made,
        // permissionsRequested stops this branch from requesting again while that flag stays set.
        if (Application.keepSession) {
            AppLog.info("Permissions already showing");
        } else if (!Application.permissionsRequested && !PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            PermissionUtils.requestPermissions(this, 0, PermissionCodes.AUDIO);
            Application.permissionsRequested = true;
            Application.keepSession = true;
        } else {
            checkAudioSetup();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        app.removeChangeListener("permissionChangeAudio", this);
        callManager.removeListener(this);
        AppContext.getServiceClient().removeListener("loginUpdate", this);
        handler = null;

        // Unregistered here as it is registered in onStart, so the sensor stays on through a pause.
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Unregisters this activity from every sensor it was registered for.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Read once, as onStop clears it on the main thread.
        final Handler handler = this.handler;
        if (handler != null) {
            // Each property name is matched to the update it triggers on the main thread; names
            // not listed are ignored.
            if (evt.getPropertyName().equals("LOCK_CHANGE")) {
                handler.post(() -> refreshFragments());
            } else if (evt.getPropertyName().equals("cxnStateUpdate")) {
                handler.post(() -> onConnectionChanged());
            } else if (evt.getPropertyName().equals("permissionChangeAudio")) {
                handler.post(() -> checkAudioSetup());
            } else if (evt.getPropertyName().equals("loginUpdate")) {
                handler.post(() -> updatePagerState());
            }
        }
    }

    public void showLogonDialog() {
        LogonDialogFragment.showLogonFragment(this);
    }

    class LiveAudioPagerAdapter extends FragmentPagerAdapter {
        /**
         * Each field caches the one fragment that getItem returns for its index; all start out
         * null.
         */
        LogoFragment logoFragment;
        StatusFragment statusFragment;
        PlaybackFragment playbackFragment;
        LiveAudioFragment liveFragment;
        public LiveAudioPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Number of pages shown, set by the Activity.
        private int pageCount;

        /**
         * notifyDataSetChanged makes the pager read getCount again, which adds or drops the logo
         * page at the last index.
         */
        public void setPageCount(int numPages) {
            this.pageCount = numPages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * The order of these indexes is the page order; LOGO_INDEX is last so that a count of 3
         * hides only the logo page.
         */
        static final int LIVE_INDEX = 0;
        /**
         * With 3 pages, positions 0 to 2 hold live, playback and status.
         */
        static final int PLAYBACK_INDEX = 1;
        static final int STATUS_INDEX = 2;
        static final int LOGO_INDEX = 3;

        @Override
        public Fragment getItem(int position) {
            // Each index returns a single fragment instance, created on its first request and
            // reused after that.
            switch (position) {
                case LIVE_INDEX:
                    if (liveFragment == null) {
                        liveFragment = new LiveAudioFragment();
                    }
                    return liveFragment;
                case PLAYBACK_INDEX:
                    if (playbackFragment == null) {
                        playbackFragment = new PlaybackFragment();
                    }
                    return playbackFragment;
                case STATUS_INDEX:
                    if (statusFragment == null) {
                        statusFragment = new StatusFragment();
                    }
                    return statusFragment;
                case LOGO_INDEX:
                    if (logoFragment == null) {
                        logoFragment = new LogoFragment();
                    }
                    return logoFragment;
                default:
                    // Positions outside 0 to 3 have no page and return null.
                    return null;
            }
        }
    }
}
