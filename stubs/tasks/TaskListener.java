package tasks;

/** Stand-in for the tasks library's completion listener. */
public interface TaskListener {
    void onComplete(TaskState task);
}
