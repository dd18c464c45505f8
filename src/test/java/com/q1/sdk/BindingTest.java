/*
 * Drives Q1PlatformSDK's guest-to-account binding under Robolectric against SdkServer, in two
 * ways: through the binding, bindCheck and bindConfirm calls, and through the binding pages, which
 * are reached by clicking and typing into view ids and waiting on page names. Each test starts the
 * game first and seeds accounts with AccountSteps, then logs in a guest, because the flows are run
 * from a guest session. The one-time code is read back from SdkServer.lastCode after the SDK has
 * asked for it. AccountSteps serves as every callback, and next() yields the latest call rendered
 * as a string.
 */
package com.q1.sdk;

import static com.q1.sdk.SdkTestSupport.click;
import static com.q1.sdk.SdkTestSupport.currentPageName;
import static com.q1.sdk.SdkTestSupport.lastToast;
import static com.q1.sdk.SdkTestSupport.string;
import static com.q1.sdk.SdkTestSupport.type;
import static com.q1.sdk.SdkTestSupport.waitFor;
import static com.q1.sdk.SdkTestSupport.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.q1.sdk.internal.RemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class BindingTest {
    /**
     * Used as an account name; pages and results show it masked as 138****0003, keeping the first
     * three and the last four digits.
     */
    private static final String PHONE = "13800000003";

    /**
     * Reads the visible text of the TextView found by view id, so page labels can be compared as
     * plain strings.
     */
    private static String text(String view) {
        return SdkTestSupport.<TextView>view(view).getText().toString();
    }

    /** A guest about to pay is asked to bind first; its bind button opens the binding page. */
    private static AccountSteps guestOnTheBindingPage() {
        // A guest session is what makes pay show the visitor hint instead of paying; the pay
        // callback stays empty because the flow never reaches payment.
        AccountSteps guest = AccountSteps.guest();
        Q1PlatformSDK.pay(1, "1001", 6, "order-1", "60 gems", "sign", (result, message) -> { });
        waitForPage("VisitorHintHandler");
        click("q1visitorhint_confirm");
        waitForPage("BindingPage");
        return guest;
    }

    /**
     * The terms checkbox has to be ticked before next; without it the page only toasts
     * q1_str_tos_hint, as the phone-account test shows.
     */
    private static void next(String account) {
        type("q1_et_account", account);
        SdkTestSupport.<CheckBox>view("q1_cb_tos").setChecked(true);
        click("q1_btn_next");
    }

    private static void submitCode(String code) {
        type("q1_et_captcha", code);
        click("q1_btn_next");
    }

    /** The bound page leads to the login page, whose login the guest's callback hears. */
    private static void loginAgain(AccountSteps guest, String account, String password) {
        // The account field on the login page comes prefilled with the bound name, so only the
        // password is typed.
        waitForPage("BoundSuccessPage");
        assertEquals("账号名：" + account, text("q1_tv_account"));
        click("q1_btn_relogin");
        waitForPage("LoginPage");
        assertEquals(account, text("q1login_account"));
        type("q1login_pwd", password);
        click("q1login_login");
        // The guest's AccountSteps hears this login, and afterwards the session is no longer a
        // visitor's.
        assertTrue(guest.next().startsWith("onLogin"));
        assertFalse(Q1PlatformSDK.visitor());
    }

    @Test
    public void bindingThroughTheApi() {
        SdkTestSupport.startGame();
        AccountSteps.phoneAccount(PHONE, "secret1");
        AccountSteps steps = new AccountSteps();
        // Before AccountSteps.guest runs, binding answers onUnbindable even for an existing phone
        // account.
        Q1PlatformSDK.binding(PHONE, steps);
        assertEquals("onUnbindable", steps.next());

        AccountSteps.guest();
        Q1PlatformSDK.binding("newname", steps);
        // A name with no account answers 0 0 and the name itself; the registered phone answers 1 1
        // and the masked number, after which SdkServer holds a code for it.
        assertEquals("onSuccess 0 0 newname", steps.next());
        Q1PlatformSDK.binding(PHONE, steps);
        assertEquals("onSuccess 1 1 138****0003", steps.next());
        String code = SdkServer.lastCode(PHONE);
        Q1PlatformSDK.bindCheck(PHONE, "wrong", steps);
        assertEquals("onError Incorrect verification code.", steps.next());
        Q1PlatformSDK.bindCheck(PHONE, code, steps);
        assertEquals("onSuccess", steps.next());
        Q1PlatformSDK.bindConfirm(PHONE, code, "secret9", steps);
        assertEquals("onSuccess", steps.next());
        // After bindConfirm has set the password, binding the same phone again answers hadBound.
        Q1PlatformSDK.binding(PHONE, steps);
        assertEquals("hadBound", steps.next());

        AccountSteps.guest();
        // A fresh guest asking for the now-bound phone gets hadPlayed, and the phone account then
        // logs in with the password bindConfirm set.
        Q1PlatformSDK.binding(PHONE, steps);
        assertEquals("hadPlayed", steps.next());
        assertTrue(AccountSteps.login(PHONE, "secret9").startsWith("onLogin"));
    }

    @Test
    public void bindingAGuestToAPhoneAccountThroughThePages() {
        SdkTestSupport.startGame();
        AccountSteps.phoneAccount(PHONE, "secret1");
        AccountSteps guest = guestOnTheBindingPage();
        // Next without the terms checkbox only toasts and stays on the binding page.
        type("q1_et_account", PHONE);
        click("q1_btn_next");
        assertEquals(string("q1_str_tos_hint"), lastToast());
        next(PHONE);
        waitForPage("VerifyCaptchaPage");
        assertEquals("验证码已发送至手机：138****0003", text("q1_tv_account"));

        // One wrong code leads to a hint showing the tries left; confirming returns to the code
        // page, where the real code still works.
        submitCode("wrong");
        waitForPage("RetryTimesHintPage");
        assertEquals("验证码错误，您还有2次机会", text("q1_tv_error_times"));
        click("q1_btn_confirm");
        waitForPage("VerifyCaptchaPage");
        submitCode(SdkServer.lastCode(PHONE));
        waitForPage("BindOptionalPasswordPage");
        type("q1_et_pwd", "secret9");
        click("q1_btn_confirm");
        loginAgain(guest, PHONE, "secret9");
    }

    @Test
    public void threeWrongCodesEndOnTheFailurePage() {
        SdkTestSupport.startGame();
        AccountSteps.phoneAccount(PHONE, "secret1");
        guestOnTheBindingPage();
        next(PHONE);
        waitForPage("VerifyCaptchaPage");
        // left runs 2 then 1, the tries remaining after the first and second wrong codes; the
        // third wrong code ends on the fail page, whose return link leads back to binding.
        for (int left = 2; left > 0; left--) {
            submitCode("wrong");
            waitForPage("RetryTimesHintPage");
            assertEquals("验证码错误，您还有" + left + "次机会", text("q1_tv_error_times"));
            click("q1_btn_confirm");
            waitForPage("VerifyCaptchaPage");
        }
        submitCode("wrong");
        waitForPage("VerifyFailHintPage");
        click("q1_tv_return");
        waitForPage("BindingPage");
    }

    @Test
    public void aNewAccountSetsItsPasswordThenOthersVerifyItOrBindAnother() {
        SdkTestSupport.startGame();
        AccountSteps guest = guestOnTheBindingPage();
        next("newname");
        waitForPage("BindSetPasswordPage");
        // "123" fails the format check and shows its hint; "secret1" is accepted and binds the new
        // name.
        type("q1_et_pwd", "123");
        click("q1_btn_confirm");
        waitForPage("PasswordErrorHintPage");
        assertEquals(string("q1_str_pwd_format_error"), text("q1_tv_hint"));
        click("q1_btn_confirm");
        waitForPage("BindSetPasswordPage");
        type("q1_et_pwd", "secret1");
        click("q1_btn_confirm");
        loginAgain(guest, "newname", "secret1");

        // The second guest using the same name is asked for that account's password; a wrong one
        // shows the unmatched hint.
        guest = guestOnTheBindingPage();
        next("newname");
        waitForPage("VerifyPasswordPage");
        type("q1_et_pwd", "secret2");
        click("q1_btn_confirm");
        waitForPage("PasswordErrorHintPage");
        assertEquals(string("q1_str_pwd_unmatched"), text("q1_tv_hint"));
        click("q1_btn_confirm");
        waitForPage("VerifyPasswordPage");
        type("q1_et_pwd", "secret1");
        click("q1_btn_confirm");
        loginAgain(guest, "newname", "secret1");

        guestOnTheBindingPage();
        next("newname");
        // The third guest gets the bind-other hint for this name instead of the password check,
        // and its button returns to the binding page.
        waitForPage("BindOtherHintPage");
        click("q1_btn_bind_other");
        waitForPage("BindingPage");
    }

    @Test
    public void theHintAfterAGuestLoginLeadsToTheBindingPage() {
        // TryUserRegTip set to 1 makes a guest login show the visitor login hint; the wait ensures
        // RemoteConfig holds the value before the first guest login.
        SdkTestSupport.launchGame("TryUserRegTip", "1").get();
        waitFor(() -> RemoteConfig.getTryRegTip() == 1);
        AccountSteps.guest();
        waitForPage("VisitorLoginHintHandler");
        // Cancel leaves no page open, while confirm opens the binding page.
        click("q1visitorhint_cancel");
        assertEquals(null, currentPageName());
        AccountSteps.guest();
        waitForPage("VisitorLoginHintHandler");
        click("q1visitorhint_confirm");
        waitForPage("BindingPage");
    }

    @Test
    public void userRegisterBindOpensTheRegisterPagesOnlyForAGuest() {
        SdkTestSupport.startGame();
        AccountSteps.account("player1", "secret1");
        AccountSteps register = new AccountSteps();
        // For a named account, userRegisterBind only toasts that it is not a guest account and
        // opens no page.
        Q1PlatformSDK.userRegisterBind(register);
        SdkTestSupport.settle();
        assertEquals("该账号不是游客账号", lastToast());
        assertEquals(null, currentPageName());

        AccountSteps.guest();
        Q1PlatformSDK.userRegisterBind(register);
        waitForPage("PhoneRegisterPage");
    }
}
