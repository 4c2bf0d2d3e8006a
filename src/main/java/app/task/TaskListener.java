/*
 * Callbacks a task sends when it starts and finishes.
 */
package app.task;

public interface TaskListener {
    void onTaskStarted(Task task);
    void onTaskFinished(Task task);
}
