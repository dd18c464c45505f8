/*
 * A menu of share platforms that the caller shows and dismisses. ShareMenuListener hears when it
 * closes. Each item names its icon and label as resource names, which ShareMenuPopup looks up when
 * it draws the item.
 */
package com.q1.sdk.socialize.share.menu;

import com.q1.sdk.socialize.share.core.SocializeMedia;

/**
 * 分享菜单
 */
public interface ShareMenu {

    void show();

    void dismiss();

    interface ShareMenuListener {
        /**
         * 菜单关闭
         */
        void onDismiss();
    }

    /**
     * 菜单项：平台和它的图标、名称的资源名
     */
    class ShareMenuItem {
        public final SocializeMedia platform;
        final String iconName;
        final String textName;

        ShareMenuItem(SocializeMedia platform, String iconName, String textName) {
            this.platform = platform;
            this.iconName = iconName;
            this.textName = textName;
        }
    }
}
