/*
 * Activity base that hosts background tasks and shows one shared progress dialog while they run.
 * Task callbacks are posted to the main-thread handler. A start shows the dialog. A finish shows
 * the tag as a toast and, unless the activity is paused, closes the dialog if it was the last
 * task, passes the task to result-listening fragments and removes it. Tasks that finish while
 * paused stay in the set with done true and are handled in onResumeFragments. The task set
 * survives configuration changes as the non-configuration instance, and the dialog flag survives
 * through saved state.
 */
package app.task;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.context.StringResources;
import logging.AppLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TaskActivity extends AppCompatActivity implements TaskListener {

    /**
     * Tags of fragments that receive results; setFragmentTags replaces this reference rather than
     * copying the list.
     */
    private List<String> taskFragmentTags = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Whether the dialog should be visible; it stays true through a pause so onResumeFragments can
     * show it again, and dismissal or cancel clears it.
     */
    private Boolean dialogShowing = false;
    /**
     * Starts true, so finish messages arriving before the first onResumeFragments are deferred.
     */
    private Boolean paused = true;
    private Set<Task> tasks = new HashSet<>();
    protected final Handler handler = new Handler(Looper.getMainLooper());

    private void handleTaskDone(final Task task) {
        // The size is checked before the caller removes the task, so 1 means this is the last
        // task; with two tasks running, the dialog stays up after the first finishes.
        if (tasks.size() <= 1) {
            AppLog.i("Dismissing dialog, all tasks done");
            if (progressDialog != null) progressDialog.dismiss();
            dialogShowing = false;
        }
        // Cancelled tasks reach no fragment and never pop the back stack.
        if (!task.isCancelled()) {
            for (String fragTag : taskFragmentTags) {
                final Fragment frag = getSupportFragmentManager().findFragmentByTag(fragTag);
                if (frag instanceof TaskResultListener) {
                    ((TaskResultListener) frag).onTaskResult(task);
                }
            }
            if (task.shouldPopBackStack()) {
                AppLog.i("PopBackStack()");
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    private void handleTaskMessage(final Task task) {
        if (task.getTag() != null) {
            AppLog.i("Showing message %s", task.getTag());
            Toast.makeText(this, task.getTag(), Toast.LENGTH_SHORT).show();
        }
        // While paused, finished tasks are handled in onResumeFragments()
        if (!paused) {
            handleTaskDone(task);
            tasks.remove(task);
        }
    }

    private void showTaskDialog(final Task task) {
        ensureProgressDialog();
        if (task.getTitle() != null) {
            progressDialog.setTitle(task.getTitle());
        }
        progressDialog.setMessage(task.getTag() == null ? getString(StringResources.contacting_server) : task.getTag());
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        dialogShowing = true;
    }

    private void ensureProgressDialog() {
        // A dialog that is not currently showing is replaced by a new instance instead of being
        // shown again.
        if (progressDialog == null || !progressDialog.isShowing()) {
            AppLog.i("Creating new progress dialog.");
            progressDialog = new ProgressTaskDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(StringResources.contacting_server));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // Back closes the dialog for good, so it does not come back on resume.
            progressDialog.setOnCancelListener(dialog -> dialogShowing = false);
        }
    }

    @Override
    public void onTaskStarted(final Task task) {
        if (task.shouldShowDialog()) {
            // The callback comes from whatever thread runs the task, so the dialog work is posted
            // to the main looper.
            handler.post(() -> showTaskDialog(task));
        }
    }

    // Keeps the running tasks across configuration changes
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Detaching stops callbacks into this instance, which is being torn down; the next
        // onCreate reattaches them.
        for (final Task task : tasks) {
            task.detachListener();
        }
        return tasks;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        AppLog.i("Entering onResumeFragments()");
        paused = false;
        if (dialogShowing) {
            AppLog.i("Showing pd onResumeFragments()");
            ensureProgressDialog();
            progressDialog.show();
        }
        // Tasks that finished during the pause are handled here, and removing through the iterator
        // keeps the loop valid.
        for (final Iterator<Task> iterator = tasks.iterator(); iterator.hasNext(); ) {
            final Task task = iterator.next();
            if (task.getDone()) {
                AppLog.i("Handling BackgroundTask - finished while paused");
                handleTaskDone(task);
                iterator.remove();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast of the set returned by onRetainCustomNonConfigurationInstance, which is
        // null on a fresh start.
        tasks = (Set<Task>) getLastCustomNonConfigurationInstance();
        if (tasks == null) tasks = new HashSet<>();
        else {
            for (Task task : tasks) {
                task.setListener(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.i("Entering onPause()");
        paused = true;
        if (progressDialog != null && progressDialog.isShowing()) {
            AppLog.i("Dismissing progressDialog onPause()");
            progressDialog.dismiss();
            // The flag stays true so the dialog is shown again in onResumeFragments.
            dialogShowing = true;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Same key as written in onSaveInstanceState.
        dialogShowing = savedInstanceState.getBoolean("SHOW_PD");
        AppLog.i("Restored state of showPd: %s", dialogShowing);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("SHOW_PD", dialogShowing);
        AppLog.i("Saved state of showPd: %s", dialogShowing);
    }

    public void addTask(Task task) {
        tasks.add(task);
        task.setListener(this);
    }

    public Set<Task> getTasks() {
        return tasks;
    }

    public void setFragmentTags(List<String> fragTags) {
        taskFragmentTags = fragTags;
    }

    @Override
    public void onTaskFinished(Task task) {
        // handleTaskMessage checks paused when the posted message runs on the main thread, not
        // when the task finished.
        handler.post(() -> handleTaskMessage(task));
    }
}
