/*
 * Runs the UI steps around an account request as tasks on AsyncExecutor.DEFAULT_EXECUTOR.
 * runAction shows the loading dialog before the request. dispatchCallback hides that dialog once a
 * response JSON exists, reads its code and sends the result to the listener. A success passes the
 * whole JSON to onJson. Any other code goes to onResult with a string resource id from
 * ResponseCodeResolver.
 */
package com.q1.sdk.internal.account;

import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.internal.task.AsyncExecutor;
import com.q1.sdk.internal.task.RequestOptions;
import com.q1.sdk.ui.DialogManager;

import java.util.concurrent.Callable;

import org.json.JSONObject;

final class ResponseCallbacks {

    /**
     * Cached once when the class loads. ResponseCodeResolver returns a single shared instance, so
     * there is no per-call state here.
     */
    private static ResponseCodeResolver resolver = ResponseCodeResolver.getInstance();

    static AsyncExecutor<Void> runAction(final RequestOptions options) {
        return AsyncExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                DialogManager.showLoading(options);
                return null;
            }
        }, AsyncExecutor.DEFAULT_EXECUTOR);
    }

    static AsyncExecutor<Void> dispatchCallback(final JSONObject json,
                                                final int command,
                                                final ResultListener callback,
                                                final RequestOptions options) {
        // options must not be null, because its cancel token is read while the task is submitted.
        // Only this task takes a cancel token; runAction's task does not.
        return AsyncExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                DialogManager.dismissLoading();
                // A response without a "code" field yields -9, which the resolver maps to the
                // common N9 message.
                final int code = ResponseParser.parseCode(json);

                SdkLog.info("InnerCallbackParser code:" + code);
                // A null callback still lets the loading dialog close; only the notification is
                // skipped.
                if (callback != null) {
                    if (resolver.isSuccess(code)) {
                        callback.onJson(json);
                    } else {
                        callback.onResult(code, resolver.resourceId(command, code));
                    }
                }
                return null;
            }
        }, AsyncExecutor.DEFAULT_EXECUTOR, options.getCancelToken());
    }
}
