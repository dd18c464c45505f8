package com.q1.sdk.ui;

import android.view.View;
import android.widget.Button;

import com.q1.sdk.internal.LoginListener;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.DefaultResultListener;

import org.json.JSONObject;

/**
 * 无注册信息界面
 */
public class NoRegisterPage extends DialogViewHandler {

    private Button quickStartButton,requestCodeButton;
    private String account;
    private boolean fromLogin;

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_no_register");
    }

    /**
     * fromLogin decides what quick start does and is passed on to the phone confirm dialog.
     */
    NoRegisterPage(String account,boolean fromLogin) {
        this.account = account;
        this.fromLogin = fromLogin;
    }


    @Override
    public void bindView(View view) {
        super.bindView(view);
        quickStartButton = view.findViewById(ResourceIds.getIdRes("q1noregister_quickstart"));
        requestCodeButton = view.findViewById(ResourceIds.getIdRes("q1noregister_cancel"));
        // From the login flow quick start runs a quick login; otherwise it only closes every dialog.
        quickStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fromLogin) {
                    quickRegister();
                }else {
                    DialogManager.dismissAll();
                }
            }
        });
        // This button sends a phone code to the account. The phone confirm dialog opens only when a JSON
        // response arrives; an error result gets just the default handling.
        requestCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountApi.sendPhoneCode(account, new DefaultResultListener() {
                    @Override
                    public void onResult(int code, int resId) {
                        super.onResult(code, resId);
                    }

                    @Override
                    public void onJson(JSONObject json) {
                        super.onJson(json);
                        DialogManager.showPhoneConfirmDialog(account, fromLogin);
                    }
                }, getCallbacks());
            }
        });

    }

    /**
     * Empty account and password request a quick login. The last argument is false here, while
     * PhoneRegisterPage passes true.
     */
    private void quickRegister(){
        AccountApi.login("", "", new LoginListener(), getCallbacks(), false);
    }

    @Override
    public void release() {
        getCallbacks().cancel();
    }

    @Override
    public int getTitleId() {
        return 0;
    }
}
