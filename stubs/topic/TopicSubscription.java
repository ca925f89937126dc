package topic;

import java.io.IOException;

import tasks.TaskState;

/**
 * Stand-in for the push messaging library's topic operation (mode 10: subscribe to the topic).
 * There is no messaging server here, so the operation fails as when the service is not available.
 */
public final class TopicSubscription {
    public final int mode;
    public final String topic;

    public TopicSubscription(int mode, String topic) {
        this.mode = mode;
        this.topic = topic;
    }

    public void a(TaskState result) {
        result.setException(new IOException("SERVICE_NOT_AVAILABLE: no messaging server for topic " + topic));
    }
}
