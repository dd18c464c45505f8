/*
 * Receives WeChat OpenSDK responses. A login response with ERR_OK hands its code to the
 * WxAuthManager singleton, which passes it to its registered listener. Every login response then
 * closes this activity, whatever its errCode. Share responses go to the handler in
 * BaseShareActivity, and other response types are only logged.
 */
package com.q1.sdk.socialize;

import android.os.Bundle;

import com.q1.sdk.internal.AppConfig;
import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.socialize.wxauth.WxAuthManager;
import com.q1.sdk.socialize.share.core.ui.BaseShareActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class Q1WXEntryActivity extends BaseShareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getAppId() {
        return AppConfig.getWeixinAppId();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        SdkLog.error("MorganWXEntryActivity onResp baseResp.getType:" + baseResp.getType());

        if (baseResp instanceof SendAuth.Resp) {
            //登录回调
            SdkLog.info("------------登陆回调------------");
            SendAuth.Resp resp = (SendAuth.Resp)baseResp;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK://用户同意
                    // String.valueOf turns a null code into the text "null" instead of passing
                    // null on.
                    String code = String.valueOf(resp.code);
                    SdkLog.info("------------登陆成功-----------"+ code);
                    // Throws if no WxAuthListener has been set on WxAuthManager.
                    WxAuthManager.getInstance().sendAuthCode(code);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED://用户拒绝授权
                    SdkLog.info("------------用户拒绝授权-----------"+resp.errCode);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
                    SdkLog.info("------------用户取消登录-----------"+resp.errCode);
                    break;
                default:
                    break;
            }
            // Runs for denied, cancelled and unknown codes as well, so the activity does not stay
            // open after any login response.
            finish();
        } else if (baseResp instanceof SendMessageToWX.Resp) {
            //分享回调
            SdkLog.info("------------分享回调------------");
            super.onResp(baseResp);
        }

    }
}
