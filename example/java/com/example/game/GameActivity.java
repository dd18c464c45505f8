/*
 * Builds a one-column screen with a status line and four buttons, then sets up the SDK and wires
 * each button to one SDK call. Every callback's text goes through show, which logs it and sets it
 * on the status line from the UI thread, so callbacks from any thread can report. Setup happens in
 * onCreate before the layout can take clicks, so every button press finds the SDK initialized and
 * its listener set. Activity results and permission results are passed to the SDK after the
 * framework's own handling.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.ReportDataHelper;
import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.IQ1SdkPayCallback;
import com.q1.sdk.callback.Q1SDKListener;
import com.q1.sdk.callback.Q1UserInfo;

/**
 * An example game: it starts the SDK as a game does and shows and logs what each callback gets.
 */
public class GameActivity extends Activity {
    /**
     * Log tag for every line that show writes.
     */
    static final String TAG = "ExampleGame";

    /**
     * Holds only the latest message; each show call replaces the text.
     */
    TextView status;
    /**
     * Package-private so RunExample can press login and read status directly.
     */
    Button login, userCenter, pay, logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        layout.addView(status);
        login = addButton(layout, "Login");
        userCenter = addButton(layout, "User centre");
        pay = addButton(layout, "Pay");
        logout = addButton(layout, "Logout");
        setContentView(layout);

        // Debug mode is switched on before init, so init already runs with it.
        Q1PlatformSDK.setDebug(true);
        // The value init returns is shown as text, so any return type prints.
        show("init: " + Q1PlatformSDK.init(this));
        // Listener for authentication results, which carry an age on success.
        Q1PlatformSDK.setQ1SDKListener(new Q1SDKListener() {
            @Override
            public void onAuthSuccess(int age) {
                show("onAuthSuccess " + age);
            }

            @Override
            public void onAuthFail() {
                show("onAuthFail");
            }
        });
        // Started after the platform SDK's init and listener.
        ReportDataHelper.init(this);

        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The login callback gets either the user info or an error code and message.
                Q1PlatformSDK.login(new IQ1SdkLoginCallback() {
                    public void onLogin(Q1UserInfo userInfo) {
                        show("onLogin user " + userInfo.getUserId() + " session " + userInfo.getSession());
                    }

                    public void onError(int code, String message) {
                        show("login onError " + code + " " + message);
                    }
                });
            }
        });
        userCenter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Q1PlatformSDK.showUserCenter();
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The millisecond timestamp makes each press send a new order string, for example
                // "order-1700000000123".
                Q1PlatformSDK.pay(1, "1001", 6, "order-" + System.currentTimeMillis(), "60 gems", "sign",
                        new IQ1SdkPayCallback() {
                            public void onResponse(int result, String message) {
                                show("pay onResponse " + result + " " + message);
                            }
                        });
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Q1PlatformSDK.logout();
                show("logged out");
            }
        });
    }

    /**
     * Appends the button below the views already in the layout, so buttons appear in call order.
     */
    private Button addButton(LinearLayout layout, String text) {
        Button button = new Button(this);
        button.setText(text);
        layout.addView(button);
        return button;
    }

    /**
     * Callbacks may come from a web page's bridge thread, so the text is set on the UI thread.
     */
    void show(final String text) {
        // Writes to both logcat and standard output, so a run without logcat, such as RunExample,
        // still shows the text.
        Log.i(TAG, text);
        System.out.println("[game] " + text);
        // A TextView may only be changed on the UI thread; the final parameter lets the runnable
        // capture text.
        runOnUiThread(new Runnable() {
            public void run() {
                status.setText(text);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK gets each activity result after super has handled it.
        Q1PlatformSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The SDK gets permission results after super, with the same arguments.
        Q1PlatformSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
