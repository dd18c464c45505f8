/*
 * Media item carrying an image, a title, a description and a link. The fields are parceled in that
 * order and read back in the same order by the Parcel constructor. Only the image and the title
 * have getters, and ShareMediaContent reaches them through its null-safe shortcuts.
 */
package com.q1.sdk.socialize.share.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareMedia implements Parcelable {
    private ShareImage image;
    private String title;
    private String description;
    private String link;

    public ShareMedia() {
    }

    public ShareImage getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.image, 0);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.link);
    }

    protected ShareMedia(Parcel in) {
        // ShareImage's loader lets the nested image find its CREATOR.
        this.image = in.readParcelable(ShareImage.class.getClassLoader());
        this.title = in.readString();
        this.description = in.readString();
        this.link = in.readString();
    }

    public static final Creator<ShareMedia> CREATOR = new Creator<ShareMedia>() {
        @Override
        public ShareMedia createFromParcel(Parcel source) {
            return new ShareMedia(source);
        }

        @Override
        public ShareMedia[] newArray(int size) {
            return new ShareMedia[size];
        }
    };
}
