/*
 * A compound password field built from an inflated layout that holds an EditText and a visibility
 * CheckBox, with input capped at 16 characters. Checking the box shows the password as plain text,
 * and unchecking it masks the password again. The text and hint accessors pass straight through to
 * the inner EditText. Every constructor runs initView, so the children exist before any setter can
 * be called.
 */
package com.q1.sdk.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.q1.sdk.internal.ResourceIds;

public class Q1PasswordInput extends LinearLayout {

	private EditText passwordEdit;

	private CheckBox visibilityToggle;

	public Q1PasswordInput(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public Q1PasswordInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public Q1PasswordInput(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(ResourceIds.getLayoutRes("q1_view_pwd"), this, true);
		// Lets this layout's background show its children's states, such as focus.
		setAddStatesFromChildren(true);
		this.setOrientation(HORIZONTAL);
		this.setBackgroundResource(ResourceIds.getDrawableRes("q1_textfield_bg"));
		
		passwordEdit = findViewById(ResourceIds.getIdRes("q1view_pwd_input"));
		// Replaces any filters set in the layout XML, so a 17th character is rejected.
		passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
		visibilityToggle = findViewById(ResourceIds.getIdRes("q1view_pwd_toggle"));
		visibilityToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A checked box shows plain text. An unchecked box masks every character.
				passwordEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
				// Swapping the transformation method moves the caret, so it is put back at the
				// end. With 8 characters typed, the selection goes to index 8.
				passwordEdit.setSelection(passwordEdit.getText().toString().length());
			}
		});
	}

	public Editable getText() {
		return passwordEdit.getText();
	}

	public void setHint(String text) {
		SpannableString hintText = new SpannableString(text);
		passwordEdit.setHint(hintText);
	}

	public void setHint(int resid) {
		passwordEdit.setHint(resid);
	}
	public void setText(int resid) {
		passwordEdit.setText(resid);
	}
	public void setText(CharSequence text) {
		passwordEdit.setText(text);
	}
}
