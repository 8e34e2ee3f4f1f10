package com.mirator.mes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A text button of the main menu.
 */
public class MainButton extends Button {

	public MainButton(Context context) {
		super(context);
	}

	/**
	 * Layout inflation from XML uses this two-argument constructor.
	 */
	public MainButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
