/*
 * Requests Android runtime permissions through AndPermission and handles the user's answer. Both
 * request methods use PermissionRationale, so the system prompt appears without an extra
 * explanation step. requestPermission keeps asking until the permission is granted or permanently
 * denied. In the permanent case it shows a non-cancelable dialog whose two buttons both finish the
 * activity held by SdkManager. requestPermissionWithCallback only reports granted, denied or
 * always-denied to the listener.
 */
package com.q1.sdk.internal.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.q1.sdk.callback.IQ1PermissionCallback;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.permission.Action;
import com.q1.sdk.permission.AndPermission;
import com.q1.sdk.permission.Permission;
import com.q1.sdk.permission.Setting;

import java.util.List;

public class PermissionManager {

    private PermissionManager() {
    }

    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static PermissionManager INSTANCE = new PermissionManager();
    }

    public static PermissionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean hasPermission(Activity activity, String permission) {
        return AndPermission.hasPermissions(activity, permission);
    }

    public void requestPermission(final Activity activity, final String permission) {
        AndPermission.with(activity).runtime().permission(permission)
                .rationale(new PermissionRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        SdkLog.info("requestPermission onAction:" + permissions);
                    }
                }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // A permanent denial leads to the settings dialog. An ordinary denial asks again
                // with the same arguments, so the prompt repeats until the user grants the
                // permission or picks "don't ask again". The onDenied log below runs in both
                // cases.
                if (AndPermission.hasAlwaysDeniedPermission(activity, permissions)) {
                    showSettingDialog(activity, permissions);

                    SdkLog.info("requestPermission hasAlwaysDeniedPermission onDenied:" + permissions);
                } else {
                    //请求用户授权
                    requestPermission(activity, permission);
                }
                SdkLog.info("requestPermission onDenied:" + permissions);
            }
        }).start();
    }





    /**
     * Unlike requestPermission, this method never asks again or shows a dialog; the listener
     * decides what to do. A null listener is allowed, and then only logging happens.
     */
    public void requestPermissionWithCallback(final Activity activity, final String permission,final IQ1PermissionCallback listener) {
        AndPermission.with(activity).runtime().permission(permission)
                .rationale(new PermissionRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        SdkLog.info("requestPermission onAction:" + permissions);
                        if(listener!=null){
                            listener.onGranted();
                        }
                    }
                }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // The permanent-denial check must come first, because a permanently denied
                // permission is also reported through onDenied.
                if (AndPermission.hasAlwaysDeniedPermission(activity, permissions)) {
                    SdkLog.info("requestPermission hasAlwaysDeniedPermission onDenied:" + permissions);
                    if(listener!=null){
                        listener.onAlwaysDenied();
                    }
                } else {
                    if(listener!=null){
                        listener.onDenied();
                    }
                }
                SdkLog.info("requestPermission onDenied:" + permissions);
            }
        }).start();
    }



    /**
     * The message is the hint text, a blank line and then the readable permission names one per
     * line; for example, hint H with two names A and B gives "H\n\nA\nB". setCancelable(false)
     * forces the user to pick one of the two buttons.
     */
    public void showSettingDialog(final Context context, final List<String> permissions) {
        List<String> permissionNames = Permission.transformText(context, permissions);
        String message = context.getResources().getString(ResourceIds.getStringRes("q1_permission_setting_hint"))
                + String.format("\n\n%1$s", TextUtils.join("\n", permissionNames));

        new AlertDialog.Builder(context).setCancelable(false)
                .setTitle(ResourceIds.getStringRes("q1_permission_setting_title"))
                .setMessage(message)
                .setPositiveButton(ResourceIds.getStringRes("q1_permission_setting_dialog"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(context);
                        // This finishes the activity held by SdkManager, which may differ from the
                        // context passed in. The app leaves that screen whether or not the user
                        // changes the setting.
                        SdkManager.getInstance().getActivity().finish();
                    }
                })
                .setNegativeButton(ResourceIds.getStringRes("q1_permission_setting_exit"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining also ends the activity, so the screen is never left running
                        // without the permission.
                        SdkManager.getInstance().getActivity().finish();
                    }
                }).create().show();
    }

    /**
     * Open app details.
     *
     * @param context Context.
     */
    public void openAppSettings(Context context) {
        // The return from the settings screen is given an empty handler, so coming back triggers
        // no recheck here.
        AndPermission.with(context).runtime().setting()
                .onComeback(new Setting.Action() {
                    @Override
                    public void onAction() {
                    }
                })
                .start();
    }
}
