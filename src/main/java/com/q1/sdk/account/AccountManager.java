/*
 * Wraps the account server calls (account checks, password reset, phone and username registration,
 * real-name checks, game-account binding) and turns each reply into calls on a caller-supplied
 * callback. Each public method sends one AccountApi request with a listener: onJson is the success
 * path and onResult(mbRetNo, result) the failure path, where result is a string resource id or
 * mbRetNo is mapped through BindMessages. Most methods extend DefaultResultListener and call its
 * super methods around the callback; the binding methods use plain ResultListener. Registration
 * results also set the TouTiaoUtils register flag, and identity checks store an age status in
 * AccountPrefs.
 */
package com.q1.sdk.account;

import com.q1.sdk.callback.IQ1BindingCallback;
import com.q1.sdk.callback.IQ1CheckAccountCallback;
import com.q1.sdk.callback.IQ1CheckCallback;
import com.q1.sdk.callback.IQ1IDAuthCallback;
import com.q1.sdk.callback.Q1SDKListener;
import com.q1.sdk.callback.Q1UserInfo;
import com.q1.sdk.config.BindMessages;
import com.q1.sdk.internal.AccountPrefs;
import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.AppConfig;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.TouTiaoUtils;
import com.q1.sdk.internal.task.RequestOptions;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.DefaultResultListener;
import com.q1.sdk.internal.account.ResultListener;
import com.q1.sdk.ui.DialogManager;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供账号模块相关的 API 接口
 */
public class AccountManager {
    /**
     * Volatile so a thread reading it outside the lock in getInstance sees a fully built instance.
     */
    private volatile static AccountManager instance;

    private AccountManager() {

    }

    /**
     * Double-checked locking: the unlocked null test skips synchronization once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * creating one.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * 检查账号是否已存在
     * @param account
     * @param accountCallback
     */
    public void checkAccountExists(String account, final IQ1CheckAccountCallback accountCallback) {
        // Uses the reset-password code request as an existence probe: a sent code (onJson) means
        // the account exists, and error code 9 means it does not.
        AccountApi.sendResetPasswordCode(account, new DefaultResultListener() {
            @Override
            public void onResult(int mbRetNo, int result) {
                // On code 9, super.onResult is not called, so the loading dialog is dismissed
                // directly before returning.
                if (mbRetNo == 9) {
                    accountCallback.onAccountNotExist();
                    DialogManager.dismissLoading();
                } else {
                    accountCallback.onFailure(SdkManager.getInstance().getString(result));
                    // The failure callback runs before the default listener's own error handling.
                    super.onResult(mbRetNo, result);
                }
            }

            @Override
            public void onJson(JSONObject json) {
                super.onJson(json);
                accountCallback.onSuccess(json);
            }
        }, new RequestOptions());
    }

    /**
     * 验证校验码是否正确
     * @param account
     * @param checkCode
     * @param checkCallback
     */
    public void verifyCheckResult(String account, String checkCode, final IQ1CheckCallback checkCallback) {
        AccountApi.verifyUserCode(account, checkCode, new DefaultResultListener() {
            @Override
            public void onJson(JSONObject json) {
                // optString returns "" for a missing key, so a reply without "check" goes to
                // onError.
                String check = json.optString("check");
                String message = json.optString("message");
                // Only onJson is overridden here, so server error codes go to the default listener
                // alone and checkCallback gets no call for them.
                if (check.equals("1")) {
                    checkCallback.onSuccess();
                } else {
                    checkCallback.onError(message);
                }
            }
        }, new RequestOptions());
    }

    /**
     * 找回密码：用验证码设置新密码
     * @param account
     * @param verifyCode
     * @param newPassword
     * @param checkCallback
     */
    public void resetPassword(String account, String verifyCode, String newPassword, final IQ1CheckCallback checkCallback) {
        AccountApi.resetPassword(account, verifyCode, newPassword, new DefaultResultListener() {
            @Override
            public void onJson(JSONObject json) {
                super.onJson(json);
                checkCallback.onSuccess();
            }

            @Override
            public void onResult(int mbRetNo, int result) {
                super.onResult(mbRetNo, result);
                // result is a string resource id that is resolved to text for the callback.
                checkCallback.onError(SdkManager.getInstance().getAppContext().getResources().getString(result));
            }
        }, new RequestOptions());
    }

    /**
     * 绑定手机号时， 发送验证码
     * @param phone
     * @param checkCallback
     */
    public void sendVerifyCode(String phone, final IQ1CheckCallback checkCallback) {
        AccountApi.sendPhoneCode(phone, new DefaultResultListener() {
            @Override
            public void onResult(int mbRetNo, int result) {
                super.onResult(mbRetNo, result);
                checkCallback.onError(SdkManager.getInstance().getAppContext().getResources().getString(result));
            }

            @Override
            public void onJson(JSONObject json) {
                super.onJson(json);
                checkCallback.onSuccess();
            }
        }, new RequestOptions());
    }

    /**
     * 验证手机号绑定验证码是否正确
     * @param phone
     * @param code
     * @param checkCallback
     * @param accountType
     */
    public void verifyCodeWithType(String phone, String code, final IQ1CheckCallback checkCallback, int accountType) {
        AccountApi.verifyPhoneCode(phone, code, accountType, new DefaultResultListener() {
            @Override
            public void onJson(JSONObject json) {
                super.onJson(json);
                checkCallback.onSuccess();
            }

            @Override
            public void onResult(int mbRetNo, int result) {
                // super.onResult is not called here, so whatever the default listener does on
                // errors is skipped and only the callback reports the failure.
                checkCallback.onError(SdkManager.getInstance().getAppContext().getResources().getString(result));
            }
        }, new RequestOptions());
    }

    /**
     * 绑定手机号
     * @param phone
     * @param verifyCode
     * @param password
     * @param accountType
     * @param checkCallback
     */
    public void registerByPhone(String phone, String verifyCode, String password, int accountType, final IQ1CheckCallback checkCallback) {
        AccountApi.registerByPhone(phone, verifyCode, password, accountType, new DefaultResultListener() {
            @Override
            public void onJson(JSONObject json) {
                super.onJson(json);
                checkCallback.onSuccess();
                // Marks the session as a registration so TouTiaoUtils can tell it apart; the
                // failure branch clears the flag.
                TouTiaoUtils.instance().setRegister(true);
            }

            @Override
            public void onResult(int mbRetNo, int result) {
                super.onResult(mbRetNo, result);
                TouTiaoUtils.instance().setRegister(false);
                checkCallback.onError(SdkManager.getInstance().getAppContext().getResources().getString(result));
            }
        }, new RequestOptions());
    }

    public void checkRegisterable(String account, final IQ1CheckCallback checkCallback) {
        AccountApi.checkUserNameExists(account, new DefaultResultListener() {
            @Override
            public void onJson(JSONObject jsobject) {
                super.onJson(jsobject);
                // "0" means the name is taken; any other value, including "" for a missing key,
                // counts as available.
                String canreg = jsobject.optString("canreg");
                if (canreg.equals("0")) {
                    // The same string resource is both toasted and passed to onError, so the user
                    // sees it even if the caller shows nothing.
                    AccountUtils.showToast(ResourceIds.getStringRes("Q1_Resp_Register_10"));
                    checkCallback.onError(SdkManager.getInstance().getAppContext().getResources().getString(ResourceIds.getStringRes("Q1_Resp_Register_10")));
                } else {
                    checkCallback.onSuccess();
                }
            }

            @Override
            public void onResult(int mbRetNo, int result) {
                super.onResult(mbRetNo, result);
                checkCallback.onError(SdkManager.getInstance().getAppContext().getResources().getString(result));
            }
        }, new RequestOptions());
    }

    public void registerByUsername(String username, String password, int accountType, final IQ1CheckCallback checkCallback) {
        // Registration by username goes through the login-with-bind request; success sets the
        // register flag like phone registration.
        AccountApi.loginWithBind(username, password, accountType, new DefaultResultListener() {
            @Override
            public void onJson(JSONObject json) {
                super.onJson(json);
                checkCallback.onSuccess();
                TouTiaoUtils.instance().setRegister(true);
            }

            @Override
            public void onResult(int mbRetNo, int result) {
                super.onResult(mbRetNo, result);
                checkCallback.onError(SdkManager.getInstance().getAppContext().getResources().getString(result));
                TouTiaoUtils.instance().setRegister(false);
            }
        }, new RequestOptions());
    }

    /**
     * Takes the birth date (yyyyMMdd) from positions 6–13 of an 18-character ID, or yyMMdd from
     * 6–11 of a 15-character one with "19" in front. For example, "850301" at 6–11 gives
     * 1985-03-01, and age is the current year minus 1985, one less before March 1. Shorter input
     * throws StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    public int calculateAge(String idCard) {
        Calendar cal = Calendar.getInstance();
        String birth = "";
        if (idCard.length() == 15) {
            birth = "19" + idCard.substring(6, 12);
        } else {
            birth = idCard.substring(6, 14);
        }
        int age = cal.get(Calendar.YEAR) - Integer.valueOf(birth.substring(0, 4));
        // Compares month and day as MMDD numbers: on 15 July today is 715, and a birth part of
        // "0716" parses to 716, so 715 < 716 and a year is subtracted; for "0715" it stays.
        if ((cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH) < Integer.valueOf(birth.substring(4))) {
            age--;
        }
        return age;
    }

    /**
     * 验证用户身份证信息
     * @param realName
     * @param idCard
     * @param checkCallback
     */
    public void verifyIdentity(final String realName, final String idCard, final IQ1CheckCallback checkCallback) {
        AccountApi.realNameAuth(realName, idCard, new DefaultResultListener() {
            @Override
            public void onJson(JSONObject json) {
                super.onJson(json);
                checkCallback.onSuccess();
                // checkCallback.onSuccess has already run, so an ID that makes calculateAge throw
                // fails after the caller saw success and before the status is stored.
                int age = calculateAge(idCard);
                int status = 1;
                // Status 2 marks ages 0 to 17; adults and a negative age from a future birth date
                // keep status 1.
                if (age < 18 && age >= 0) {
                    status = 2;
                }
                // The status is stored before the SDK listener and the ID-auth callback are told,
                // and each is skipped when not registered.
                AccountPrefs.getInstance().setStatus(status);
                Q1SDKListener sdkListener = SdkManager.getInstance().getSdkListener();
                IQ1IDAuthCallback authCallback = SdkManager.getInstance().getIdAuthCallback();
                if (sdkListener != null) {
                    sdkListener.onAuthSuccess(status);
                }
                if (authCallback != null) {
                    authCallback.onAuthSuccess(status);
                }
            }

            @Override
            public void onResult(int mbRetNo, int result) {
                super.onResult(mbRetNo, result);
                checkCallback.onError(SdkManager.getInstance().getAppContext().getResources().getString(result));
                Q1SDKListener sdkListener = SdkManager.getInstance().getSdkListener();
                IQ1IDAuthCallback authCallback = SdkManager.getInstance().getIdAuthCallback();
                if (sdkListener != null) {
                    sdkListener.onAuthFail();
                }
                if (authCallback != null) {
                    authCallback.onAuthFail();
                }
            }
        }, new RequestOptions());
    }

    /**
     * 获取用户信息
     * 
     * @return
     */
    public Q1UserInfo getUserInfo() {
        // Builds a new Q1UserInfo from the stored token, the formatted user id and the app pid on
        // each call; nothing is cached here.
        return Q1UserInfo.create(AccountPrefs.getInstance().getToken(), AccountUtils.formatUserId(AccountPrefs.getInstance().getUserId()), AppConfig.getPid());
    }

    /**
     * 检查用户是否可以绑游戏帐号
     *
     * @param userId
     * @param bindingCallback
     */
    public void queryBinding(final String userId, final IQ1BindingCallback bindingCallback) {
        AccountApi.sendUserBindCode(userId, new ResultListener() {

            @Override
            public void onJson(JSONObject jso) {
                try {
                    // getInt throws JSONException for a missing or non-numeric key; it is caught
                    // below and printed, so no bindingCallback method is called in that case.
                    int canBind = jso.getInt("canbind");
                    // canbind 0 means the account cannot be bound; otherwise datatype, usertype
                    // and binddata are read and passed to onSuccess.
                    if (canBind == 0) {
                        bindingCallback.onUnbindable();
                    } else {
                        int dataType = jso.getInt("datatype");
                        int userType = jso.getInt("usertype");
                        String bindData = jso.getString("binddata");
                        bindingCallback.onSuccess(userType, dataType, bindData);
                    }
                } catch (JSONException e) {
                    // JSONException
                    e.printStackTrace();
                }

            }

            @Override
            public void onResult(int mbRetNo, int result) {
                // Codes 11 and 12 have their own callbacks; every other code, including -1, is
                // turned into a message through BindMessages.getBindMessage.
                if (mbRetNo == 11) {
                    bindingCallback.hadPlayed();
                } else if (mbRetNo == 12) {
                    bindingCallback.hadBound();
                } else {
                    bindingCallback.onError(mbRetNo, BindMessages.getBindMessage(mbRetNo));
                }
            }
        }, new RequestOptions());
    }

    /**
     * 提交绑定账号时收到的验证码
     *
     * @param bindAccount  需要绑定的账户手机号或用户名
     * @param bindCode     收到的验证码
     * @param checkCallback
     */
    public void checkBindCode(final String bindAccount, String bindCode, final IQ1CheckCallback checkCallback) {
        AccountApi.submitVerifyCode(bindAccount, bindCode, new ResultListener() {

            @Override
            public void onJson(JSONObject json) {
                try {
                    // optInt returns 0 when "check" is missing, so such a reply reports an
                    // incorrect code.
                    int checkResult = json.optInt("check");
                    if (checkResult == 1) {
                        checkCallback.onSuccess();
                    } else {
                        // 验证码不正确
                        checkCallback.onError("Incorrect verification code.");
                    }
                } catch (Exception e) {
                    // JSONException
                    e.printStackTrace();
                }
            }

            @Override
            public void onResult(int mbRetNo, int result) {
                // The bind-check table is separate from the query and confirm tables, so the same
                // mbRetNo can give different text in each step.
                String message = BindMessages.getBindCheckMessage(mbRetNo);
                checkCallback.onError(message);
            }

        }, new RequestOptions());
    }

    /**
     * 最终确认要绑定该账户
     *
     */
    public void confirmBind(final String bindAccount, final String bindCode, final String password, final IQ1CheckCallback checkCallback) {
        // Last step of binding after checkBindCode: sends the account, the same code and the
        // password, and any JSON reply counts as success.
        AccountApi.submitVerifyCodeWithPassword(bindAccount, bindCode, password, new ResultListener() {

            @Override
            public void onJson(JSONObject json) {
                checkCallback.onSuccess();
            }

            @Override
            public void onResult(int mbRetNo, int result) {
                String message = BindMessages.getBindConfirmMessage(mbRetNo);
                checkCallback.onError(message);
            }

        }, new RequestOptions());
    }
}
