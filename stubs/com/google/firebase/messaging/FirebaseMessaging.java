package com.google.firebase.messaging;

import core.AppInstance;
import tasks.TaskState;

/**
 * Stand-in for the push messaging library: one instance per app, whose topics task (h) is ready at
 * once; the topic operations themselves fail (see topic.TopicSubscription), as no server is here.
 */
public final class FirebaseMessaging {
    public static FirebaseMessaging instance;
    public final AppInstance app;
    public final TaskState h = new TaskState();

    private FirebaseMessaging(AppInstance app) {
        this.app = app;
        h.setResult(this);
    }

    public static synchronized FirebaseMessaging getInstance(AppInstance app) {
        if (instance == null) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }
}
