/*
 * Shows a share menu and runs one share through the shared ShareClient singleton. Creating a
 * helper configures that singleton with SimpleShareSender and the app ids from AppConfig, and
 * replaces any earlier configuration. A tapped menu item goes to shareTo, which asks the Listener
 * for content, passes it to ShareClient together with the callback field, and then dismisses the
 * menu. The callback turns client events into Listener calls, and dismissing the popup reports
 * onShareClosed.
 */
package com.q1.sdk.socialize.share;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.q1.sdk.internal.AppConfig;
import com.q1.sdk.socialize.share.menu.ShareMenu;
import com.q1.sdk.socialize.share.menu.ShareMenuPopup;
import com.q1.sdk.socialize.share.core.ShareCallback;
import com.q1.sdk.socialize.share.core.ShareClient;
import com.q1.sdk.socialize.share.core.ShareConfig;
import com.q1.sdk.socialize.share.core.SocializeMedia;
import com.q1.sdk.socialize.share.core.model.ShareContent;

/**
 * 分享辅助类：弹出分享菜单并发起分享。
 */
public final class ShareHelper {



    public interface Listener {
        /**
         * 当分享弹窗关闭
         */
        public void onShareClosed(ShareHelper helper);

        /**
         * 当用户选择了分享渠道，点击了分享按钮
         */
        public void onShareStart(ShareHelper shareHelper);

        /**
         * 分享结束（成功、失败或取消）
         * @param statusCode 状态码，200 为成功
         */
        public void onShareComplete(ShareHelper shareHelper, int statusCode);

        /**
         * 准备分享的内容
         */
        public ShareContent createShareData(ShareHelper shareHelper, SocializeMedia platform);
    }

    // Params
    private Activity activity;
    /**
     * Must not be null: shareTo and notifyClosed call it without a check, and only the share
     * callback guards against null.
     */
    private Listener listener;

    // 状态
    private ShareMenu shareMenu; 

    public static ShareHelper create(Activity activity, Listener listener) {
        return new ShareHelper(activity, listener);
    }

    private ShareHelper(Activity activity, Listener listener) { 
        this.activity = activity;
        this.listener = listener;

        // Weibo gets only its app id, and the other two arguments are null. The built config must
        // be set on the client before any share starts.
        ShareConfig config = new ShareConfig.Builder(activity)
                .setShareSender(new SimpleShareSender())
                .setQqAppId(AppConfig.getQqAppId())
                .setWeixinAppId(AppConfig.getWeixinAppId())
                .setWeiboConfig(AppConfig.getWeiboAppId(), null, null)
                .build();

        // 必须初始化
        getShareClient().setConfig(config); 
    }

    public void showMenu(View anchor) {
        // Each call builds a new popup and overwrites shareMenu, so dismissMenu reaches only the
        // most recent one.
        shareMenu = new ShareMenuPopup(activity, anchor, new ShareMenu.ShareMenuListener() {
            @Override
            public void onDismiss() {
                notifyClosed(); 
            }
        }, itemClickListener);
        shareMenu.show(); 
    } 
    
    void notifyClosed() { 
        listener.onShareClosed(this); 
    } 
    
    public void dismissMenu() {
        if (shareMenu != null) {
            shareMenu.dismiss(); 
        }
    } 
    
    public void shareTo(ShareMenu.ShareMenuItem item) { 
        ShareContent data = listener.createShareData(this, item.platform);
        // A null ShareContent from the listener cancels the share silently. The client is never
        // called, so onShareStart and onShareComplete do not fire.
        if (data == null) { 
            return; 
        } 
        getShareClient().share(activity, item.platform, data, callback);
    } 
    
    /**
     * Start is forwarded; success, error and cancel all reach onShareComplete with their status code.
     */
    protected ShareCallback.ShareListener callback = new ShareCallback.ShareCallbackAdapter() {
        @Override 
        public void onStart(SocializeMedia c) { 
            if (listener != null) {
                listener.onShareStart(ShareHelper.this); 
            }
        } 
        
        @Override 
        protected void onComplete(SocializeMedia c, int statusCode, Throwable error) { 
            if (listener != null) {
                listener.onShareComplete(ShareHelper.this, statusCode); 
            } 
        } 
        
    }; 
    
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override 
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The menu adapter must hold ShareMenuItem objects, or this cast throws
            // ClassCastException.
            ShareMenu.ShareMenuItem item = (ShareMenu.ShareMenuItem) parent.getItemAtPosition(position);
            shareTo(item); 
            // shareTo runs first, so createShareData and the share call happen while the menu is
            // still showing.
            dismissMenu(); 
        } 
        
    }; 
    

    public Context getActivity() { 
        return activity;
    } 
    
    /**
     * This is static, so every helper uses one client and the config set by the newest helper.
     */
    public static ShareClient getShareClient() { 
        return ShareClient.getInstance(); 
    }
}
