/*
 * Turns a command and a server result code into an Android string resource id for a user-facing
 * message. formatKey builds a resource name from the two numbers. lookupId then resolves that name
 * through ResourceIds and falls back to a generic error string when the name is unknown. isSuccess
 * treats only code 1 as success. The single instance is created lazily with double-checked locking
 * on a volatile field.
 */
package com.q1.sdk.internal.account;

import android.content.res.Resources;
import android.text.TextUtils;

import com.q1.sdk.internal.ResourceIds;

public final class ResponseCodeResolver {

    private ResponseCodeResolver() {
    }

    private static volatile ResponseCodeResolver instance;

    public static ResponseCodeResolver getInstance() {
        if (instance == null) {
            synchronized (ResponseCodeResolver.class) {
                if (instance == null) {
                    instance = new ResponseCodeResolver();
                }
            }
        }
        return instance;
    }

    /**
     * formatKey runs outside lookupId's try block. A command with no prefix therefore throws
     * IllegalArgumentException to the caller instead of using the fallback string.
     */
    public int resourceId(int command, int code) {
        String key = formatKey(command, code);
        return lookupId(key);
    }

    private int lookupId(String key) {
        int resId;

        try {
            resId = ResourceIds.getStringRes(key);
            // A zero id is treated as a missing resource and thrown, so it takes the same fallback
            // path as a lookup error.
            if (resId == 0) {
                throw new Resources.NotFoundException(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resId = ResourceIds.getStringRes("Q1_Resp_Request_Code_Error");
        }
        return resId;
    }

    private String formatKey(int command, int code) {
        String key = String.valueOf(code);
        String prefix;

        // Codes 0, 2 and 3 share common messages for every command; for example, code 2 gives
        // "Q1_Resp_Common_2".
        switch (code) {
            case 0:
            case 2:
            case 3:
                prefix = "Q1_Resp_Common_%s";
                break;
            default:
                if (code < 0) {
                    // Android resource names cannot contain '-', so a negative code is written as
                    // N plus its magnitude. For example, -5 with command 2 gives
                    // "Q1_Resp_Login_N5".
                    key = "N" + String.valueOf(Math.abs(code));
                    // -9 is the default ResponseParser.parseCode returns when "code" is absent. It
                    // maps to "Q1_Resp_Common_N9" for any command.
                    if (code == -9) {
                        prefix = "Q1_Resp_Common_%s";
                        // This break leaves the outer switch, so the command switch below is
                        // skipped.
                        break;
                    }
                }
                // Other codes get a prefix for each command; for example, code 4 with command 13
                // gives "Q1_Resp_IdAuth_4". Log commands such as 9 or 14 have no prefix here.
                switch (command) {
                    case 2:
                        prefix = "Q1_Resp_Login_%s";
                        break;
                    case 27:
                        prefix = "Q1_Resp_MOpenUserLogOn_%s";
                        break;
                    case 8:
                        prefix = "Q1_Resp_Bind_%s";
                        break;
                    case 3:
                        prefix = "Q1_Resp_RegisterVerifyCode_%s";
                        break;
                    case 4:
                        prefix = "Q1_Resp_MRegisterByPWDCheck_%s";
                        break;
                    case 6:
                        prefix = "Q1_Resp_ForgetPassword_%s";
                        break;
                    case 5:
                        prefix = "Q1_Resp_ForgetPasswordVerifyCode_%s";
                        break;
                    case 17:
                        prefix = "Q1_Resp_ForgetCheckCode_%s";
                        break;
                    case 18:
                        prefix = "Q1_Resp_ForgetSetPwd_%s";
                        break;
                    case 7:
                        prefix = "Q1_Resp_UserRegister_%s";
                        break;
                    case 16:
                        prefix = "Q1_Resp_UserNameExists_%s";
                        break;
                    case 12:
                        prefix = "Q1_Resp_SetPassword_%s";
                        break;
                    case 13:
                        prefix = "Q1_Resp_IdAuth_%s";
                        break;
                    case 19:
                        prefix = "Q1_Resp_MBindPhoneVerifyCode_%s";
                        break;
                    case 20:
                        prefix = "Q1_Resp_MBindPhone_%s";
                        break;
                    case 21:
                        prefix = "Q1_Resp_MBindEmailVerifyCode_%s";
                        break;
                    case 22:
                        prefix = "Q1_Resp_MBindEmail_%s";
                        break;
                    case 23:
                        prefix = "Q1_Resp_MSetPassword_%s";
                        break;
                    case 15:
                        prefix = "Q1_Resp_Config_%s";
                        break;
                    default:
                        prefix = null;
                        break;
                }
        }

        if (TextUtils.isEmpty(prefix)) {
            throw new IllegalArgumentException("Commands : " + command + ", code : " + code + " doesn't exists ");
        }
        return String.format(prefix, key);
    }


    public boolean isSuccess(int code) {
        return code == 1;
    }
}
