/*
 * One step of a chain: it gets the finished earlier task and returns the next value, or throws,
 * which fails the next task.
 */
package com.q1.sdk.internal.task;

/**
 * A continuation: receives the finished task and returns the next task's result.
 */
public interface RequestCallback<TIn, TOut> {
    TOut execute(AsyncExecutor<TIn> task) throws Exception;
}
