/*
 * A one-way cancel flag, passed as the token to AsyncExecutor.submit and continueWith; nothing
 * resets it.
 */
package com.q1.sdk.internal.task;

/**
 * Cancellation for the requests of one page or dialog: once cancelled, continuations that carry
 * its token do not run.
 */
public class RequestOptions {
    /**
     * volatile, so a cancel made on one thread is seen by the executor thread that checks it.
     */
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * The options are their own token.
     */
    public RequestOptions getCancelToken() {
        return this;
    }
}
