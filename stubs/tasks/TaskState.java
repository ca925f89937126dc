package tasks;

import java.util.ArrayList;

/**
 * Stand-in for the tasks library's task: completes once, with a result or an exception, and then
 * tells each queued listener once.
 */
public final class TaskState {
    public final ArrayList<TaskListener> listenerQueue = new ArrayList<>();
    public boolean complete;
    public boolean successful;
    public Object result;
    public Exception exception;

    public void setResult(Object value) {
        result = value;
        successful = true;
        complete = true;
        notifyListeners();
    }

    public void setException(Exception e) {
        exception = e;
        complete = true;
        notifyListeners();
    }

    public void addListener(TaskListener listener) {
        listenerQueue.add(listener);
        notifyListeners();
    }

    public void notifyListeners() {
        while (complete && !listenerQueue.isEmpty()) {
            listenerQueue.remove(0).onComplete(this);
        }
    }
}
