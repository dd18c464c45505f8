// Stand-in for the MSA OAID library's loader (a device service that no registry serves).
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
