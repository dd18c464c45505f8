/*
 * A small promise type. submit runs a Callable on an executor and completes the returned task
 * once, with the result, the exception or a cancellation. The task's monitor guards both
 * completion and the registering of continuations. A continuation added before completion runs on
 * the completing thread; one added afterwards runs at once on the caller's thread. continueWith
 * and then build new tasks that follow an earlier one, so background work and main-thread delivery
 * chain without nested callbacks.
 */
package com.q1.sdk.internal.task;

import android.os.Handler;
import android.os.Looper;

import com.q1.sdk.internal.SdkLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A task that completes once with a result, an error or a cancellation, and runs its
 * continuations on the executors they name.
 */
public class AsyncExecutor<T> {
    /**
     * A cached pool creates threads as needed and reuses idle ones, so background tasks do not
     * wait for a free thread.
     */
    public static final Executor BACKGROUND = Executors.newCachedThreadPool();
    /**
     * Posts to the main looper's handler, so work runs later even when it is submitted from the
     * main thread.
     */
    public static final Executor MAIN = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };
    /**
     * Result delivery shows dialogs and toasts, so it runs on the UI thread.
     */
    public static final Executor DEFAULT_EXECUTOR = MAIN;

    /**
     * All four fields are written once, inside complete's synchronized block, and read through
     * synchronized getters.
     */
    private boolean completed;
    private boolean cancelled;
    private T result;
    private Exception error;
    /**
     * Continuations wait here until completion. complete then sets the list to null, and whenDone
     * checks completed first, so nothing is ever added to the null list.
     */
    private List<Runnable> continuations = new ArrayList<Runnable>();

    public static <T> AsyncExecutor<T> submit(Callable<T> callable) {
        // Uses BACKGROUND and no token.
        return submit(callable, BACKGROUND, null);
    }

    public static <T> AsyncExecutor<T> submit(Callable<T> callable, Executor executor) {
        return submit(callable, executor, null);
    }

    /**
     * The callable is skipped, and the task cancelled, when the token is cancelled before it runs.
     */
    public static <T> AsyncExecutor<T> submit(final Callable<T> callable, Executor executor, final RequestOptions token) {
        final AsyncExecutor<T> task = new AsyncExecutor<T>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The token is checked when the runnable runs, not at submit, so a cancel that
                // comes between the two still skips the callable.
                if (token != null && token.isCancelled()) {
                    task.complete(null, null, true);
                    return;
                }
                // An exception from the callable completes the task with that error and a null
                // result; it is logged, not rethrown.
                try {
                    task.complete(callable.call(), null, false);
                } catch (Exception e) {
                    SdkLog.info("task failed: " + e);
                    task.complete(null, e, false);
                }
            }
        });
        return task;
    }

    public <R> AsyncExecutor<R> continueWith(RequestCallback<T, R> callback) {
        // Uses BACKGROUND, unlike then, which uses MAIN.
        return continueWith(callback, BACKGROUND, null);
    }

    public <R> AsyncExecutor<R> continueWith(RequestCallback<T, R> callback, Executor executor) {
        return continueWith(callback, executor, null);
    }

    /**
     * The callback runs after this task completes in any way, error or cancellation included, and
     * receives this task. Outside this class only getResult is visible, and it is null in those
     * cases.
     */
    public <R> AsyncExecutor<R> continueWith(final RequestCallback<T, R> callback, final Executor executor, final RequestOptions token) {
        final AsyncExecutor<R> next = new AsyncExecutor<R>();
        whenDone(new Runnable() {
            @Override
            public void run() {
                // The callback is submitted only once this task is done, so the token is checked
                // at that point; next then takes the outcome of the submitted task.
                next.follow(submit(new Callable<R>() {
                    @Override
                    public R call() throws Exception {
                        return callback.execute(AsyncExecutor.this);
                    }
                }, executor, token));
            }
        });
        return next;
    }

    /**
     * Runs the callback on the UI thread and completes when the task it returns completes; a
     * null task completes at once.
     */
    public <R> AsyncExecutor<R> then(RequestCallback<T, AsyncExecutor<R>> callback) {
        final AsyncExecutor<R> next = new AsyncExecutor<R>();
        // outer's result is itself a task: the one the callback returned, or null if the callback
        // returned null, threw or was cancelled.
        final AsyncExecutor<AsyncExecutor<R>> outer = continueWith(callback, MAIN);
        outer.whenDone(new Runnable() {
            @Override
            public void run() {
                AsyncExecutor<R> inner = outer.getResult();
                if (inner == null) {
                    // With no inner task, next ends with outer's error and cancel flag, so an
                    // exception thrown by the callback reaches next.
                    next.complete(null, outer.getError(), outer.isCancelled());
                } else {
                    // Otherwise next completes only when the inner task does, with the same
                    // outcome.
                    next.follow(inner);
                }
            }
        });
        return next;
    }

    public synchronized T getResult() {
        return result;
    }

    private synchronized Exception getError() {
        return error;
    }

    private synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * Copies source's final state into this task once source completes; if source is already done,
     * this happens at once on the calling thread.
     */
    private void follow(final AsyncExecutor<T> source) {
        source.whenDone(new Runnable() {
            @Override
            public void run() {
                complete(source.getResult(), source.getError(), source.isCancelled());
            }
        });
    }

    /**
     * The check and the add share the lock with complete, so a continuation is either queued
     * before completion or run after it, never lost.
     */
    private void whenDone(Runnable continuation) {
        synchronized (this) {
            if (!completed) {
                continuations.add(continuation);
                return;
            }
        }
        // The continuation runs outside the lock, so it can register further continuations or
        // complete other tasks.
        continuation.run();
    }

    /**
     * Only the first call takes effect; later calls return at once, so a task's outcome never
     * changes.
     */
    private void complete(T value, Exception e, boolean cancel) {
        List<Runnable> pending;
        synchronized (this) {
            if (completed) {
                return;
            }
            completed = true;
            result = value;
            error = e;
            cancelled = cancel;
            pending = continuations;
            continuations = null;
        }
        // Runs on the completing thread after the lock is released, in the order the continuations
        // were added.
        for (Runnable continuation : pending) {
            continuation.run();
        }
    }
}
