/*
 * Image share message: the base title, description and url plus one ShareImage. writeToParcel
 * appends the image after the base fields, and the Parcel constructor reads it back after
 * super(in), so both keep the same order. CREATOR lets Android rebuild the object from a Parcel.
 */
package com.q1.sdk.socialize.share.core.model;

import android.os.Parcel;

public class ShareImageContent extends ShareContent {
    private ShareImage image;

    public ShareImageContent() {
        super();
    }

    public ShareImageContent(String title, String description, String url) {
        super(title, description, url);
    }

    /**
     * 获取分享图片
     */
    public ShareImage getImage() {
        return image;
    }

    /**
     * 设置消息对应分享图数据
     */
    public void setImage(ShareImage image) {
        this.image = image;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written as a nested Parcelable after the base fields, so a null image comes back as
        // null.
        dest.writeParcelable(this.image, 0);
    }

    protected ShareImageContent(Parcel in) {
        super(in);
        // ShareImage's class loader is passed so its CREATOR can be found when unparceling.
        this.image = in.readParcelable(ShareImage.class.getClassLoader());
    }

    public static final Creator<ShareImageContent> CREATOR = new Creator<ShareImageContent>() {
        @Override
        public ShareImageContent createFromParcel(Parcel source) {
            return new ShareImageContent(source);
        }

        @Override
        public ShareImageContent[] newArray(int size) {
            return new ShareImageContent[size];
        }
    };
}
