/*
 * Abstract caller of a permission request. Subclasses supply the context, screen starts and the
 * rationale check that the request code relies on.
 */
package com.q1.sdk.permission.source;

import android.content.Context;
import android.content.Intent;

/**
 * Where a request comes from: the context that starts screens and answers rationale queries.
 */
public abstract class Source {

    public abstract Context getContext();

    public abstract void startActivity(Intent intent);

    public abstract void startActivityForResult(Intent intent, int requestCode);

    public abstract boolean isShowRationalePermission(String permission);
}
