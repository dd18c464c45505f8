/*
 * Holds the image attached to a share, stored as a local file, a bitmap, a network url or a
 * resource id, and parcels all four. getType picks the kind in fixed precedence: a non-empty url
 * first, then an existing file, then a resId other than -1, then a bitmap that is not recycled.
 * All the is* checks defer to getType. setFile clears the other three sources, while the Bitmap
 * constructor sets only the bitmap and leaves resId at -1.
 */
package com.q1.sdk.socialize.share.core.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

/**
 * 分享图片
 */
public class ShareImage implements Parcelable {
    public enum Type {
        /**
         * 未知，表示没有设置图片
         */
        UNKNOW,
        /**
         * 本地图片
         */
        LOCAL,
        /**
         * 网络图片
         */
        NET,
        /**
         * 图片数据
         */
        BITMAP,
        /**
         * 资源图片
         */
        RES
    }

    private File file; // 本地图片资源路径
    private Bitmap bitmap; // bitmap
    private String url; //图片网络地址
    /**
     * -1 is the "unset" marker that getType tests for, so a value of 0 would count as a resource
     * image.
     */
    private int resId = -1; //图片资源id

    public ShareImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 获取图片文件
     */
    public File getFile() {
        return file;
    }

    /**
     * 获取图片路径
     */
    public String getFilePath() {
        if (file == null) {
            return null;
        }

        // Returns null for a file that is gone from disk, the same existence test getType uses for
        // LOCAL.
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * 设置图片本地文件资源
     */
    public void setFile(File file) {
        // The other sources are cleared because url and resId rank above file in getType and would
        // otherwise hide it.
        this.file = file;
        this.resId = -1;
        this.url = null;
        this.bitmap = null;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 资源id
     */
    public int getResId() {
        return resId;
    }

    /**
     * 获取bitmap
     */
    public Bitmap getBitmap() {
        return bitmap;
    }


    /**
     * 判断是否为网络图片
     */
    public boolean isNet() {
        return getType() == Type.NET;
    }

    /**
     * 判断是否为本地图片
     */
    public boolean isLocal() {
        return getType() == Type.LOCAL;
    }

    /**
     * 是否为bitmap
     */
    public boolean isBitmap() {
        return getType() == Type.BITMAP;
    }

    /**
     * 是否为资源图
     */
    public boolean isRes() {
        return getType() == Type.RES;
    }

    /**
     * 是否是一个未知图
     */
    public boolean isUnknown() {
        return getType() == Type.UNKNOW;
    }

    /**
     * 获取分享图类型
     */
    public Type getType() {
        // Example: a url of "a" plus an existing file gives NET. A deleted file with no url, resId
        // -1 and a recycled bitmap gives UNKNOW.
        if (!TextUtils.isEmpty(url)) {
            return Type.NET;
        }

        if (file != null && file.exists()) {
            return Type.LOCAL;
        }

        if (resId != -1) {
            return Type.RES;
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            return Type.BITMAP;
        }
        return Type.UNKNOW;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The file is sent as its absolute path, or null when there is no file. The Parcel
        // constructor turns null or an empty path back into a null file.
        dest.writeString(this.file == null ? null : this.file.getAbsolutePath());
        dest.writeParcelable(this.bitmap, 0);
        // The order here is file path, bitmap, url, resId, and the Parcel constructor must read in
        // that same order.
        dest.writeString(this.url);
        dest.writeInt(this.resId);
    }

    protected ShareImage(Parcel in) {
        String fPath = in.readString();
        this.file = TextUtils.isEmpty(fPath) ? null : new File(fPath);

        this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        this.url = in.readString();
        this.resId = in.readInt();
    }

    public static final Creator<ShareImage> CREATOR = new Creator<ShareImage>() {
        @Override
        public ShareImage createFromParcel(Parcel source) {
            return new ShareImage(source);
        }

        @Override
        public ShareImage[] newArray(int size) {
            return new ShareImage[size];
        }
    };
}
