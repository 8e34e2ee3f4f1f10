// Replacement for the longevitysoft plist domain: a plist integer.
package com.longevitysoft.android.xml.plist.domain;

public class Integer implements PListObject {
	private final java.lang.Integer mValue;

	public Integer(java.lang.Integer value) {
		mValue = value;
	}

	public java.lang.Integer getValue() {
		return mValue;
	}
}
