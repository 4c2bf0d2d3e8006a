/*
 * Spinner dialog that TaskActivity shows while tasks run. Pressing back cancels, detaches and
 * removes every cancellable task from the activity's own set. The dialog closes and the fragment
 * back stack pops only if no task was left running. The activity is held weakly, so the dialog
 * does not keep it reachable.
 */
package app.task;

import android.app.ProgressDialog;

import logging.AppLog;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public class ProgressTaskDialog extends ProgressDialog {

    private WeakReference<TaskActivity> activityRef;

    ProgressTaskDialog(final TaskActivity activity) {
        super(activity);
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onBackPressed() {
        // Once the activity has been collected, back presses are ignored.
        TaskActivity activity = activityRef.get();
        if (activity != null) {
            // Back only closes the dialog when every task could be cancelled
            boolean shouldCancel = true;
            for (final Iterator<Task> iterator = activity.getTasks().iterator(); iterator.hasNext(); ) {
                final Task task = iterator.next();
                if (task.isCancellable()) {
                    AppLog.i("Cancelling task");
                    task.cancel(false);
                    task.detachListener();
                    // Removing through the iterator edits the activity's set without breaking the
                    // loop.
                    iterator.remove();
                } else {
                    shouldCancel = false;
                }
            }
            if (shouldCancel) {
                super.onBackPressed();
                activity.getSupportFragmentManager().popBackStack();
            }
        }
    }
}
