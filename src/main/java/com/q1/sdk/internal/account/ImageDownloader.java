/*
 * Opens an HTTP connection to the URL, decodes the body as a Bitmap, and then closes the stream
 * and disconnects.
 */
package com.q1.sdk.internal.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image from a page for saving.
 */
public final class ImageDownloader {

    /**
     * Returns null when the answer is not an image.
     */
    public static Bitmap download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 10 s, and each read up to 20 s, before an exception is thrown.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        // Connection and HTTP errors reach the caller as exceptions; the finally block only covers
        // the part after the stream is open.
        InputStream in = connection.getInputStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
            connection.disconnect();
        }
    }
}
