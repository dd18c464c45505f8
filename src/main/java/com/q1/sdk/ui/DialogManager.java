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
     * Holds dialogs shown through showDialog, newest on top. Covered dialogs stay here hidden so
     * back can show them again.
     */
    public static Stack<Dialog> dialogStack = new Stack<>();
    public static LoadingDialog loadingDialog;

    public static void showVisitorHint(Intent intent) {
        showDialog(new VisitorHintHandler(intent));
    }

    public static void showVisitorLoginHint() {
        showDialog(new VisitorLoginHintHandler());
    }

    public static void showAdDialog() {
        showDialog(new EntryHandler());
    }

    public static void showMainDialog() {
        showDialog(new AutoLoginPage());
    }

    public static void showUserCenter() {
        showDialog(new UserCenterHandler(0, true));
    }

    public static void showLoginDialog() {
        showDialog(new LoginPage());
    }

    public static void showAccountDialog(boolean registerCapable) {
        showDialog(new PhoneRegisterPage(registerCapable));
    }

    static void showConfirmDialog(boolean registerCapable) {
        showDialog(new RegisterAccountPage(registerCapable));
    }

    public static void showDefaultDialog() {
        showDialogByMode(true);
    }

    public static void showDialogByMode(boolean hasReg) {
        // With mobile hidden, registration uses the account page instead of the phone page.
        if (AppConfig.isHideMobile()) {
            DialogManager.showConfirmDialog(hasReg);
        } else {
            DialogManager.showAccountDialog(hasReg);
        }
    }

    public static void showBindDialog(boolean closeable) {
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

    public static void showCustomDialog(String type, String phone, int mode, boolean b) {
        showDialog(new PhoneSetPwdPage(type, phone, mode, b));
    }

    public static void showTitledDialog(String type, int mode, boolean b) {
        showDialog(new SetPasswordPage(type, mode, b));
    }

    private static void showDialog(final DialogViewHandler handler) {
        // Posted to the UI thread so callers on any thread can open a page. The activity is read
        // again when the task runs.
        SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                MainDialog dialog = new MainDialog(SdkManager.getInstance().getActivity());
                dialog.setPage(handler);

                // The covered dialog is dismissed but not popped. Dismissing detaches its view,
                // which calls release and cancels its pending callbacks.
                if (!dialogStack.isEmpty()) {
                    dialogStack.peek().dismiss();
                }
                handler.setDialog(dialog);
                dialogStack.add(dialog);
                // Showing attaches the content view, and that triggers bindView on the handler.
                dialog.show();
            }
        });
    }

    private static boolean hasMultipleDialogs() {
        return dialogStack.size() > 1;
    }

    public static void showPreviousDialog() {
        // Needs at least two dialogs. With one or none nothing changes, so back never removes the
        // last dialog.
        if(hasMultipleDialogs()) {
            dialogStack.pop().dismiss();
            dialogStack.peek().show();
        }
    }

    /**
     * Empties the stack. Dialogs opened without showDialog, such as web pages and the loading
     * dialog, are not touched.
     */
    public static void dismissAll() {
        while (!dialogStack.isEmpty()) {
            Dialog dialog = dialogStack.pop();
            dialog.dismiss();
        }
    }

    public static void showLoading(RequestOptions callbacks) {
        // While a loading dialog is showing, only its callbacks are swapped. Overlapping requests
        // therefore share one dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setCallback(callbacks);
            return;
        }
        loadingDialog = new LoadingDialog(SdkManager.getInstance().getActivity());
        loadingDialog.setCallback(callbacks);
        loadingDialog.show();
    }

    public static void showLoadingMessage(int messageId) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.showMessage(messageId);
            return;
        }
        loadingDialog = new LoadingDialog(SdkManager.getInstance().getActivity());
        loadingDialog.showMessage(messageId);
    }

    public static void showLoadingText(String text) {
        // Unlike the two methods above, this always creates a new dialog and replaces the
        // reference.
        loadingDialog = new LoadingDialog(SdkManager.getInstance().getActivity());
        loadingDialog.showMessage(text);
    }

    public static void dismissLoading() {
        // The reference is kept after dismiss. The next call sees isShowing false and builds a new
        // dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public static void showTipDialog(String tips) {
        showDialog(new FindPwdHandler(tips));
    }

    static void showTextDialog(String content, boolean bindMobile) {
        showDialog(new PhoneConfirmPage(content, bindMobile));
    }

    static void showLinkDialog(String message, boolean button) {
        showDialog(new NoRegisterPage(message, button));
    }

    static void showPairDialog(String tag, String text) {
        showDialog(new FindPwdConfirmHandler(tag, text));
    }

    static void showSecondPairDialog(String type, String phone) {
        showDialog(new PhoneSetPwdHandler(type, phone));
    }

    static void showKeyDialog(String str) {
        showDialog(new NoFindPwdPage(str));
    }

    /**
     * Web pages are not pushed on the stack, so dismissAll and back do not close them.
     */
    public static void showWebPage(String url) {
        new WebViewDialog(SdkManager.getInstance().getActivity()).openUrl(url);
    }

    public static void showWebPageWithMode(String url, boolean showCloseBtn) {
        WebViewDialog dialog = new WebViewDialog(SdkManager.getInstance().getActivity());
        dialog.setCloseVisible(showCloseBtn);
        dialog.openUrl(url);
    }

    public static void showPrivacyPolicy() {
        showDialog(new BindingPage());
    }

    public static void showCodeDialog(String text, String number, int mode) {
        showDialog(new VerifyCaptchaPage(text, number, mode));
    }

    public static void showResultDialog(int trialMode) {
        showDialog(new RetryTimesHintPage(trialMode));
    }

    public static void showWarningDialog() {
        showDialog(new VerifyFailHintPage());
    }

    public static void showInputDialog(String userId, String num) {
        showDialog(new VerifyPasswordPage(userId, num));
    }

    public static void showStatusDialog(int status) {
        showDialog(new PasswordErrorHintPage(status));
    }

    public static void showExitDialog() {
        showDialog(new PasswordVerifyHintPage());
    }

    public static void showThreeFieldDialog(String str, String account, String pwd) {
        showDialog(new BindSetPasswordPage(str, account, pwd));
    }

    public static void showDoubleFieldDialog(String account, String pwd) {
        showDialog(new SetPasswordPage2(account, pwd));
    }

    public static void showRetryDialog() {
        showDialog(new BindOtherHintPage());
    }

    public static void showPromptDialog(String phone, String pwd) {
        showDialog(new BoundSuccessPage(phone, pwd));
    }

    public static void showMessageDialog(String msg) {
        showDialog(new ChangePwdHandler(msg, false));
    }

    public static void showBindPromptDialog() {
        showDialog(new BindPhonePage());
    }

    public static void showTextPrompt(String promptText) {
        showDialog(new BindPhoneConfirmPage(promptText));
    }

    public static void showConfirmHint() {
        showDialog(new BindEmailPage());
    }

    public static void showSingleFieldDialog(String email) {
        showDialog(new BindEmailConfirmPage(email));
    }

    public static void showGuideDialog() {
        showDialog(new PrivacyPolicyPage());
    }

    public static void showPrivacyPolicyHint(IQ1PriPolicyCallback policyCallback) {
        showDialog(new PrivacyPolicyHintHandler(policyCallback));
    }

    public static void showEmptyDialog() {
        showDialog(new PrivacyPolicyHandler());
    }
}
