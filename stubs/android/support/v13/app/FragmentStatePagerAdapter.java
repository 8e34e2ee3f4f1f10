// Replacement for support-v13's FragmentStatePagerAdapter: a PagerAdapter whose pages are
// android.app.Fragment, added to and removed from the pager through the given FragmentManager.
// A destroyed page is rebuilt from getItem; no page state is saved.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
	private final FragmentManager mFragmentManager;
	private FragmentTransaction mCurTransaction = null;
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	public FragmentStatePagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public void startUpdate(ViewGroup container) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (position < mFragments.size() && mFragments.get(position) != null) {
			return mFragments.get(position);
		}
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		Fragment fragment = getItem(position);
		while (mFragments.size() <= position) {
			mFragments.add(null);
		}
		mFragments.set(position, fragment);
		// Pages are added with their menu and user-visible hint left as they are; support-v13
		// turns both off before adding a page.
		mCurTransaction.add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		if (position < mFragments.size() && mFragments.get(position) == fragment) {
			mFragments.set(position, null);
		}
		mCurTransaction.remove(fragment);
	}

	/**
	 * Empty here; support-v13 uses this to mark the current page as visible to the user and show
	 * its menu.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
