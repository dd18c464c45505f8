/*
 * Media share message: the base fields plus one ShareMedia, with shortcuts that return the media's
 * image and title, or null when there is no media. Parceling puts the media after the base fields,
 * and reading follows the same order.
 */
package com.q1.sdk.socialize.share.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareMediaContent extends ShareContent implements Parcelable {
    protected ShareMedia media;

    public ShareMedia getMedia() {
        return media;
    }

    /**
     * Returns null when media is absent, so callers don't have to check media first.
     */
    public ShareImage getImage() {
        if (media == null) return null;
        return this.media.getImage();
    }

    public String getMediaTitle() {
        if (media == null) return null;
        return media.getTitle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The media is written last, matching the read after super(in).
        dest.writeParcelable(this.media, 0);
    }

    protected ShareMediaContent(Parcel in) {
        super(in);
        this.media = in.readParcelable(ShareMedia.class.getClassLoader());
    }

    public static final Creator<ShareMediaContent> CREATOR = new Creator<ShareMediaContent>() {
        @Override
        public ShareMediaContent createFromParcel(Parcel source) {
            return new ShareMediaContent(source);
        }

        @Override
        public ShareMediaContent[] newArray(int size) {
            return new ShareMediaContent[size];
        }
    };
}
