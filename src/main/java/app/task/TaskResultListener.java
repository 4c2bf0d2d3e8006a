/*
 * Implemented by fragments that receive each uncancelled finished task.
 */
package app.task;

public interface TaskResultListener {
    void onTaskResult(Task task);
}
