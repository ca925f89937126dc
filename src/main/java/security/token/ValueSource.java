package security.token;

import tasks.TaskState;

/**
 * Named source of a string value delivered asynchronously.
 */
public interface ValueSource {

    /** The task (the tasks stand-in) that completes with the value. */
    TaskState valueAsync();

    void reset();

    String name();
}
