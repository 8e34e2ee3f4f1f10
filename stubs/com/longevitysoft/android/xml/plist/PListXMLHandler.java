// Replacement for the longevitysoft plist handler: holds what PListXMLParser parsed.
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.PList;

public class PListXMLHandler {
	private PList mPlist;

	/**
	 * Null until a parse succeeds.
	 */
	public PList getPlist() {
		return mPlist;
	}

	void setPlist(PList plist) {
		mPlist = plist;
	}
}
