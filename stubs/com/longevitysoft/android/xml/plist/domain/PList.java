// Replacement for the longevitysoft plist domain: a parsed plist and its root element.
package com.longevitysoft.android.xml.plist.domain;

public class PList {
	private final PListObject mRootElement;

	public PList(PListObject rootElement) {
		mRootElement = rootElement;
	}

	public PListObject getRootElement() {
		return mRootElement;
	}
}
