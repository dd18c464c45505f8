/*
 * Static front for permission work. with wraps a context in a ContextSource and returns Options,
 * whose runtime call creates a RuntimeOption. The check methods test each permission against the
 * process's pid and uid and collect the denied ones. hasAlwaysDeniedPermission adds the source's
 * rationale flag, to tell a permanent denial from one the system can still prompt for.
 */
package com.q1.sdk.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.q1.sdk.permission.source.ContextSource;
import com.q1.sdk.permission.source.Source;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point: permission checks and runtime requests.
 */
public final class AndPermission {

    private AndPermission() {
    }

    public static Options with(Context context) {
        return new Options(new ContextSource(context));
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // True when nothing is denied, which includes an empty permission list.
        return getDeniedPermissions(context, permissions).isEmpty();
    }

    /**
     * True when one of the permissions is denied and the system would no longer show its prompt
     * ("never ask again").
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        Source source = new ContextSource(context);
        for (String permission : deniedPermissions) {
            // Granted entries are skipped, and a denied one whose rationale would still be shown
            // does not count as permanent.
            if (!hasPermissions(context, permission) && !source.isShowRationalePermission(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Below Android 6.0 permissions are granted at install time, so nothing counts as denied.
     */
    static List<String> getDeniedPermissions(Context context, String... permissions) {
        List<String> deniedList = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return deniedList;
        }
        // Keeps the input order, so a permission that is denied and repeated appears twice.
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }
        return deniedList;
    }
}
