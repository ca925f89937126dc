package tasks;

import executor.HandlerExecutor;

/** Stand-in for the tasks library's executors. */
public final class TaskExecutors {
    /** Runs each continuation on the thread that completes the task. */
    public static final HandlerExecutor IMMEDIATE = new HandlerExecutor(1, null);
}
