/*
 * Contract TaskActivity and its dialog use to track work, its listener, result, dialog and
 * cancellation behaviour.
 */
package app.task;

public interface Task {

    String getTag();

    Boolean getDone();

    void setListener(TaskListener listener);

    boolean cancel(boolean mayInterruptIfRunning);

    Boolean isCancellable();

    Boolean shouldPopBackStack();

    Boolean isSilent();

    Object getResult();

    String getTitle();

    void detachListener();

    boolean isCancelled();

    Boolean shouldShowDialog();
}
