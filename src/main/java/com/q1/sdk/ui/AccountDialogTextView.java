/*
 * Shrinks its font until the text fits the view's width, and sizes a top drawable to 60% of the
 * view's height. setCompoundDrawables only stores the top drawable. onLayout later sizes it and
 * hands it to the superclass, once the height is known. Both text changes and layouts rerun the
 * width fit.
 */
package com.q1.sdk.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AccountDialogTextView extends TextView {

	/**
	 * Held until onLayout, because its bounds depend on the view's height.
	 */
	private Drawable topDrawable;

	public AccountDialogTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AccountDialogTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AccountDialogTextView(Context context) {
		super(context);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// A null top keeps the previously stored drawable, and the left, right and bottom
		// drawables are never kept.
		if (null != top) {
			this.topDrawable = top;
		}
	}

	private void fitTextToWidth() {
		if (null != getText() && this.getWidth() > 0) {
			Paint paint = new Paint();
			paint.set(getPaint());
			float textSize = getTextSize();
			paint.setTextSize(textSize);
			// Steps down one pixel at a time while the text is wider than the view minus 8 px, and
			// stops at 1 px. For example, a 200 px wide view keeps shrinking until the text
			// measures at most 192 px.
			while (textSize > 1 && paint.measureText(getText().toString()) > this.getWidth() - 8) {
				--textSize;
				paint.setTextSize(textSize);
			}
			setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fitTextToWidth();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (null != topDrawable) {
			// For a view 100 px tall, the drawable gets 60x60 bounds.
			int imageParHeight = (int) (0.60d * this.getHeight());
			topDrawable.setBounds(0, 0, imageParHeight, imageParHeight);
			// Calls the superclass directly, because this class's own override only records the
			// drawable.
			super.setCompoundDrawables(null, topDrawable, null, null);
		}
		fitTextToWidth();
	}
}
