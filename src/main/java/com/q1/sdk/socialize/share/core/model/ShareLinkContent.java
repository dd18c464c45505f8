/*
 * Link share message: the base title, description and url plus an optional ShareImage. The image
 * is protected so subclasses can reach it directly. Parceling writes the base fields first and the
 * image last, and the Parcel constructor reads them in that same sequence, which CREATOR relies
 * on.
 */
package com.q1.sdk.socialize.share.core.model;

import android.os.Parcel;

public class ShareLinkContent extends ShareContent {
    protected ShareImage image;

    public ShareLinkContent() {
        super();
    }

    public ShareLinkContent(String title, String description, String url) {
        super(title, description, url);
    }

    public ShareImage getImage() {
        return image;
    }

    public void setImage(ShareImage image) {
        this.image = image;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // This must stay after super.writeToParcel to match the read in the Parcel constructor.
        dest.writeParcelable(this.image, 0);
    }

    protected ShareLinkContent(Parcel in) {
        super(in);
        this.image = in.readParcelable(ShareImage.class.getClassLoader());
    }

    public static final Creator<ShareLinkContent> CREATOR = new Creator<ShareLinkContent>() {
        @Override
        public ShareLinkContent createFromParcel(Parcel source) {
            return new ShareLinkContent(source);
        }

        @Override
        public ShareLinkContent[] newArray(int size) {
            return new ShareLinkContent[size];
        }
    };
}
