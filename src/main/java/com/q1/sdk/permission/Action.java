/*
 * A callback that receives one value of type T.
 */
package com.q1.sdk.permission;

public interface Action<T> {

    void onAction(T data);
}
