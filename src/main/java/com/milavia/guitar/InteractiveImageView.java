/*
 * Fades the image to 60% opacity while pressed and back to full opacity on release, so any other
 * alpha set on this view is lost after a press.
 */
package com.milavia.guitar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that dims while it is pressed.
 */
public class InteractiveImageView extends ImageView {

	public InteractiveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		setAlpha(pressed ? 0.6f : 1f);
	}

}
