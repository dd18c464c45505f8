/*
 * Two entry points store the callback in a static field and then start this activity. With a
 * permission array it shows the system prompt; without one it opens the app's settings screen.
 * Either answer goes to dispatchResult, which clears the static callback, finishes the activity
 * and runs the callback. onResult carries no data, so the outcome has to be read by checking the
 * permissions again.
 */
package com.q1.sdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.q1.sdk.permission.source.Source;

/**
 * Transparent bridge: asks the system for the permissions in its start intent (or, with none,
 * opens the app's settings page), tells the pending callback when the answer comes and finishes.
 * Only one request is pending at a time.
 */
public final class PermissionActivity extends Activity {

    private static final String KEY_PERMISSIONS = "q1_permissions";
    /**
     * One fixed code serves both the prompt and the settings screen, since each instance starts
     * only one of them.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Static, so a second request made before the first answer replaces the first callback, which
     * then never runs.
     */
    private static Callback sCallback;

    interface Callback {

        void onResult();
    }

    static void requestPermissions(Source source, String[] permissions, Callback callback) {
        // Set before the start, so it is in place when the answer arrives.
        sCallback = callback;
        Intent intent = new Intent(source.getContext(), PermissionActivity.class);
        // Whether this extra is present is how onCreate chooses the prompt over the settings
        // screen.
        intent.putExtra(KEY_PERMISSIONS, permissions);
        source.startActivity(intent);
    }

    static void openSetting(Source source, Callback callback) {
        sCallback = callback;
        // Has no permission extra, so onCreate opens the settings screen.
        source.startActivity(new Intent(source.getContext(), PermissionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        if (permissions != null) {
            requestPermissions(permissions, REQUEST_CODE);
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package: URI points the details screen at this app.
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            // Started for a result, so onActivityResult runs when the user comes back from
            // settings.
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and grant results are not passed on.
        dispatchResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        dispatchResult();
    }

    /**
     * The callback is cleared before it runs, so it may start a new request.
     */
    private void dispatchResult() {
        Callback callback = sCallback;
        sCallback = null;
        // finish is called before the callback, so anything the callback starts comes after this
        // activity is already finishing.
        finish();
        if (callback != null) {
            callback.onResult();
        }
    }
}
