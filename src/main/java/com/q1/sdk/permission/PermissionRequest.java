/*
 * Runs one runtime permission request in a fixed order. start finds which permissions are still
 * denied, offers a rationale for those the source flags, and then asks the system through
 * PermissionActivity. The request is its own RequestExecutor, so a Rationale resumes it with
 * execute or ends it with cancel. Every path ends in dispatchResult, which reads the permission
 * state again on the main thread, so the callbacks never rely on what the system dialog returned.
 */
package com.q1.sdk.permission;

import android.os.Handler;
import android.os.Looper;

import com.q1.sdk.permission.source.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One runtime request. The system is asked through PermissionActivity; afterwards the state is
 * checked again, and onGranted gets all permissions or onDenied gets the denied ones, on the main
 * thread.
 */
public class PermissionRequest implements RequestExecutor {

    private Source mSource;
    private String[] mPermissions;
    private Rationale<List<String>> mRationale;
    private Action<List<String>> mGranted;
    private Action<List<String>> mDenied;

    /**
     * The varargs array is kept as given. The same array is checked before and after the system is
     * asked, and it goes to onGranted as an Arrays.asList view.
     */
    PermissionRequest(Source source, String... permissions) {
        mSource = source;
        mPermissions = permissions;
    }

    public PermissionRequest rationale(Rationale<List<String>> rationale) {
        mRationale = rationale;
        return this;
    }

    public PermissionRequest onGranted(Action<List<String>> granted) {
        mGranted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action<List<String>> denied) {
        mDenied = denied;
        return this;
    }

    public void start() {
        List<String> deniedList = AndPermission.getDeniedPermissions(mSource.getContext(), mPermissions);
        // Nothing is denied, for example when both permissions are already held, so no dialog is
        // shown and onGranted runs at once.
        if (deniedList.isEmpty()) {
            dispatchResult();
            return;
        }
        List<String> rationaleList = new ArrayList<>();
        for (String permission : deniedList) {
            if (mSource.isShowRationalePermission(permission)) {
                rationaleList.add(permission);
            }
        }
        // With no rationale callback, or no denied permission that wants one, the system is asked
        // directly; execute asks for the whole array, not only the denied ones.
        if (mRationale != null && !rationaleList.isEmpty()) {
            mRationale.showRationale(mSource.getContext(), rationaleList, this);
        } else {
            execute();
        }
    }

    @Override
    public void execute() {
        PermissionActivity.requestPermissions(mSource, mPermissions, new PermissionActivity.Callback() {
            @Override
            public void onResult() {
                dispatchResult();
            }
        });
    }

    @Override
    public void cancel() {
        dispatchResult();
    }

    private void dispatchResult() {
        // The permission callback may arrive off the main thread, so the method re-posts itself to
        // the main looper once and runs the actions there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dispatchResult();
                }
            });
            return;
        }
        List<String> deniedList = AndPermission.getDeniedPermissions(mSource.getContext(), mPermissions);
        if (deniedList.isEmpty()) {
            if (mGranted != null) {
                mGranted.onAction(Arrays.asList(mPermissions));
            }
        } else {
            if (mDenied != null) {
                mDenied.onAction(deniedList);
            }
        }
    }
}
