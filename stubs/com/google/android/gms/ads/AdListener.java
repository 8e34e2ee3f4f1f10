// Stand-in for AdMob's ad listener. The ad stand-ins never call it, as no ad is ever filled.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
