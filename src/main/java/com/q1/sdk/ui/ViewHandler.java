/*
 * Supplies a page's layout and title resources and receives attach and detach events for its view.
 */
package com.q1.sdk.ui;

import android.view.View;

interface ViewHandler extends View.OnAttachStateChangeListener {

    // dialog title id
    int getTitleId();

    int getLayoutId();
}
