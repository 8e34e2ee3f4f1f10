package com.mirator.mes;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mirator.mes.common.MESUtil;

import java.util.Random;

/**
 * special case for full adView
 * please consider carefully when extend
 *
 */
public abstract class MESLessonListActivity extends MESListActivity {
	/**
	 * Free builds show an interstitial before acting on a list item click.
	 */
	private static final String TAG = "MESLessonListActivity";
	InterstitialAd mInterstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (MESUtil.getAppCategory(this).equals("MES_APP_FREE")) {
			mInterstitial = new InterstitialAd(this);
			int num = new Random().nextInt(100);
			String adUnitId;

			// there are two ad unit ids; the alternative one is used about a third of the time
			if (num % 3 == 0) {
				adUnitId = MESUtil.getStringConstant("AD_MOB_ID_FULL_ALT", this);
			} else {
				adUnitId = MESUtil.getStringConstant("AD_MOB_ID_FULL", this);
			}

			mInterstitial.setAdUnitId(adUnitId);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mInterstitial != null) {
			// A fresh ad is requested on each resume because a shown interstitial cannot be shown
			// again.
			reloadAd();
		}
	}

	private void reloadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitial.loadAd(adRequest);
	}


	/**
	 * extended class must call super method
	 */
	@Override
	protected void onListItemClick(ListView l, final View v, final int position, long id) {
		super.onListItemClick(l, v, position, id);

		if (mInterstitial != null) {
			// The listener is replaced on every click so the closed callback acts on the latest
			// position.
			mInterstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
				}

				@Override
				public void onAdClosed() {
					itemClickedAction(position);
					super.onAdClosed();
				}

			});

			// Without a loaded ad the item action runs at once, so a click is never lost.
			if (mInterstitial.isLoaded())
				mInterstitial.show();
			else
				itemClickedAction(position);
		} else
			itemClickedAction(position);

	}

	/**
	 * called for a clicked item, after the interstitial ad is closed when one was shown
	 * @param position
	 */
	protected abstract void itemClickedAction(int position);

}
