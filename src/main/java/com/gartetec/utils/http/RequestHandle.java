package com.gartetec.utils.http;

import java.util.concurrent.Future;

/**
 * Lets the caller cancel a submitted request or ask whether it has finished.
 */
public class RequestHandle {
    private final Future<?> future;

    public RequestHandle(Future<?> future) {
        this.future = future;
    }

    /**
     * A request that has not started never runs; interrupting a running one does not abort its
     * I/O, so its handler may still be called.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    public boolean isFinished() {
        return future.isDone();
    }

    public boolean isCancelled() {
        return future.isCancelled();
    }
}
