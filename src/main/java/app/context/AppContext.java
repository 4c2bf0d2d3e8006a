/*
 * Keeps one shared instance that holds the Application, two executors and a service client, and
 * exposes them through static methods that all read that instance.
 */
package app.context;

import android.app.Application;

import app.ixdetix.service.IxdeTixServiceClient;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppContext {
    /**
     * Set by init and never cleared; every other static method reads it, so calling any of them
     * before init throws NullPointerException.
     */
    private static AppContext instance;
    private final ExecutorService cachedExecutor = Executors.newCachedThreadPool();
    /**
     * Runs tasks one at a time in submission order, while cachedExecutor may run them
     * concurrently.
     */
    private final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    private WeakReference<Application> appRef;
    private IxdeTixServiceClient serviceClient;
    private AppContext() {
    }

    /**
     * A repeat call keeps the existing instance and its executors and only replaces the stored
     * Application.
     */
    public static synchronized AppContext init(Application application) {
        if (instance == null) {
            instance = new AppContext();
        }
        instance.appRef = new WeakReference<>(application);
        return instance;
    }

    /**
     * The lock covers only the submission, not the task's later run on a pool thread.
     */
    public static synchronized void executeCached(Runnable runnable) {
        instance.cachedExecutor.execute(runnable);
    }

    public static synchronized void executeSingle(Runnable runnable) {
        instance.singleExecutor.execute(runnable);
    }

    public static String getStringByName(String name) {
        String packageName = getApplication().getPackageName();
        // getIdentifier returns 0 for an unknown name, and getString then throws
        // Resources.NotFoundException.
        int resId = getApplication().getResources().getIdentifier(name,
                "string", packageName);
        return getStringResource(resId);
    }

    public static Application getApplication() {
        return instance.appRef.get();
    }

    public static ExecutorService getCachedExecutor() {
        return instance.cachedExecutor;
    }

    public static IxdeTixServiceClient getServiceClient() {
        // Null until setServiceClient is called.
        return instance.serviceClient;
    }

    /**
     * The same client as getServiceClient.
     */
    public static IxdeTixServiceClient getLoginManager() {
        return instance.serviceClient;
    }

    public static int getIntegerResource(int resId) {
        return getApplication().getResources().getInteger(resId);
    }

    public static String getStringResource(int id) {
        return getApplication().getApplicationContext().getString(id);
    }

    public static void setServiceClient(IxdeTixServiceClient serviceClient) {
        instance.serviceClient = serviceClient;
    }
}
