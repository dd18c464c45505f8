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
                {(Runnable) DialogManager::showAdDialog, "EntryHandler"},
                {(Runnable) DialogManager::showMainDialog, "AutoLoginPage"},
                {(Runnable) DialogManager::showUserCenter, "UserCenterHandler"},
                {(Runnable) DialogManager::showLoginDialog, "LoginPage"},
                {(Runnable) () -> DialogManager.showAccountDialog(true), "PhoneRegisterPage"},
                {(Runnable) () -> DialogManager.showConfirmDialog(true), "RegisterAccountPage"},
                {(Runnable) () -> DialogManager.showRealNameVerify(true), "IdAuthHandler"},
                {(Runnable) () -> DialogManager.showCustomDialog("13800000000", "123456", 1, true), "PhoneSetPwdPage"},
                {(Runnable) () -> DialogManager.showTitledDialog("player1", 0, false), "SetPasswordPage"},
                {(Runnable) () -> DialogManager.showTipDialog("player1"), "FindPwdHandler"},
                {(Runnable) () -> DialogManager.showTextDialog("13800000000", true), "PhoneConfirmPage"},
                {(Runnable) () -> DialogManager.showLinkDialog("13800000000", true), "NoRegisterPage"},
                {(Runnable) () -> DialogManager.showPairDialog("player1", "138****0000"), "FindPwdConfirmHandler"},
                {(Runnable) () -> DialogManager.showSecondPairDialog("player1", "123456"), "PhoneSetPwdHandler"},
                {(Runnable) () -> DialogManager.showKeyDialog(""), "NoFindPwdPage"},
                {(Runnable) DialogManager::showPrivacyPolicy, "BindingPage"},
                {(Runnable) () -> DialogManager.showCodeDialog("138****0000", "player1", 0), "VerifyCaptchaPage"},
                {(Runnable) () -> DialogManager.showResultDialog(2), "RetryTimesHintPage"},
                {(Runnable) DialogManager::showWarningDialog, "VerifyFailHintPage"},
                {(Runnable) () -> DialogManager.showInputDialog("10001", "player1"), "VerifyPasswordPage"},
                {(Runnable) () -> DialogManager.showStatusDialog(7), "PasswordErrorHintPage"},
                {(Runnable) DialogManager::showExitDialog, "PasswordVerifyHintPage"},
                {(Runnable) () -> DialogManager.showThreeFieldDialog("10001", "player1", "123456"), "BindSetPasswordPage"},
                {(Runnable) () -> DialogManager.showDoubleFieldDialog("player1", "123456"), "SetPasswordPage2"},
                {(Runnable) DialogManager::showRetryDialog, "BindOtherHintPage"},
                {(Runnable) () -> DialogManager.showPromptDialog("player1", "secret1"), "BoundSuccessPage"},
                {(Runnable) () -> DialogManager.showMessageDialog("player1"), "ChangePwdHandler"},
                {(Runnable) DialogManager::showBindPromptDialog, "BindPhonePage"},
                {(Runnable) () -> DialogManager.showTextPrompt("13800000000"), "BindPhoneConfirmPage"},
                {(Runnable) DialogManager::showConfirmHint, "BindEmailPage"},
                {(Runnable) () -> DialogManager.showSingleFieldDialog("a@example.com"), "BindEmailConfirmPage"},
                {(Runnable) DialogManager::showGuideDialog, "PrivacyPolicyPage"},
                {(Runnable) () -> DialogManager.showPrivacyPolicyHint(new IQ1PriPolicyCallback() {
                    public void onAgreed() {
                    }

                    public void onRefused() {
                    }
                }), "PrivacyPolicyHintHandler"},
                {(Runnable) DialogManager::showEmptyDialog, "PrivacyPolicyHandler"},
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
