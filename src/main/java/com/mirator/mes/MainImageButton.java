package com.mirator.mes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button of the main menu.
 */
public class MainImageButton extends ImageButton {

	public MainImageButton(Context context) {
		super(context);
	}

	/**
	 * Layout inflation from XML uses this two-argument constructor.
	 */
	public MainImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
