/*
 * Produces a stable device UUID and an IMEI string for the SDK, kept in static fields shared by
 * all instances. The first constructor call loads both from the private preferences
 * "q1device_id.xml". It then falls back to hidden files in the external storage root, and
 * otherwise derives a new UUID from telephony ids or ANDROID_ID. The result is written back to
 * both stores so later runs find it. Later constructor calls find deviceUuid already set and do
 * nothing. getImei retries on demand when no IMEI was found during construction.
 */
package com.q1.sdk.internal;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 获取设备ID工具类
 */
public class DeviceIdHelper {
    /**
     * Set once under the class lock in the constructor; getDeviceUuid returns null until a
     * constructor has run.
     */
    protected static UUID deviceUuid;
    protected static String imei;

    public DeviceIdHelper(Context context) {
        if (deviceUuid == null) {
            synchronized (DeviceIdHelper.class) {
                if (deviceUuid == null) {
                    final SharedPreferences prefs = context.getSharedPreferences("q1device_id.xml", Context.MODE_PRIVATE);
                    String id = prefs.getString("device_id", null);
                    String savedImei = prefs.getString("imei", null);
                    // Preferences win over the external file. The file is only read when nothing
                    // was saved in preferences and storage permission is held.
                    if (TextUtils.isEmpty(id) && AccountUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        id = readFile(".q1devid.conf");
                    }

                    if (TextUtils.isEmpty(savedImei) && AccountUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        savedImei = readFile(".q1imei.conf");
                    }

                    if (!TextUtils.isEmpty(savedImei)) {
                        imei = savedImei;
                        // Writing back to both places keeps preferences and the external file in
                        // step, whichever one the value came from. writeFile leaves an existing
                        // file as it is.
                        prefs.edit().putString("imei", imei).commit();
                        if (AccountUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            writeFile(imei, ".q1imei.conf");
                        }
                    }
                    // an id that is not a UUID (such as a truncated file) is made anew below
                    try {
                        if (id != null) {
                            UUID.fromString(id);
                        }
                    } catch (IllegalArgumentException e) {
                        id = null;
                    }
                    if (id != null) {
                        // A valid saved id is reused unchanged, so the UUID stays the same across
                        // runs.
                        deviceUuid = UUID.fromString(id);
                        prefs.edit().putString("device_id", deviceUuid.toString()).commit();
                        if (AccountUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            writeFile(deviceUuid.toString(), ".q1devid.conf");
                        }
                    } else {
                        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        String deviceId = "";
                        String simSerial = "";
                        try {
                            if (AccountUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                // getDeviceId and getSimSerialNumber may return null, and the
                                // emptiness checks below treat that the same as a missing value.
                                deviceId = tm.getDeviceId();
                                simSerial = tm.getSimSerialNumber();
                            }
                        } catch (SecurityException e) {
                        }
                        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(simSerial) && !deviceId.equals("000000000000000")) {
                            // The most significant 64 bits come from androidId.hashCode(). The
                            // least significant bits come from deviceId.hashCode() shifted into
                            // the upper 32 bits, combined by OR with simSerial.hashCode().
                            deviceUuid = new UUID(androidId.hashCode(), (long) deviceId.hashCode() << 32 | simSerial.hashCode());
                        } else if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
                            // 排除多台设备共用的已知 android_id
                            deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes());
                        } else {
                            // With no usable telephony id and no usable ANDROID_ID, a random UUID
                            // is used. Persisting it below is what keeps it stable afterwards.
                            deviceUuid = UUID.randomUUID();
                        }
                        // The IMEI is stored even when the UUID came from ANDROID_ID or was
                        // random.
                        if (!TextUtils.isEmpty(deviceId)) {
                            imei = deviceId;
                            prefs.edit().putString("imei", imei).commit();
                            if (AccountUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                writeFile(imei, ".q1imei.conf");
                            }
                        }
                        prefs.edit().putString("device_id", deviceUuid.toString()).commit();
                        if (AccountUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            writeFile(deviceUuid.toString(), ".q1devid.conf");
                        }
                    }
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return deviceUuid;
    }

    public String getImei() {
        // Checks the in-memory value, then preferences, then telephony. The external file is only
        // consulted in the constructor.
        if (TextUtils.isEmpty(imei)) {
            Context context = SdkManager.getInstance().getAppContext();
            final SharedPreferences prefs = context.getSharedPreferences("q1device_id.xml", Context.MODE_PRIVATE);
            String savedImei = prefs.getString("imei", null);
            if (!TextUtils.isEmpty(savedImei)) {
                imei = savedImei;
                return imei;
            }
            try {
                if (AccountUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // The assignment inside the test sets the static imei even when the result is
                    // empty, but only a non-empty value is persisted.
                    if (!TextUtils.isEmpty(imei = tm.getDeviceId())) {
                        prefs.edit().putString("imei", imei).commit();
                        if (AccountUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            writeFile(imei, ".q1imei.conf");
                        }
                    }
                }
            } catch (SecurityException e) {
            }
        }
        if (TextUtils.isEmpty(imei)) {
            // Never returns null; callers get an empty string when no IMEI could be found.
            return "";
        }
        return imei;
    }

    private static void writeFile(String content, String fileName) {
        String fileExternalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(fileExternalPath, fileName);
        // Only creates a missing file; if the file already exists, its content is left unchanged.
        if (!file.exists()) {
            try {
                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file),"utf-8");

                try {
                    writer.write(content);
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private static String readFile(String fileName) {
        String msg = null;
        try {
            String fileExternalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File dir = new File(fileExternalPath);
            File file = new File(dir, fileName);
            if (dir.exists() && file.exists()) {
                FileReader fileReader = new FileReader(file);
                StringBuilder builder = new StringBuilder();
                char[] out = new char[100];
                int len = -1;
                // Reads in chunks of up to 100 chars until read reports the end of the stream.
                while ((len = fileReader.read(out)) > 0) {
                    builder.append(out, 0, len);
                }
                fileReader.close();
                msg = builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when the file or directory is missing or any exception occurs, and the
        // constructor's isEmpty checks treat that as nothing saved.
        return msg;
    }
}
