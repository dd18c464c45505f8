/*
 * Builds a popup anchored at the bottom of the screen that holds a one-row grid of the five ITEMS.
 * show moves to the UI thread before it creates any view. The caller's item click listener gets
 * taps with positions that match ITEMS. Every close of the popup reaches the menu listener. Icons
 * and labels are looked up by name through ResourceIds, with a fallback when a resource is absent.
 */
package com.q1.sdk.socialize.share.menu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.socialize.share.core.SocializeMedia;

/**
 * 分享面板：屏幕底部的 PopupWindow，一行平台图标。
 */
public class ShareMenuPopup implements ShareMenu {

    /**
     * The order here is the column order on screen and the position a click listener receives; for
     * example, position 1 is WEIXIN_MONMENT.
     */
    private static final ShareMenuItem[] ITEMS = {
            new ShareMenuItem(SocializeMedia.WEIXIN, "bili_socialize_wechat", "bili_socialize_text_weixin_key"),
            new ShareMenuItem(SocializeMedia.WEIXIN_MONMENT, "bili_socialize_wxcircle", "bili_socialize_text_weixin_circle_key"),
            new ShareMenuItem(SocializeMedia.QQ, "bili_socialize_qq_on", "bili_socialize_text_qq_key"),
            new ShareMenuItem(SocializeMedia.QZONE, "bili_socialize_qzone_on", "bili_socialize_text_qq_zone_key"),
            new ShareMenuItem(SocializeMedia.SINA, "bili_socialize_sina_on", "bili_socialize_text_sina_key"),
    };

    private final Activity activity;
    private final View anchor;
    private final ShareMenuListener menuListener;
    private final AdapterView.OnItemClickListener itemClickListener;
    /**
     * Set on the UI thread by show. It stays null until the posted runnable runs, and each show
     * replaces it with a new window.
     */
    private PopupWindow popupWindow;

    public ShareMenuPopup(Activity activity, View anchor, ShareMenuListener menuListener,
                          AdapterView.OnItemClickListener itemClickListener) {
        this.activity = activity;
        this.anchor = anchor;
        this.menuListener = menuListener;
        this.itemClickListener = itemClickListener;
    }

    /**
     * The page's share call arrives on the JavaScript bridge thread, so the popup is built on the UI thread.
     */
    @Override
    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GridView gridView = new GridView(activity);
                // One column per item keeps every platform on a single row.
                gridView.setNumColumns(ITEMS.length);
                gridView.setAdapter(new ItemAdapter());
                gridView.setOnItemClickListener(itemClickListener);

                // The final true makes the window focusable, so it takes input while it is shown.
                popupWindow = new PopupWindow(gridView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // A background lets a touch outside the popup dismiss it.
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // This runs whether the user closes the popup or dismiss() is called, so
                        // the caller learns of every close.
                        if (menuListener != null) {
                            menuListener.onDismiss();
                        }
                    }
                });
                popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    @Override
    public void dismiss() {
        // Before show's runnable has run, the field is null and this call does nothing.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ITEMS.length;
        }

        @Override
        public ShareMenuItem getItem(int position) {
            // The grid asks only for positions below getCount, so the index stays within ITEMS.
            return ITEMS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // The grid recycles item views: a convertView is reused and only its contents are set
            // again.
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(
                        ResourceIds.getLayoutRes("bili_socialize_shareboard_item"), parent, false);
            }
            ShareMenuItem item = getItem(position);
            ImageView imageView = view.findViewById(ResourceIds.getIdRes("bili_socialize_shareboard_image"));
            TextView nameView = view.findViewById(ResourceIds.getIdRes("bili_socialize_shareboard_pltform_name"));

            // A missing icon or name leaves the icon empty and shows the platform's enum name.
            int iconRes = ResourceIds.getDrawableRes(item.iconName);
            if (iconRes != 0) {
                imageView.setImageResource(iconRes);
            }
            int textRes = ResourceIds.getStringRes(item.textName);
            // For example, when SINA has no label resource, the cell shows the text SINA.
            nameView.setText(textRes != 0 ? activity.getString(textRes) : item.platform.name());
            return view;
        }
    }
}
