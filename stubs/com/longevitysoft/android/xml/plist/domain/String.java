// Replacement for the longevitysoft plist domain: a plist string.
package com.longevitysoft.android.xml.plist.domain;

public class String implements PListObject {
	private final java.lang.String mValue;

	public String(java.lang.String value) {
		mValue = value;
	}

	public java.lang.String getValue() {
		return mValue;
	}
}
