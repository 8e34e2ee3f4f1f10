// Stand-in for AdMob's interstitial ad. No ad is ever filled: a load answers nothing and
// isLoaded() stays false, so show() is never reached.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private final Context mContext;
	private String mAdUnitId;
	private AdListener mAdListener;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
