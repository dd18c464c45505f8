/*
 * Drives the example game through a first login in a Robolectric test. It uses SdkTestSupport
 * helpers to start the game, wait for SDK pages, find views by id name and click them, and prints
 * each page name as it goes.
 */
package com.example.game;

import static com.q1.sdk.SdkTestSupport.click;
import static com.q1.sdk.SdkTestSupport.currentPageName;
import static com.q1.sdk.SdkTestSupport.waitFor;
import static com.q1.sdk.SdkTestSupport.waitForPage;

import android.widget.CheckBox;

import com.q1.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example game under Robolectric with the stand-in server: presses Login, prints each page
 * the SDK opens, and goes on as a new player would (agree, then play as a guest).
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() {
        // Starts GameActivity through the helper, so onCreate has already set up the SDK.
        GameActivity game = SdkTestSupport.startGame();
        game.login.performClick();
        // Waits until the SDK has put up any page, then prints which one came first.
        waitFor(() -> currentPageName() != null);
        System.out.println("[sdk] page: " + currentPageName());
        // Accepting on the first page is what leads to EntryHandler.
        click("btn_agree_pri_policy");
        waitForPage("EntryHandler");
        System.out.println("[sdk] page: " + currentPageName());
        // The agreement box on the entry page is ticked before quick start is pressed.
        SdkTestSupport.<CheckBox>view("cb_agree_pri_policy").setChecked(true);
        click("q1entry_quickstart");
        // The test ends when the game's own callback has put the onLogin text on the status line,
        // not when a page changes.
        waitFor(() -> game.status.getText().toString().startsWith("onLogin"));
        System.out.println("[sdk] page after login: " + currentPageName());
    }
}
