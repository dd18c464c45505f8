/*
 * Music item with a cover image, a title, a url and an author. They are parceled in that order and
 * read back in the same sequence. The url belongs to the music item, apart from the url on the
 * enclosing ShareMusicContent.
 */
package com.q1.sdk.socialize.share.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareMusic implements Parcelable {
    private ShareImage image;
    private String title;
    private String url;
    private String author;

    public ShareMusic() {
    }

    public ShareImage getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor below, or the strings would land
        // in the wrong fields.
        dest.writeParcelable(this.image, 0);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.author);
    }

    protected ShareMusic(Parcel in) {
        // The class loader is needed so the nested ShareImage's CREATOR is found.
        this.image = in.readParcelable(ShareImage.class.getClassLoader());
        this.title = in.readString();
        this.url = in.readString();
        this.author = in.readString();
    }

    public static final Creator<ShareMusic> CREATOR = new Creator<ShareMusic>() {
        @Override
        public ShareMusic createFromParcel(Parcel source) {
            return new ShareMusic(source);
        }

        @Override
        public ShareMusic[] newArray(int size) {
            return new ShareMusic[size];
        }
    };
}
