/*
 * Static entry points that open each SDK page as a dialog and keep the open pages on a shared
 * stack. Each page method wraps a DialogViewHandler and passes it to showDialog, which hides the
 * current top dialog, pushes a new MainDialog and shows it. showPreviousDialog and dismissAll walk
 * that stack back down. One loading dialog is held separately in loadingDialog and is reused while
 * it is showing. Every dialog is built on SdkManager's current activity, so that activity must be
 * set before any method here runs.
 */
package com.q1.sdk.ui;

import android.app.Dialog;
import android.content.Intent;

import com.q1.sdk.callback.IQ1PriPolicyCallback;
import com.q1.sdk.internal.AppConfig;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.task.RequestOptions;

import java.util.Stack;

/**
 * 弹窗管理类
 */
public class DialogManager {

    /**
     * Dialogs opened through showDialog, newest on top. Lower entries are dismissed but kept, so
     * showPreviousDialog can show them again; only pops remove them.
     */
    public static Stack<Dialog> dialogStack = new Stack<>();
    /**
     * Replaced whenever a new loading dialog is built, so dismissLoading reaches only the latest
     * instance.
     */
    public static LoadingDialog loadingDialog;

    public static void showVisitorHint(Intent intent) {
        showDialog(new VisitorHintHandler(intent));
    }

    public static void showVisitorLoginHint() {
        showDialog(new VisitorLoginHintHandler());
    }

    public static void showEntryDialog() {
        showDialog(new EntryHandler());
    }

    public static void showAutoLoginDialog() {
        showDialog(new AutoLoginPage());
    }

    public static void showUserCenter() {
        showDialog(new UserCenterHandler(0, true));
    }

    public static void showLoginDialog() {
        showDialog(new LoginPage());
    }

    public static void showPhoneRegisterDialog(boolean fromLogin) {
        showDialog(new PhoneRegisterPage(fromLogin));
    }

    static void showRegisterAccountDialog(boolean fromLogin) {
        showDialog(new RegisterAccountPage(fromLogin));
    }

    public static void showRegisterDialog() {
        showRegisterDialog(true);
    }

    /**
     * Chooses the registration page: the account-name page when AppConfig.isHideMobile() is true,
     * otherwise the phone page. The no-argument overload passes fromLogin as true.
     */
    public static void showRegisterDialog(boolean fromLogin) {
        if (AppConfig.isHideMobile()) {
            DialogManager.showRegisterAccountDialog(fromLogin);
        } else {
            DialogManager.showPhoneRegisterDialog(fromLogin);
        }
    }

    public static void showRealNameAfterRegister(boolean closeable) {
        showDialog(new IdAuthHandler(1, closeable));
    }

    public static void showRealNameDialog(boolean closeable) {
        showDialog(new IdAuthHandler(2, closeable));
    }

    public static void showRealNameVerify(boolean closeable) {
        showDialog(new IdAuthHandler(3, closeable, true));
    }

    public static void showVerifyDialog(boolean closeable) {
        showDialog(new IdAuthHandler(3, closeable));
    }

    public static void showPhoneSetPwdDialog(String phone, String code, int userBind, boolean fromLogin) {
        showDialog(new PhoneSetPwdPage(phone, code, userBind, fromLogin));
    }

    public static void showSetPasswordDialog(String account, int userBind, boolean fromLogin) {
        showDialog(new SetPasswordPage(account, userBind, fromLogin));
    }

    /**
     * Posts to the UI thread, so the push happens later than the call. The order inside matters:
     * the page is set on the new dialog, the old top is dismissed but stays on the stack, the
     * handler gets its dialog, and only then is the new dialog pushed and shown. Example: with
     * stack [A], showLoginDialog leaves A hidden, the stack becomes [A, B], and B is visible.
     */
    private static void showDialog(final DialogViewHandler handler) {
        SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                MainDialog dialog = new MainDialog(SdkManager.getInstance().getActivity());
                dialog.setPage(handler);

                if (!dialogStack.isEmpty()) {
                    dialogStack.peek().dismiss();
                }
                handler.setDialog(dialog);
                dialogStack.add(dialog);
                dialog.show();
            }
        });
    }

    /**
     * True only with two or more entries, so going back never empties the stack.
     */
    private static boolean hasMultipleDialogs() {
        return dialogStack.size() > 1;
    }

    /**
     * Pops and dismisses the top dialog, then re-shows the one below it. Example: [A, B] becomes
     * [A] with A visible. With [A] alone, nothing happens.
     */
    public static void showPreviousDialog() {
        if(hasMultipleDialogs()) {
            dialogStack.pop().dismiss();
            dialogStack.peek().show();
        }
    }

    /**
     * Pops until the stack is empty, dismissing each dialog. The loading dialog is not on the
     * stack and stays as it is.
     */
    public static void dismissAll() {
        while (!dialogStack.isEmpty()) {
            dialogStack.pop().dismiss();
        }
    }

    /**
     * While a loading dialog is showing, only its cancel target is swapped for the new
     * RequestOptions. Otherwise a new dialog is built, given the callbacks and shown. A back-key
     * cancel then cancels whichever RequestOptions was set last.
     */
    public static void showLoading(RequestOptions callbacks) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setCallback(callbacks);
            return;
        }
        loadingDialog = new LoadingDialog(SdkManager.getInstance().getActivity());
        loadingDialog.setCallback(callbacks);
        loadingDialog.show();
    }

    /**
     * Follows the same reuse rule as showLoading but sets only the message. A newly built dialog
     * here has no RequestOptions, so cancelling it cancels nothing.
     */
    public static void showLoadingMessage(int messageId) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.showMessage(messageId);
            return;
        }
        loadingDialog = new LoadingDialog(SdkManager.getInstance().getActivity());
        loadingDialog.showMessage(messageId);
    }

    /**
     * Always builds and stores a fresh dialog, even when one is already showing.
     */
    public static void showLoadingText(String text) {
        loadingDialog = new LoadingDialog(SdkManager.getInstance().getActivity());
        loadingDialog.showMessage(text);
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public static void showFindPwdDialog(String account) {
        showDialog(new FindPwdHandler(account));
    }

    static void showPhoneConfirmDialog(String phone, boolean fromLogin) {
        showDialog(new PhoneConfirmPage(phone, fromLogin));
    }

    static void showNoRegisterDialog(String phone, boolean fromLogin) {
        showDialog(new NoRegisterPage(phone, fromLogin));
    }

    static void showFindPwdConfirmDialog(String account, String mobile) {
        showDialog(new FindPwdConfirmHandler(account, mobile));
    }

    static void showResetPwdDialog(String account, String verifyCode) {
        showDialog(new PhoneSetPwdHandler(account, verifyCode));
    }

    static void showNoFindPwdDialog(String message) {
        showDialog(new NoFindPwdPage(message));
    }

    /**
     * Web pages open in their own WebViewDialog and are never pushed on dialogStack, so neither
     * back nor dismissAll reaches them.
     */
    public static void showWebPage(String url) {
        new WebViewDialog(SdkManager.getInstance().getActivity()).openUrl(url);
    }

    public static void showWebPageWithMode(String url, boolean showCloseBtn) {
        WebViewDialog dialog = new WebViewDialog(SdkManager.getInstance().getActivity());
        dialog.setCloseVisible(showCloseBtn);
        dialog.openUrl(url);
    }

    public static void showBindingDialog() {
        showDialog(new BindingPage());
    }

    public static void showVerifyCaptchaDialog(String mobile, String account, int mode) {
        showDialog(new VerifyCaptchaPage(mobile, account, mode));
    }

    public static void showRetryTimesHint(int retriesLeft) {
        showDialog(new RetryTimesHintPage(retriesLeft));
    }

    public static void showVerifyFailHint() {
        showDialog(new VerifyFailHintPage());
    }

    public static void showVerifyPasswordDialog(String userId, String account) {
        showDialog(new VerifyPasswordPage(userId, account));
    }

    public static void showPasswordErrorHint(int status) {
        showDialog(new PasswordErrorHintPage(status));
    }

    public static void showPasswordVerifyHint() {
        showDialog(new PasswordVerifyHintPage());
    }

    public static void showBindSetPasswordDialog(String bindData, String account, String verifyCode) {
        showDialog(new BindSetPasswordPage(bindData, account, verifyCode));
    }

    public static void showBindOptionalPasswordDialog(String account, String verifyCode) {
        showDialog(new BindOptionalPasswordPage(account, verifyCode));
    }

    public static void showBindOtherHint() {
        showDialog(new BindOtherHintPage());
    }

    public static void showBoundSuccessDialog(String account, String password) {
        showDialog(new BoundSuccessPage(account, password));
    }

    public static void showChangePwdDialog(String account) {
        showDialog(new ChangePwdHandler(account, false));
    }

    public static void showBindPhoneDialog() {
        showDialog(new BindPhonePage());
    }

    public static void showBindPhoneConfirmDialog(String mobile) {
        showDialog(new BindPhoneConfirmPage(mobile));
    }

    public static void showBindEmailDialog() {
        showDialog(new BindEmailPage());
    }

    public static void showBindEmailConfirmDialog(String email) {
        showDialog(new BindEmailConfirmPage(email));
    }

    public static void showPrivacyPolicyDialog() {
        showDialog(new PrivacyPolicyPage());
    }

    public static void showPrivacyPolicyHint(IQ1PriPolicyCallback policyCallback) {
        showDialog(new PrivacyPolicyHintHandler(policyCallback));
    }

    public static void showChannelPrivacyPolicy() {
        showDialog(new PrivacyPolicyHandler());
    }
}
