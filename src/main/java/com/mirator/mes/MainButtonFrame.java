package com.mirator.mes;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A frame of the main menu, sized from its given width like MainViewLayout.
 */
public class MainButtonFrame extends MainViewLayout {

	public MainButtonFrame(Context context) {
		super(context);
	}

	/**
	 * Needed for inflation from XML; the sizing itself comes from MainViewLayout.
	 */
	public MainButtonFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
