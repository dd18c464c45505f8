/*
 * A transparent, untitled progress dialog whose text is set on each call. Cancelling it with the
 * back key cancels the RequestOptions passed to setCallback.
 */
package com.q1.sdk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.task.RequestOptions;

public class LoadingDialog extends BaseDialog implements DialogInterface.OnCancelListener {

    private TextView messageView;
    private RequestOptions eventCallback;

    public LoadingDialog(Context context) {
        super(context);
        // requestFeature must run before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(ResourceIds.getLayoutRes("q1_loading"));
        messageView = findViewById(ResourceIds.getIdRes("q1_loading"));
        // Turns back-key cancel on again after BaseDialog disabled it. Outside touch stays
        // disabled, because only setCancelable is changed.
        setCancelable(true);
        setOnCancelListener(this);
    }

    public void showMessage(int id) {
        messageView.setText(id);
        show();
    }

    public void setCallback(RequestOptions callback) {
        this.eventCallback = callback;
    }

    public void showMessage(String text) {
        messageView.setText(text);
        show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (eventCallback != null) {
            eventCallback.cancel();
        }
    }
}
