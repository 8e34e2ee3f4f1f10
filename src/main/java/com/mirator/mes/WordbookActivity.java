/*
 * Shows the wordbook as two action bar tabs. Each tab is backed by a WordbookFragment, and the
 * fragment's arguments say which list it shows. Each tab owns one WordbookTabListener, which adds
 * its fragment to the content view the first time the tab is selected. After that the listener
 * only detaches and reattaches the same fragment, so a fragment survives tab switches.
 */
package com.mirator.mes;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

/**
 * The wordbook: "my words" and "all words" as action bar tabs, each a WordbookFragment.
 */
public class WordbookActivity extends MESActivity {
	private static final String TAG = "WordbookActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle("Wordbook");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// The first tab added to a tabs-mode bar is selected at once, so its listener creates the
		// My Words fragment during onCreate.
		addTab(actionBar, "My Words", WordbookFragment.TAG_MY_WORDS);
		addTab(actionBar, "All Words", WordbookFragment.TAG_ALL_WORDS);
	}

	private void addTab(ActionBar actionBar, String title, String wordbookType) {
		actionBar.addTab(actionBar.newTab().setText(title).setTabListener(new WordbookTabListener(wordbookType)));
	}

	class WordbookTabListener implements ActionBar.TabListener {
		private String mWordbookType;
		private Fragment mFragment;

		WordbookTabListener(String wordbookType) {
			mWordbookType = wordbookType;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// The fragment is null only before the tab's first selection. It is added under the
			// wordbook type as its tag, and later selections reattach that same instance.
			if (mFragment == null) {
				Bundle args = new Bundle();
				args.putString(WordbookFragment.WORD_BOOK_TYPE, mWordbookType);
				mFragment = new WordbookFragment();
				mFragment.setArguments(args);
				ft.add(android.R.id.content, mFragment, mWordbookType);
			} else {
				ft.attach(mFragment);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			ft.detach(mFragment);
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
