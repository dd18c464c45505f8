/*
 * A settings screen opened by start; the onComeback action runs when the user returns.
 */
package com.q1.sdk.permission;

public interface Setting {

    Setting onComeback(Setting.Action comeback);

    void start();

    interface Action {

        void onAction();
    }
}
