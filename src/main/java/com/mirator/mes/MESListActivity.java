/*
 * List-screen counterpart of the plain base activity, with the same banner ad handling, slide
 * transitions and home-button finish. It also remembers the last clicked row as an adapter index,
 * one less than the list position because of the header row. moveToSelectedCell turns that index
 * back into a list position, then reselects the row and scrolls to it. The list background is set
 * from a color resource at creation.
 */
package com.mirator.mes;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.mirator.mes.common.LOG;
import com.mirator.mes.common.MESUtil;

public class MESListActivity extends ListActivity {
	private static final String TAG = "MESListActivity";
	AdView mAdView = null;
	FrameLayout mAdBase;
	/**
	 * -1 means no row has been clicked yet, and moveToSelectedCell then does nothing.
	 */
	protected int mLastSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLastSelected = -1;
		// The color resource is read as a string and parsed, so its value must be in a form
		// Color.parseColor accepts.
		String colorString = this.getResources().getString(R.color.base_dark_gray_color);
		getListView().setBackgroundColor(Color.parseColor(colorString));
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		mAdBase = (FrameLayout)findViewById(R.id.adView);
		if (findViewById(R.id.adView) != null && MESUtil.getAppCategory(this).equals("MES_APP_FREE")) {
			mAdView = MESUtil.loadAdmobAd(this, null);
			mAdBase.addView(mAdView);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// header is included
		super.onListItemClick(l, v, position, id);

		// Position 1, the first row below the header, is stored as 0.
		mLastSelected = position - 1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
		    mAdView.resume();
		}
	}

	@Override
	protected void onPause() {
		if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
			mAdView.pause();
		}
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
	        mAdView.destroy();
			mAdView = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.transition_back_in_anim,R.anim.transition_back_out_anim);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Flags are compared for equality, so only an intent carrying exactly
		// FLAG_ACTIVITY_CLEAR_TOP gets the back animation; adding FLAG_ACTIVITY_NEW_TASK falls
		// through to the forward one.
		if (intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
			this.overridePendingTransition(R.anim.transition_back_in_anim,
					R.anim.transition_back_out_anim);
		} else {
			this.overridePendingTransition(R.anim.transition_in_anim, R.anim.transition_out_anim);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		this.overridePendingTransition(R.anim.transition_in_anim, R.anim.transition_out_anim);
	}


	protected void moveToSelectedCell() {
		LOG.d(TAG, "moveToSelectedCell : " + mLastSelected);

		if (mLastSelected >= 0) {
			// A stored index of 4 selects list position 5, counting the header again.
			this.setSelection(mLastSelected+1); // header including
			this.getListView().smoothScrollToPosition(mLastSelected+1);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;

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

}
