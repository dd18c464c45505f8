/*
 * Exercises the user centre through the public Q1PlatformSDK calls. Each test starts the game,
 * signs in through AccountSteps, opens the user centre and follows its buttons to the login,
 * register, change-password and bind pages. Pages are checked by name and messages by the latest
 * toast. Expected texts come from the app's string resources where the SDK uses them, and
 * verification codes are read back from SdkServer.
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
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * Reads the text of a view on the newest showing dialog, and fails if that view is absent.
     */
    private static String text(String view) {
        return SdkTestSupport.<TextView>view(view).getText().toString();
    }

    @Test
    public void userCentreShowsTheAccountAndLeadsToLoginAndRegister() {
        SdkTestSupport.startGame();
        // Before any account is signed in, the user centre opens no page and only shows a toast.
        Q1PlatformSDK.showUserCenter();
        SdkTestSupport.settle();
        assertEquals("请先登录.....", lastToast());
        assertEquals(null, currentPageName());

        AccountSteps.account("player1", "secret1");
        // After AccountSteps.account, the user centre opens and names player1 as the current
        // account.
        Q1PlatformSDK.showUserCenter();
        waitForPage("UserCenterHandler");
        assertEquals("当前账号：player1", text("login_account_text"));
        assertEquals(string("q1_binding_phone"), text("btn_user_center_bind_phone"));
        // a button no wider than its 8-pixel margin shrinks its text to the smallest size and stops
        TextView narrow = SdkTestSupport.view("btn_user_center_bind_phone");
        narrow.layout(0, 0, 8, 40);
        // Setting the text after the layout makes the button fit it into the 8-pixel width.
        narrow.setText("x");
        // getTextSize reports pixels, so the check accepts any size down to 1 pixel or below.
        assertTrue(narrow.getTextSize() <= 1);

        // The update-account button replaces the user centre with the login page, so the centre
        // has to be opened again before the register button can be tried.
        click("btn_user_center_update_account");
        waitForPage("LoginPage");
        Q1PlatformSDK.showUserCenter();
        waitForPage("UserCenterHandler");
        click("btn_user_center_register_account");
        waitForPage("PhoneRegisterPage");
    }

    @Test
    public void changePasswordGivesTheServersMessageThenTheNewOneLogsIn() {
        SdkTestSupport.startGame();
        AccountSteps.account("player1", "secret1");
        Q1PlatformSDK.showUserCenter();
        waitForPage("UserCenterHandler");
        click("btn_user_center_set_pwd");
        waitForPage("ChangePwdHandler");

        // A wrong old password makes the server reply with the message from the
        // Q1_Resp_MSetPassword_5 resource, and the page stays open for another attempt.
        type("q1Change_old_pwd", "wrong-1");
        type("q1Change_new_pwd", "secret2");
        type("q1Change_new_pwd1", "secret2");
        click("q1Change_confirm");
        waitFor(() -> string("Q1_Resp_MSetPassword_5").equals(lastToast()));

        // Only the old password is retyped, because both new-password fields still hold secret2
        // from the first attempt.
        type("q1Change_old_pwd", "secret1");
        click("q1Change_confirm");
        waitForPage("UserCenterHandler");
        assertEquals(string("q1_Tips_change_pwd_success"), lastToast());
        // Signing in again with secret2 shows that the server kept the change. A successful
        // login's result text starts with onLogin.
        assertTrue(AccountSteps.login("player1", "secret2").startsWith("onLogin"));
    }

    @Test
    public void bindPhoneAndEmailWithTheirCodes() {
        SdkTestSupport.startGame();
        AccountSteps.account("player1", "secret1");
        Q1PlatformSDK.showUserCenter();
        waitForPage("UserCenterHandler");

        click("btn_user_center_bind_phone");
        waitForPage("BindPhonePage");
        type("q1bind_mobile", "13800000001");
        click("q1bind_phone_request_captcha");
        waitForPage("BindPhoneConfirmPage");
        // The code comes from what SdkServer issued for this number, not from any message on
        // screen.
        type("q1phoneconfirm_code", SdkServer.lastCode("13800000001"));
        // The confirm page reuses the q1bind_phone_request_captcha id for its submit button.
        click("q1bind_phone_request_captcha");
        waitFor(() -> "绑定手机成功".equals(lastToast()));
        // A successful phone bind closes the SDK dialogs completely.
        assertEquals(null, currentPageName());

        Q1PlatformSDK.showUserCenter();
        waitForPage("UserCenterHandler");
        assertEquals(string("q1_binding_phone_true"), text("btn_user_center_bind_phone"));
        click("btn_user_center_bind_email");
        waitForPage("BindEmailPage");
        type("q1bind_email", "player1@example.com");
        click("q1bind_email_request_captcha");
        waitForPage("BindEmailConfirmPage");
        assertEquals("验证码已发送至邮箱：player1@example.com", lastToast());
        type("q1emailconfirm_code", SdkServer.lastCode("player1@example.com"));
        click("q1bind_email_request_captcha");
        // Email binding returns to the bind-email page instead, so the toolbar back button is used
        // to reach the user centre.
        waitForPage("BindEmailPage");
        click("q1toolbar_back");
        waitForPage("UserCenterHandler");
        assertEquals(string("q1_binding_email_true"), text("btn_user_center_bind_email"));
        // the server keeps both: a new login reads them back
        AccountSteps.login("player1", "secret1");
        // The labels are read again after a fresh login, so they come from the server's account
        // data rather than the earlier page state.
        Q1PlatformSDK.showUserCenter();
        waitForPage("UserCenterHandler");
        assertEquals(string("q1_binding_phone_true"), text("btn_user_center_bind_phone"));
        assertEquals(string("q1_binding_email_true"), text("btn_user_center_bind_email"));
    }
}
