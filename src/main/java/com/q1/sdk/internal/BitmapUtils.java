/*
 * decodeBase64 turns a Base64 string into a Bitmap. saveImageToGallery writes a Bitmap as a JPEG
 * file under external storage, inserts it into MediaStore and runs a media scan, showing a toast
 * once the scan completes.
 */
package com.q1.sdk.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * 从base64字符串获取Bitmap图片
     */
    public static Bitmap decodeBase64(String base64Str) {

        // Any failure, such as bad Base64 or an exception while decoding, is logged and yields
        // null. decodeByteArray may also return null for bytes that are not an image.
        try {
            byte[] bytes = Base64.decode(base64Str, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 保存图片到相册
     */
    public static void saveImageToGallery(final Context context, Bitmap bitmap) {
        // 首先保存图片
        File imageDir = new File(Environment.getExternalStorageDirectory(), "示例工作室");
        if (!imageDir.exists()) {
            // mkdir creates only this one folder, so the external storage root must already exist.
            imageDir.mkdir();
        }

        // The millisecond timestamp in the name keeps successive saves from overwriting each
        // other, unless two saves happen within the same millisecond.
        String imageName = "q1sdk_" + System.currentTimeMillis() + ".jpg";

        File imageFile = new File(imageDir, imageName);
        try {
            FileOutputStream os = new FileOutputStream(imageFile);
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // On a write failure the method returns before any gallery update, so no toast
            // appears.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // 通知图库更新
        try {
            // A failure here is only logged, and the media scan below still runs.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), imageFile.getAbsolutePath(), imageName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        MediaScannerConnection.scanFile(context, new String[]{imageFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                SdkLog.info("图片保存成功path:" + path + " //uri: " + uri);
                // the scanner calls back on its own thread; a toast needs the main one
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "图片保存成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
