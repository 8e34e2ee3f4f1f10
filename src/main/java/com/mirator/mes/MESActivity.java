/*
 * Base screen for non-list activities. It replaces the default window animations with slide
 * transitions on every start and finish, and finishNormal and startActivityNormal offer fade
 * variants. When a layout with an adView container is set and the app category is free, a banner
 * ad is added and then paused, resumed and destroyed along with the activity. The home button
 * finishes the screen.
 */
package com.mirator.mes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.mirator.mes.common.LOG;
import com.mirator.mes.common.MESUtil;

public class MESActivity extends Activity {
	private static final String TAG = "MESActivity";
	AdView mAdView = null;
	FrameLayout mAdBase;

	public void finishNormal() {
		super.finish();

		// overridePendingTransition only takes effect when called right after finish or
		// startActivity, so it follows the super call.
		overridePendingTransition (R.anim.fade_in,R.anim.fade_out);
	}

	public void startActivityNormal (Intent intent) {
		super.startActivity(intent);

		overridePendingTransition (R.anim.fade_in,R.anim.fade_out);
	}

	@Override
	public void finish() {
		super.finish();

		this.overridePendingTransition(R.anim.transition_back_in_anim,R.anim.transition_back_out_anim);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		this.overridePendingTransition(R.anim.transition_in_anim,R.anim.transition_out_anim);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		this.overridePendingTransition(R.anim.transition_in_anim,R.anim.transition_out_anim);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled;

		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			isHandled = true;
			break;

		default:
			isHandled = super.onOptionsItemSelected(item);
			break;
		}

		return isHandled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		mAdBase = (FrameLayout)findViewById(R.id.adView);
		// super.setContentView must run first so the container can be found; mAdBase stays null
		// when the layout lacks it.
		if (findViewById(R.id.adView) != null && MESUtil.getAppCategory(this).equals("MES_APP_FREE")) {
			mAdView = MESUtil.loadAdmobAd(this, null);
			mAdBase.addView(mAdView);
		}
	}

	@Override
	protected void onDestroy() {
		// Only a visible ad is destroyed and released here.
		if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
	        mAdView.destroy();
			mAdView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The same visibility check guards pause and resume, so a hidden ad is left untouched.
		if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
	        mAdView.pause();
		}
	    super.onPause();
	}



	@Override
	protected void onResume() {
		super.onResume();
		LOG.d(TAG, "onResume");
		if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
		    mAdView.resume();
		}

	}
}
