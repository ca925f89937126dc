package executor;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Stand-in for the support library's handler executor and the tasks library's immediate executor
 * (merged under one name): mode 0 posts each command to its handler, any other mode runs it at once.
 */
public final class HandlerExecutor implements Executor {
    public final int mode;
    public final Handler handler;

    public HandlerExecutor(int mode, Handler handler) {
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        if (mode == 0) {
            if (!handler.post(command)) {
                throw new java.util.concurrent.RejectedExecutionException(handler + " is shutting down");
            }
        } else {
            command.run();
        }
    }
}
