/*
 * Bridges the miitmdid identifier library to a Callback. init starts the library with this object
 * as its listener and logs the returned code. The library then calls OnSupport, which reads the
 * OAID, VAID and AAID and passes them on.
 */
package com.q1.sdk.internal;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class DeviceIdListener implements IIdentifierListener {

    private Callback callback;

    public DeviceIdListener(Callback callback) {
        this.callback = callback;
    }

    public void init(Context context) {
        int errorCode = initSdk(context);

        Log.d(getClass().getSimpleName(), "return value: " + String.valueOf(errorCode));
    }

    private int initSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // A null supplier ends the call without invoking the callback, so the caller receives no
        // ids.
        if (_supplier == null) {
            return;
        }
        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();
        // The ids are read out first because the supplier is shut down before the callback runs.
        _supplier.shutDown();

        if (callback != null) {
            callback.onIdsAvailable(oaid, vaid, aaid);
        }
    }

    public interface Callback {

        void onIdsAvailable(String oaid, String vaid, String aaid);
    }
}
