/*
 * Forwards the lifecycle of the host's main activity to the SDK's reporters. Start, pause and
 * resume events go to EventReporter, ReportDataHelper and TouTiaoUtils, and both online flags in
 * RemoteConfig are reset to 0 on pause and on resume. Every callback first passes through
 * isMainActivity, so events from other activities are ignored. The wasPaused field links
 * onActivityPaused to the next onActivityResumed, and the suspended flag on SdkManager mirrors it.
 */
package com.q1.sdk.internal;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.q1.sdk.ReportDataHelper;
import com.q1.sdk.internal.account.EventReporter;
import com.q1.sdk.permission.AndPermission;

/**
 * Activity生命周期回调
 */

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    /**
     * Set in onActivityPaused and cleared on the next resume, so the first resume after creation
     * sends no resume report.
     */
    private boolean wasPaused;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (isMainActivity(activity))
            SdkLog.info("LifecycleCallback onActivityCreated");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (isMainActivity(activity)) {
            SdkLog.info("LifecycleCallback onActivityStarted");
            // The start report is only sent when phone-state permission is already granted.
            if (AndPermission.hasPermissions(activity, Manifest.permission.READ_PHONE_STATE)) {
                EventReporter.reportStart();
            }
            ReportDataHelper.onStart();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isMainActivity(activity)) {
            SdkLog.info("LifecycleCallback onActivityResumed000");
            if (wasPaused) {
                EventReporter.reportResume();
                RemoteConfig.setGameOnline(0);
                RemoteConfig.setAppOnline(0);
                SdkLog.info("LifecycleCallback onActivityResumed");
                wasPaused = false;
                SdkManager.getInstance().setSuspended(false);
            }
            TouTiaoUtils.instance().onResume();
            ReportDataHelper.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isMainActivity(activity)) {
            SdkLog.info("LifecycleCallback onActivityPaused");
            SdkManager.getInstance().setSuspended(true);
            wasPaused = true;
            EventReporter.reportPause();
            TouTiaoUtils.instance().onPause();
            RemoteConfig.setGameOnline(0);
            RemoteConfig.setAppOnline(0);

            ReportDataHelper.onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isMainActivity(activity))
            SdkLog.info("LifecycleCallback onActivityStopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isMainActivity(activity)) {
            SdkLog.info("LifecycleCallback onActivityDestroyed");
            // Runs whenever any instance of the main activity's class is destroyed.
            SdkManager.getInstance().exitAccount();
        }
    }

    private boolean isMainActivity(Activity activity) {
        Activity mainActivity = SdkManager.getInstance().getActivity();
        SdkLog.info("LifecycleCallback mainActivity activity" + activity + " //gActivity:" + mainActivity);
        if (mainActivity != null) {
            // Compares classes, not instances, so a recreated instance of the same activity class
            // still matches. With no activity held by SdkManager, every event is ignored.
            return activity.getClass().equals(mainActivity.getClass());
        }
        return false;
    }
}
