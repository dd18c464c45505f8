package com.q1.sdk.ui;

import static com.q1.sdk.SdkTestSupport.currentPage;
import static com.q1.sdk.SdkTestSupport.currentPageName;
import static com.q1.sdk.SdkTestSupport.view;
import static com.q1.sdk.SdkTestSupport.waitForPage;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.q1.sdk.SdkTestSupport;
import com.q1.sdk.callback.IQ1PriPolicyCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens every stacked page through DialogManager: each layout must hold the views its page binds,
 * and the toolbar views for the title, back and close the page sets.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogPagesTest {

    @Test
    public void everyPageBindsItsLayout() {
        SdkTestSupport.startGame();
        Object[][] pages = {
                {(Runnable) () -> DialogManager.showVisitorHint(new Intent()), "VisitorHintHandler"},
                {(Runnable) DialogManager::showVisitorLoginHint, "VisitorLoginHintHandler"},
                {(Runnable) DialogManager::showEntryDialog, "EntryHandler"},
                {(Runnable) DialogManager::showAutoLoginDialog, "AutoLoginPage"},
                {(Runnable) DialogManager::showUserCenter, "UserCenterHandler"},
                {(Runnable) DialogManager::showLoginDialog, "LoginPage"},
                {(Runnable) () -> DialogManager.showPhoneRegisterDialog(true), "PhoneRegisterPage"},
                {(Runnable) () -> DialogManager.showRegisterAccountDialog(true), "RegisterAccountPage"},
                {(Runnable) () -> DialogManager.showRealNameVerify(true), "IdAuthHandler"},
                {(Runnable) () -> DialogManager.showPhoneSetPwdDialog("13800000000", "123456", 1, true), "PhoneSetPwdPage"},
                {(Runnable) () -> DialogManager.showSetPasswordDialog("player1", 0, false), "SetPasswordPage"},
                {(Runnable) () -> DialogManager.showFindPwdDialog("player1"), "FindPwdHandler"},
                {(Runnable) () -> DialogManager.showPhoneConfirmDialog("13800000000", true), "PhoneConfirmPage"},
                {(Runnable) () -> DialogManager.showNoRegisterDialog("13800000000", true), "NoRegisterPage"},
                {(Runnable) () -> DialogManager.showFindPwdConfirmDialog("player1", "138****0000"), "FindPwdConfirmHandler"},
                {(Runnable) () -> DialogManager.showResetPwdDialog("player1", "123456"), "PhoneSetPwdHandler"},
                {(Runnable) () -> DialogManager.showNoFindPwdDialog(""), "NoFindPwdPage"},
                {(Runnable) DialogManager::showBindingDialog, "BindingPage"},
                {(Runnable) () -> DialogManager.showVerifyCaptchaDialog("138****0000", "player1", 0), "VerifyCaptchaPage"},
                {(Runnable) () -> DialogManager.showRetryTimesHint(2), "RetryTimesHintPage"},
                {(Runnable) DialogManager::showVerifyFailHint, "VerifyFailHintPage"},
                {(Runnable) () -> DialogManager.showVerifyPasswordDialog("10001", "player1"), "VerifyPasswordPage"},
                {(Runnable) () -> DialogManager.showPasswordErrorHint(7), "PasswordErrorHintPage"},
                {(Runnable) DialogManager::showPasswordVerifyHint, "PasswordVerifyHintPage"},
                {(Runnable) () -> DialogManager.showBindSetPasswordDialog("10001", "player1", "123456"), "BindSetPasswordPage"},
                {(Runnable) () -> DialogManager.showBindOptionalPasswordDialog("player1", "123456"), "BindOptionalPasswordPage"},
                {(Runnable) DialogManager::showBindOtherHint, "BindOtherHintPage"},
                {(Runnable) () -> DialogManager.showBoundSuccessDialog("player1", "secret1"), "BoundSuccessPage"},
                {(Runnable) () -> DialogManager.showChangePwdDialog("player1"), "ChangePwdHandler"},
                {(Runnable) DialogManager::showBindPhoneDialog, "BindPhonePage"},
                {(Runnable) () -> DialogManager.showBindPhoneConfirmDialog("13800000000"), "BindPhoneConfirmPage"},
                {(Runnable) DialogManager::showBindEmailDialog, "BindEmailPage"},
                {(Runnable) () -> DialogManager.showBindEmailConfirmDialog("a@example.com"), "BindEmailConfirmPage"},
                {(Runnable) DialogManager::showPrivacyPolicyDialog, "PrivacyPolicyPage"},
                {(Runnable) () -> DialogManager.showPrivacyPolicyHint(new IQ1PriPolicyCallback() {
                    public void onAgreed() {
                    }

                    public void onRefused() {
                    }
                }), "PrivacyPolicyHintHandler"},
                {(Runnable) DialogManager::showChannelPrivacyPolicy, "PrivacyPolicyHandler"},
        };
        for (Object[] row : pages) {
            String name = (String) row[1];
            try {
                ((Runnable) row[0]).run();
                waitForPage(name);
            } catch (RuntimeException | AssertionError e) {
                throw new AssertionError(name + " failed to show or bind (showing " + currentPageName() + ")", e);
            }
            DialogViewHandler page = (DialogViewHandler) currentPage();
            if (page.getTitleId() > 0) {
                assertEquals(name, RuntimeEnvironment.getApplication().getString(page.getTitleId()),
                        ((TextView) view("q1toolbar_title")).getText().toString());
            }
            if (page.isBackEnabled()) {
                assertEquals(name, View.VISIBLE, view("q1toolbar_back").getVisibility());
            }
            if (page.isCloseEnabled()) {
                assertEquals(name, View.VISIBLE, view("q1toolbar_close").getVisibility());
            }
            DialogManager.dismissAll();
        }
    }
}
