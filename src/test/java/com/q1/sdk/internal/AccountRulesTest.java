package com.q1.sdk.internal;

import static com.q1.sdk.SdkTestSupport.settle;
import static com.q1.sdk.SdkTestSupport.string;
import static com.q1.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.q1.sdk.SdkTestSupport;
import com.q1.sdk.config.BindMessages;
import com.q1.sdk.internal.account.ResponseCodeResolver;
import com.q1.sdk.internal.database.bean.AccountHistory;
import com.q1.sdk.internal.database.dao.AccountHistoryManager;
import com.q1.sdk.internal.task.AsyncExecutor;
import com.q1.sdk.internal.task.RequestOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The rules the login jobs rest on, through the SDK's classes directly.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Before
    public void setUp() {
        SdkTestSupport.resetSdk();
    }

    @Test
    public void signIsLowerCaseMd5AndPasswordsRoundTrip() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AccountUtils.sign("abc"));
        assertEquals("a8105204604a0b11e916f3879aae3b0b", AccountUtils.digest("密码"));
        assertEquals("5a+G56CB", CodecUtils.encodeText("密码"));
        assertEquals("+/8=", CodecUtils.encode(new byte[]{(byte) 0xfb, (byte) 0xff}));
        String text = "pässwörd-密码-0123456789-0123456789-0123456789-0123456789-0123456789";
        String encoded = CodecUtils.encodeText(text);
        assertFalse(encoded.contains("\n"));
        assertEquals(text, CodecUtils.decode(encoded));
    }

    @Test
    public void accountAndEmailFormats() {
        assertTrue(AccountUtils.isValidAccount("Player_01"));
        assertFalse(AccountUtils.isValidAccount("ab-cd"));
        assertFalse(AccountUtils.isValidAccount("a b"));
        assertFalse(AccountUtils.isValidAccount("玩家01"));
        assertTrue(AccountUtils.isValidEmail("player.one@example.com"));
        assertFalse(AccountUtils.isValidEmail("player@example"));
        assertFalse(AccountUtils.isValidEmail("player.example.com"));
    }

    @Test
    public void historyKeepsOneRowPerAccountNewestFirst() {
        AccountHistoryManager history = AccountHistoryManager.getInstance();
        assertTrue(history.getAll().isEmpty());
        AccountPrefs.getInstance().saveAccount("alice", "pwd-1", false);
        AccountPrefs.getInstance().saveAccount("bob", "pwd-2", false);
        AccountPrefs.getInstance().saveAccount("alice", "pwd-3", false);
        AccountPrefs.getInstance().saveAccount("", "", true);
        List<AccountHistory> all = history.getAll();
        assertEquals(List.of("alice", "bob"), accounts(all));
        assertEquals("pwd-3", CodecUtils.decode(all.get(0).getPassword()));
        history.deleteAccount("alice");
        assertEquals(List.of("bob"), accounts(history.getAll()));
        history.deleteAccount("bob");
        assertTrue(history.getAll().isEmpty());
    }

    private static List<String> accounts(List<AccountHistory> all) {
        List<String> names = new ArrayList<>();
        for (AccountHistory h : all) {
            names.add(h.getAccount());
        }
        return names;
    }

    @Test
    public void cancelledTokenSkipsTheContinuationAndThenRunsOnMain() throws Exception {
        List<String> ran = new CopyOnWriteArrayList<>();
        CountDownLatch answer = new CountDownLatch(1);
        RequestOptions closedPage = new RequestOptions();
        AsyncExecutor.submit(() -> {
            answer.await();
            return 1;
        }).continueWith(task -> ran.add("closed page"), AsyncExecutor.MAIN, closedPage);
        AsyncExecutor.submit(() -> 2).continueWith(task -> ran.add("open page " + task.getResult()),
                AsyncExecutor.MAIN, new RequestOptions());
        AsyncExecutor.submit(() -> 3).then(task -> {
            ran.add("then " + task.getResult() + " on main " + (Looper.myLooper() == Looper.getMainLooper()));
            return null;
        });
        closedPage.cancel();
        answer.countDown();
        waitFor(() -> ran.size() == 2);
        settle();
        assertEquals(2, ran.size());
        assertTrue(ran.contains("open page 2"));
        assertTrue(ran.contains("then 3 on main true"));
    }

    @Test
    public void bindConfirmAndConfigCodesHaveMessages() {
        assertEquals(string("Q1_Resp_MBindConfirm_N1"), BindMessages.getBindConfirmMessage(-1));
        ResponseCodeResolver resolver = ResponseCodeResolver.getInstance();
        assertEquals(string("Q1_Resp_Config_N1"), text(resolver.resourceId(15, -1)));
        assertEquals(string("Q1_Resp_Config_1"), text(resolver.resourceId(15, 1)));
    }

    private static String text(int id) {
        return SdkManager.getInstance().getAppContext().getString(id);
    }
}
