package host;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import codec.ShadowTormemexCodecAPI;

/**
 * The host's part of a run under Robolectric, which a device's system does for the app: it installs
 * the app with the permissions and content providers its manifest declares on a phone (ANDROID_ID
 * stub-device-1) with a proximity sensor, sends the manifest's launcher intent, and while it runs
 * the main looper and the display's frames (in step with real time, so the app's own threads get
 * on) it starts the activities and services that the app starts and stops, finishes the
 * activities that finish, and moves the one on top through its life cycle; {@link #close()} ends it.
 * The phone's clock is the real time: it starts at the time of day and moves as real time does.
 */
public class Host {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = Shadows.shadowOf(app);
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);

    public Host() throws PackageManager.NameNotFoundException, ClassNotFoundException {
        ShadowTormemexCodecAPI.reset();
        ShadowDetachableParcelFileDescriptor.reset();
        // Frames come with the clock, as a display's do, rather than at once whenever one is asked for.
        ShadowChoreographer.setPaused(true);
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "stub-device-1");
        Shadows.shadowOf(proximity).setMaximumRange(5f);
        Shadows.shadowOf(sensors).addSensor(proximity);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowApp.grantPermissions(info.requestedPermissions);
        }
        // It creates the content providers the manifest declares (ProcessLifecycleOwner's, which
        // tells Application that the app is in the foreground, among them).
        PackageInfo declared = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        for (ProviderInfo provider : declared.providers == null ? new ProviderInfo[0] : declared.providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /** Sends the manifest's MAIN/LAUNCHER intent. */
    public void launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("The manifest names no launcher activity");
        }
        main.setClassName(app, found.get(0).activityInfo.name);
        start(main);
    }

    /** The phone's proximity sensor reads this distance (it reaches 5 cm). */
    public void proximity(float cm) {
        Shadows.shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{cm}).build());
    }

    /** The activity on top, or null. */
    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /**
     * Ends the run as the app's process ends: its activities and services are destroyed (so the
     * process lifecycle stops), the codec engine stops, and process-wide caches that a new process
     * would not have, such as FileProvider's paths of this run's directories, go.
     */
    public void close() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).close();
        }
        activities.clear();
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        // What leaving starts (the app's idle logout, 100 ms after its last activity goes; the
        // process lifecycle's stop) is done before the run ends.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper();
        ShadowTormemexCodecAPI.reset();
        Map<?, ?> fileProviderPaths = ReflectionHelpers.getStaticField(FileProvider.class, "sCache");
        synchronized (fileProviderPaths) {
            fileProviderPaths.clear();
        }
    }

    /** Runs the app for about this many milliseconds. */
    public void run(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Runs the app until the condition holds; false when it has not within the time. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    private void step() throws Exception {
        // The looper's clock catches up with the real time, running what fell due on the way.
        ShadowLooper.idleMainLooper(Math.max(0, System.currentTimeMillis() - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
        Intent intent;
        // An intent with no component, such as a permission request, is the system's to handle.
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                start(intent);
            }
        }
        while ((intent = shadowApp.getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            // The service is destroyed at once even if it is bound, unlike Android, which keeps a
            // bound service until it is unbound.
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> activity = activities.get(i);
            if (activity.get().isFinishing()) {
                activities.remove(i);
                boolean wasTop = i == activities.size();
                // The finished activity is destroyed before the one below restarts. Android
                // resumes the one below first, then stops and destroys the finished one.
                activity.close();
                if (wasTop && !activities.isEmpty()) {
                    activities.get(i - 1).restart().resume();
                }
            }
        }
        Thread.sleep(10);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> previous = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        if (previous != null) {
            previous.pause();
        }
        // A new instance always goes on top. Launch modes and flags such as
        // FLAG_ACTIVITY_CLEAR_TOP, which Android honours, are ignored.
        activities.add(Robolectric.buildActivity(type, intent).setup());
        if (previous != null && !previous.get().isFinishing()) {
            previous.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, service);
        }
        // One counter serves all services and is never reset. Android counts start IDs for each
        // service from 1.
        service.withIntent(intent).startCommand(0, ++startId);
    }
}
