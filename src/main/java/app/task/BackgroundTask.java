/*
 * Base for work run as a Runnable. run calls notifyStarted, then the subclass's doInBackground,
 * then notifyFinished, which sets done before telling the listener. The listener is held through a
 * WeakReference, so the task does not keep it reachable. detachListener drops it during
 * configuration changes and setListener attaches a new one. At this level cancel refuses, and
 * isCancellable and isCancelled report false.
 */
package app.task;

import java.lang.ref.WeakReference;

public abstract class BackgroundTask<Result> implements Task, Runnable {

    protected String tag;
    protected String title;
    protected Boolean done = false;
    protected Boolean silent = false;
    protected Boolean showDialog = true;
    protected Result result;
    protected WeakReference<TaskListener> listener;

    public void notifyFinished() {
        // done is set before the callback, so if no listener is attached now, a reattached
        // TaskActivity still finds the task finished in onResumeFragments.
        done = true;
        // The listener is read once, as the main thread may detach it or the reference may clear.
        WeakReference<TaskListener> ref = listener;
        TaskListener l = ref != null ? ref.get() : null;
        if (l != null) {
            l.onTaskFinished(this);
        }
    }

    public void notifyStarted() {
        WeakReference<TaskListener> ref = listener;
        TaskListener l = ref != null ? ref.get() : null;
        if (l != null) {
            l.onTaskStarted(this);
        }
    }

    @Override
    public void run() {
        notifyStarted();
        // getResult returns the result field, so doInBackground is where a subclass must store its
        // output.
        doInBackground();
        notifyFinished();
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Boolean getDone() {
        return done;
    }

    @Override
    public void setListener(TaskListener listener) {
        // Each call makes a fresh weak reference, and passing null acts like having no listener
        // because get then returns null.
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public Boolean isCancellable() {
        return false;
    }

    @Override
    public Boolean shouldPopBackStack() {
        return false;
    }

    @Override
    public Boolean isSilent() {
        return silent;
    }

    @Override
    public Result getResult() {
        return result;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void detachListener() {
        listener = null;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public Boolean shouldShowDialog() {
        return showDialog;
    }

    public abstract void doInBackground();
}
