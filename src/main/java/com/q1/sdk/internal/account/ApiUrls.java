/*
 * Builds the full request URL for a numeric command by joining a host base and an endpoint path.
 * buildRequestUrl picks the path from the command, and baseUrl picks the host from the command
 * group and the server mode. The mode is read from the SdkManager singleton on every call, so
 * switching review or debug mode changes every URL built after that. Only the listed commands map
 * to a named endpoint.
 */
package com.q1.sdk.internal.account;

import com.q1.sdk.internal.SdkManager;

public class ApiUrls {

    static String buildRequestUrl(int cmd) {
        StringBuilder b = new StringBuilder();
        String p = null;

        switch (cmd) {
            case 2:
                p = "MUserLogOnV2";
                break;
            case 27:
                p = "MOpenUserLogOn";
                break;
            case 8:
                p = "MCheckUserV2";
                break;
            case 3:
                p = "MRegisterVerifyCodeV2";
                break;
            case 4:
                p = "MRegisterByPWDCheck";
                break;
            case 12:
                p = "MRegisterByPWD";
                break;
            case 13:
                p = "MRealNameAuthent";
                break;
            case 16:
                p = "MCheckUserNameExists";
                break;
            case 5:
                p = "MSetPasswordAIVerifyCode";
                break;
            case 17:
                p = "MSetPasswordAICheck";
                break;
            case 18:
                p = "MSetPasswordAI";
                break;
            case 6:
                p = "MForgotPasswordV2";
                break;
            case 23:
                p = "MSetPassword";
                break;
            case 28:
                p = "MUserBindAIVerifyCode";
                break;
            case 29:
                p = "MUserBindAICheck";
                break;
            case 30:
                p = "MUserBindAI";
                break;
            case 7:
                p = "MUserRegisterV2";
                break;
            case 9:
                p = "AppLog/AddAppStartLog";
                break;
            case 10:
                p = "AppLog/AddAppLoginLog";
                break;
            case 26:
                p = "AppLog/AppSdkCodeSet";
                break;
            case 15:
                p = "MGetConfigData";
                break;
            case 19:
                p = "MBindPhoneVerifyCode";
                break;
            case 20:
                p = "MBindPhone";
                break;
            case 21:
                p = "MBindEmailVerifyCode";
                break;
            case 22:
                p = "MBindEmail";
                break;
            case 14:
                p = "AddAppPayLog";
                break;
            case 11:
                p = "AppLog/AddAppUserLevelLog";
                break;
        }

        // Every base ends with a slash, so the paths are written without a leading one.
        b.append(baseUrl(cmd)).append(p);

        return b.toString();
    }

    /**
     * Log commands (9, 10, 11, 14, 26) use the appdata host, login commands (2, 8, 27) the login
     * host, and all others the passport host. isReviewServer takes precedence over isDebug; only
     * the isDebug hosts use plain http on port 800.
     */
    private static String baseUrl(int cmd) {
        String base;
        // These command groups must stay in step with the cases in buildRequestUrl. A new log or
        // login command added there but not here falls through to the passport host.
        if (cmd == 10
                || cmd == 9
                || cmd == 11
                || cmd == 14
                || cmd == 26) {
            // The review check runs first, so a review build never reaches the debug branch even
            // when isDebug is also true.
            if (SdkManager.getInstance().isReviewServer()) {
                base = "https://appdata-review.gamesdk.example/api/";
            } else {
                if (SdkManager.getInstance().isDebug()) {
                    base = "http://appdata.4g.gamesdk.example:800/api/";
                } else {
                    base = "https://appdata.gamesdk.example/api/";
                }
            }
        } else if (cmd == 2
                || cmd == 8
                || cmd == 27) {
            if (SdkManager.getInstance().isReviewServer()) {
                base = "https://login-review.gamesdk.example/mapi.asmx/";
            } else {
                if (SdkManager.getInstance().isDebug()) {
                    base = "http://login.4g.gamesdk.example:800/mapi.asmx/";
                } else {
                    base = "https://login1.gamesdk.example/mapi.asmx/";
                }
            }
        } else {
            if (SdkManager.getInstance().isReviewServer()) {
                base = "https://passport-review.gamesdk.example/mapi.asmx/";
            } else {
                if (SdkManager.getInstance().isDebug()) {
                    base = "http://passport.4g.gamesdk.example:800/mapi.asmx/";
                } else {
                    base = "https://passport.gamesdk.example/mapi.asmx/";
                }
            }
        }
        return base;
    }
}
