/*
 * Real-name verification dialog: the user enters a name and an ID number, both must be non-empty,
 * and AccountApi.realNameAuth checks them. On success, the age from AccountManager.calculateAge
 * decides the auth type. That type is saved in AccountPrefs and reported to both the SDK listener
 * and the ID-auth callback, and then the dialog is dismissed. A failed result or closing the
 * dialog reports failure to the same two listeners. The constructors decide whether close and back
 * buttons are offered.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.q1.sdk.account.AccountManager;
import com.q1.sdk.callback.IQ1IDAuthCallback;
import com.q1.sdk.callback.Q1SDKListener;
import com.q1.sdk.internal.AccountPrefs;
import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.RemoteConfig;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.DefaultResultListener;


import org.json.JSONObject;

class IdAuthHandler extends DialogViewHandler {
    /**
     * backEnabled keeps its default of false when the two-argument constructor is used.
     */
    private boolean cancelable = false;
    private boolean backEnabled = false;
    private int mode;
    private EditText nameInput, idNumberInput;

    IdAuthHandler(int mode, boolean cancelable) {
        this.cancelable = cancelable;
        this.mode = mode;
    }

    IdAuthHandler(int mode, boolean cancelable, boolean backEnabled) {
        this.cancelable = cancelable;
        this.mode = mode;
        this.backEnabled = backEnabled;
    }

    @Override
    public void bindView(View v) {
        super.bindView(v);
        TextView tvText = findViewByName("tv_auth_text");
        String text = RemoteConfig.getRealNameAuthentText();
        // The remote text replaces the layout's default only when it is non-empty.
        if (!TextUtils.isEmpty(text)) {
            tvText.setText(text);
        }

        nameInput = findView(v, "q1idauth_name");
        idNumberInput = findView(v, "q1idauth_id");

        findView(v, "q1idauth_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyIdentity(nameInput.getText().toString(), idNumberInput.getText().toString());
            }
        });
    }

    private void verifyIdentity(final String name, final String idNumber) {
        if (TextUtils.isEmpty(name)) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_name_empty"));
            return;
        }
        if (TextUtils.isEmpty(idNumber)) {
            AccountUtils.showToast(ResourceIds.getStringRes("q1_hint_id_empty"));
            return;
        }

        AccountApi.realNameAuth(name, idNumber, new DefaultResultListener() {
            @Override
            public void onJson(JSONObject response) {
                super.onJson(response);
                int authType;
                int age = getAgeFromId(idNumber);
                // Ages 0 to 17 give 2 and everything else gives 1; for example, 16 gives 2, 30
                // gives 1, and a negative result also gives 1.
                if (age < 18 && age >= 0) {
                    authType = 2;
                } else {
                    authType = 1;
                }
                // The status is stored before either listener is notified.
                AccountPrefs.getInstance().setStatus(authType);
                Q1SDKListener sdkListener = SdkManager.getInstance().getSdkListener();
                IQ1IDAuthCallback authCallback = SdkManager.getInstance().getIdAuthCallback();
                // Each listener is null-checked on its own, so either, both or neither may be set.
                if (sdkListener != null) {
                    sdkListener.onAuthSuccess(authType);
                }
                if (authCallback != null) {
                    authCallback.onAuthSuccess(authType /*代表成人认证（authType == 1）还是未成年（authType == 2）*/);
                }
                dismissDialog();
            }

            @Override
            public void onResult(int code, int statusCode) {
                // super runs the default result handling first, and then both listeners get
                // onAuthFail.
                super.onResult(code, statusCode);
                Q1SDKListener sdkListener = SdkManager.getInstance().getSdkListener();
                IQ1IDAuthCallback authCallback = SdkManager.getInstance().getIdAuthCallback();
                if (sdkListener != null) {
                    sdkListener.onAuthFail();
                }
                if (authCallback != null) {
                    authCallback.onAuthFail();
                }
            }
        }, getCallbacks());
    }

    private int getAgeFromId(String idNumber) {
        return AccountManager.getInstance().calculateAge(idNumber);
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_id_auth");
    }

    @Override
    public int getTitleId() {
        return ResourceIds.getStringRes("q1_title_idauth");
    }

    @Override
    public boolean isCloseEnabled() {
        // Close is offered only if the caller passed cancelable as true.
        return cancelable;
    }

    @Override
    public boolean isBackEnabled() {
        return backEnabled;
    }

    @Override
    protected void dismissDialog() {
        SdkLog.infoWithTag("Alex", "close Q1IdAuthViewHandler");
        super.dismissDialog();
    }

    @Override
    protected void close() {
        // Closing counts as a failed verification, so dismissing the dialog triggers onAuthFail
        // just as a rejected request does.
        super.close();
        Q1SDKListener sdkListener = SdkManager.getInstance().getSdkListener();
        IQ1IDAuthCallback authCallback = SdkManager.getInstance().getIdAuthCallback();
        if (sdkListener != null) {
            sdkListener.onAuthFail();
        }
        if (authCallback != null) {
            authCallback.onAuthFail();
        }
    }

    @Override
    public void release() {
        super.release();
    }
}
