/*
 * Checks how requestPermission and requestPermissionForce turn system answers into
 * IQ1PermissionCallback calls. The SDK does not ask the system from the game; it starts
 * PermissionActivity. answer() plays the system's part: it sets the grant state and the rationale
 * flag, builds that activity from the queued intent, and feeds it the result. Outcomes collect in
 * heard in order. Each answer() call consumes exactly one started activity, so one must follow
 * every request whose permission is not already granted.
 */
package com.q1.sdk;

import static com.q1.sdk.SdkTestSupport.settle;
import static com.q1.sdk.SdkTestSupport.startGame;
import static com.q1.sdk.SdkTestSupport.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.example.game.GameActivity;
import com.q1.sdk.callback.IQ1PermissionCallback;
import com.q1.sdk.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Permission requests as the example game makes them; the system's answer is given to the SDK's
 * bridge activity.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    private static final String LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    /**
     * Each outcome appends a fixed word, so a series of requests can be checked against one list.
     */
    private final IQ1PermissionCallback callback = new IQ1PermissionCallback() {
        public void onGranted() {
            heard.add("granted");
        }

        public void onDenied() {
            heard.add("denied");
        }

        public void onAlwaysDenied() {
            heard.add("alwaysDenied");
        }
    };
    /**
     * Each test sets this before answer() reads the activities the game started.
     */
    private GameActivity game;

    @Test
    public void requestPermissionAsksTheSystemAndReportsGranted() {
        game = startGame();
        assertFalse(Q1PlatformSDK.hasPermission(LOCATION));
        Q1PlatformSDK.requestPermission(LOCATION, callback);
        settle();
        // A granted answer calls onGranted, and hasPermission then sees the grant.
        answer(true, false);
        assertEquals(Arrays.asList("granted"), heard);
        assertTrue(Q1PlatformSDK.hasPermission(LOCATION));
    }

    @Test
    public void requestPermissionReportsDeniedAlwaysDeniedAndAlreadyGranted() {
        game = startGame();
        Q1PlatformSDK.requestPermission(LOCATION, callback);
        settle();
        // A denial with the rationale flag on is reported as denied; the following denial with the
        // flag off is reported as alwaysDenied.
        answer(false, true);
        Q1PlatformSDK.requestPermission(LOCATION, callback);
        settle();
        answer(false, false);
        // Once the permission is granted, a request answers at once without starting
        // PermissionActivity, which the null next activity shows.
        shadowOf(app).grantPermissions(LOCATION);
        Q1PlatformSDK.requestPermission(LOCATION, callback);
        settle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(Arrays.asList("denied", "alwaysDenied", "granted"), heard);
        // Nothing is asserted after this call; it only shows that a result for another request
        // code and permission does not throw.
        game.onRequestPermissionsResult(3, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {0});
    }

    @Test
    public void requestPermissionForceAsksAgainThenOffersTheSettings() {
        game = startGame();
        // Force mode takes no callback. After a denial that may be asked again it asks again at
        // once; after a final denial it shows a dialog pointing to the settings.
        Q1PlatformSDK.requestPermissionForce(LOCATION);
        settle();
        answer(false, true);
        answer(false, false);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string("q1_permission_setting_title"), shadowOf(dialog).getTitle().toString());
        // The message is the general hint and the location hint, separated by a blank line.
        assertEquals(string("q1_permission_setting_hint") + "\n\n" + string("q1_permission_hint_location"),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The positive button starts PermissionActivity again, which opens this app's details
        // settings for result, and the game is left finishing.
        Intent bridge = shadowOf(game).getNextStartedActivity();
        PermissionActivity settings = Robolectric.buildActivity(PermissionActivity.class, bridge).setup().get();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(settings).getNextStartedActivityForResult().intent.getAction());
        assertTrue(game.isFinishing());
    }

    /**
     * Answers the request the SDK has just started, as the system would.
     */
    private void answer(boolean granted, boolean mayAskAgain) {
        // Fails if the SDK started something else; if it started nothing, getNextStartedActivity
        // returns null and the next line throws.
        Intent ask = shadowOf(game).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        if (granted) {
            shadowOf(app).grantPermissions(LOCATION);
        } else {
            shadowOf(app).denyPermissions(LOCATION);
        }
        // The rationale flag is what tells denied apart from alwaysDenied.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, mayAskAgain);
        PermissionActivity bridge = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // setup makes the bridge start the system permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(bridge).getNextStartedActivity().getAction());
        // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
        bridge.onRequestPermissionsResult(1, new String[] {LOCATION}, new int[] {granted ? 0 : -1});
        settle();
    }
}
