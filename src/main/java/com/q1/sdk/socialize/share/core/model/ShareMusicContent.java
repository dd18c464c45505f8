/*
 * Music share message: the base fields plus one ShareMusic, with a null-safe route to the music's
 * cover image. Parceling appends the music after the base fields, and the Parcel constructor reads
 * it back in the same order.
 */
package com.q1.sdk.socialize.share.core.model;

import android.os.Parcel;

public class ShareMusicContent extends ShareContent {
    protected ShareMusic music;

    public ShareMusicContent() {
        super();
    }

    public ShareMusic getMusic() {
        return music;
    }

    public ShareImage getImage() {
        // Returns null when no music is set, instead of throwing.
        if (music == null) return null;
        return this.music.getImage();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Unlike the sibling classes, this passes the caller's flags on to the nested ShareMusic.
        dest.writeParcelable(this.music, flags);
    }

    protected ShareMusicContent(Parcel in) {
        super(in);
        this.music = in.readParcelable(ShareMusic.class.getClassLoader());
    }

    public static final Creator<ShareMusicContent> CREATOR = new Creator<ShareMusicContent>() {
        @Override
        public ShareMusicContent createFromParcel(Parcel source) {
            return new ShareMusicContent(source);
        }

        @Override
        public ShareMusicContent[] newArray(int size) {
            return new ShareMusicContent[size];
        }
    };
}
