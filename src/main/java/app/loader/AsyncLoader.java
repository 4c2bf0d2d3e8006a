package app.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A loader that loads on a background thread, keeps its last result, and loads again when one of
 * its ChangeObservers sees a change.
 */
public abstract class AsyncLoader<T> extends AsyncTaskLoader<T> {
    private final List<ChangeObserver> observers = new ArrayList<>();
    private T result;

    public AsyncLoader(Context context) {
        super(context);
    }

    /**
     * Watches content for this loader; the loader unregisters it when it is reset.
     */
    public class ChangeObserver extends ContentObserver {
        /**
         * Construction adds it to this loader's list so onReset can unregister it; callers still
         * register it with a resolver.
         */
        public ChangeObserver() {
            // Main looper, so onChange and onContentChanged run on the main thread.
            super(new Handler(Looper.getMainLooper()));
            observers.add(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }

    @Override
    public void deliverResult(T data) {
        // Kept even while stopped, so the next start can hand it back without loading.
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        // Loads when a change came in while stopped, and whenever nothing has loaded yet.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        result = null;
        for (ChangeObserver observer : observers) {
            getContext().getContentResolver().unregisterContentObserver(observer);
        }
    }
}
