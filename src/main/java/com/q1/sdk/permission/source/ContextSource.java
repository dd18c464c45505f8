/*
 * Adapts a plain Context to the Source operations of starting activities and checking permission
 * rationale. Each method branches on whether the wrapped Context is an Activity: if so it uses the
 * Activity API directly, and if not it adds FLAG_ACTIVITY_NEW_TASK or falls back to reflection.
 */
package com.q1.sdk.permission.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class ContextSource extends Source {

    private Context mContext;

    public ContextSource(Context context) {
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void startActivity(Intent intent) {
        if (mContext instanceof Activity) {
            mContext.startActivity(intent);
        } else {
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
            // context, or it throws; the flag is added to the caller's own Intent object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, requestCode);
        } else {
            // Without an Activity there is no result channel, so this becomes a plain new-task
            // start and requestCode is not passed on.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    @Override
    public boolean isShowRationalePermission(String permission) {
        if (mContext instanceof Activity) {
            return ((Activity)mContext).shouldShowRequestPermissionRationale(permission);
        } else {
            // 非 Activity 时通过反射调用 PackageManager 的同名方法
            PackageManager packageManager = mContext.getPackageManager();
            Class<PackageManager> cls =(Class<PackageManager>)packageManager.getClass();
            Method method;
            try {
                // The lookup uses getMethod on the runtime class, so only a public method is
                // found; any failure in lookup or invocation is swallowed and the method returns
                // false.
                method = cls.getMethod("shouldShowRequestPermissionRationale",
                        new Class[]{String.class});
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return (boolean)method.invoke(packageManager, permission);
            } catch (Exception e) {

            }
        }
        return false;
    }
}
