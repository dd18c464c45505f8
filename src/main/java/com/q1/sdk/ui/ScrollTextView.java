/*
 * A TextView whose setHorizontal switches between a one-line marquee and normal wrapped text.
 */
package com.q1.sdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The entry page's news line, scrolling sideways as a marquee when horizontal.
 */
public class ScrollTextView extends TextView {

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontal(boolean horizontal) {
        setSingleLine(horizontal);
        setEllipsize(horizontal ? TextUtils.TruncateAt.MARQUEE : null);
        setMarqueeRepeatLimit(-1);
        // A marquee runs only on a selected view, so selection follows the mode; a repeat limit of
        // -1 makes it loop without end.
        setSelected(horizontal);
    }
}
