package tasks;

import java.util.concurrent.Executor;

import topic.TopicSubscription;

/**
 * Stand-in for the tasks library's success continuation: once the source task succeeds, the topic
 * operation runs on the executor and completes result; a failed source passes its exception on.
 */
public final class SuccessContinuation implements TaskListener {
    public final Executor executor;
    public final TopicSubscription operation;
    public final TaskState result;

    public SuccessContinuation(Executor executor, TopicSubscription operation, TaskState result) {
        this.executor = executor;
        this.operation = operation;
        this.result = result;
    }

    @Override
    public void onComplete(TaskState task) {
        executor.execute(() -> {
            if (task.successful) {
                operation.a(result);
            } else {
                result.setException(task.exception);
            }
        });
    }
}
