/*
 * Turns on the platform's uniform auto-sizing during construction, so both constructors scale the
 * text to fit the view's current width and height.
 */
package com.milavia.guitar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shrinks its text to fit its bounds.
 */
public class AutoResizeTextView extends TextView {

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_UNIFORM);
	}

}
