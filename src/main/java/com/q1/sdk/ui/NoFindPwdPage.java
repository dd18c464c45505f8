/*
 * Message page shown when an account's password cannot be recovered here; confirm closes all
 * dialogs.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.q1.sdk.internal.RemoteConfig;
import com.q1.sdk.internal.ResourceIds;

/**
 * 对话框-无找回密码功能
 */
public class NoFindPwdPage extends DialogViewHandler {

    private TextView messageView;
    private Button confirmButton;
    private String message;

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_no_findpwd");
    }

    /**
     * A null or empty message selects the default text built in bindView.
     */
    NoFindPwdPage(String message) {
        this.message = message;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        confirmButton = view.findViewById(ResourceIds.getIdRes("q1noFinPwd_confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.dismissAll();
            }
        });
        messageView = view.findViewById(ResourceIds.getIdRes("q1messageView"));
        // A supplied message is shown as it is. Only the default text gets auto-linking, so the
        // service URL appended to it becomes tappable.
        if(!TextUtils.isEmpty(message))
            messageView.setText(message);
        else {
            messageView.setAutoLinkMask(Linkify.ALL);
            String defaultMessage = "该账号没有绑定手机和邮箱，无法在此找回，请联系客服处理:"+RemoteConfig.getServiceUrl();
            messageView.setText(defaultMessage);
        }
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void release() {
        // Release cancels the requests tied to this page's callbacks.
        getCallbacks().cancel();
    }

    @Override
    public int getTitleId() {
        return 0;
    }
}
