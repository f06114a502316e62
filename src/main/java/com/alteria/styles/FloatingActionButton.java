/*
 * An ImageButton with only the layout constructor, so XML layouts can inflate it by class name.
 */
package com.alteria.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Round action button, declared in layouts.
 */
public class FloatingActionButton extends ImageButton {

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
