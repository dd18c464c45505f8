/*
 * Abstract base for every share message kind. It holds a title, a description, a url and an extras
 * map. It writes them to a Parcel in a fixed order: the three strings, then the map. Subclasses
 * append their own field after calling super.writeToParcel, and read it back after calling
 * super(in), so both sides keep the same layout.
 */
package com.q1.sdk.socialize.share.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public abstract class ShareContent implements Parcelable {
    protected String title;
    protected String description;
    protected String url;
    /**
     * Starts as an empty map so the Parcel constructor reads entries into it instead of into null.
     */
    private Map<String, Object> extras = new HashMap<String, Object>();

    public ShareContent() {
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public ShareContent(String title, String description, String url) {
        this.title = title;
        this.description = description;
        this.url = url;
    }

    protected ShareContent(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        this.url = in.readString();

        try {
            // An exception here is printed and swallowed, so the object still gets built with the
            // three strings already read.
            in.readMap(extras, Map.class.getClassLoader());
        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
        try {
            dest.writeMap(extras);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }

}
