// Stand-in for the MSA OAID helper, a device service that is not rebuilt: the device's ids are made
// from its ANDROID_ID and handed to the listener at once.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        listener.OnSupport(true, new IdSupplier() {
            public String getOAID() {
                return id("oaid");
            }

            public String getVAID() {
                return id("vaid");
            }

            public String getAAID() {
                return id("aaid");
            }

            private String id(String kind) {
                return UUID.nameUUIDFromBytes((kind + androidId).getBytes()).toString();
            }

            public void shutDown() {
            }
        });
        return 0;
    }
}
