package com.mirator.mes.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mirator.mes.R;

/**
 * Build-wide settings of this app (the free build) and resource lookups by name.
 */
public class MESUtil {
	private static final String TAG = "MESUtil";

	/**
	 * Fixed for this build; the context does not change the result.
	 */
	public static String getAppCategory(Context context) {
		return "MES_APP_FREE";
	}

	/**
	 * The string resource named key, or null when there is none.
	 */
	public static String getStringConstant(String key, Context context) {
		return Util.localizedString(key, context);
	}

	/**
	 * The application's meta-data; an empty bundle when the manifest has none.
	 */
	public static Bundle getMetaData(Context context) {
		Bundle metaData = null;
		try {
			// GET_META_DATA is needed, or info.metaData stays null.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			metaData = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			LOG.d(TAG, "no application info : " + e);
		}
		// Callers never get null, so they can read keys without a check.
		return metaData != null ? metaData : new Bundle();
	}

	public static String getDBName(Context context) {
		return "mes.db";
	}

	/**
	 * The folder of the database file, ending in "/".
	 */
	public static String getDBPath(Context context) {
		// getDatabasePath only builds the path, so this works before the database file exists.
		return context.getDatabasePath(getDBName(context)).getParent() + "/";
	}

	/**
	 * Returns 0 when the app has no such resource.
	 */
	public static int getResourceId(String name, String type, Context context) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getDrawableId(String name, Context context) {
		return getResourceId(name, "drawable", context);
	}

	public static Drawable getDrawable(String name, Context context) {
		int resourceId = getDrawableId(name, context);
		// getIdentifier gives 0 for an unknown name, so 0 yields null instead of a lookup that
		// would throw.
		return resourceId > 0 ? context.getResources().getDrawable(resourceId) : null;
	}

	public static int getMainColor(Context context) {
		return context.getResources().getColor(R.color.main_color);
	}

	public static int getMainButtonSelector(Context context) {
		return R.drawable.main_button_selector;
	}

	public static int getSubButtonSelector(Context context) {
		return R.drawable.sub_button_selector;
	}

	/**
	 * The movie named name in res/raw as a path VideoView plays, or null when the app has none.
	 */
	public static String getResourceFilePath(String name, Context context) {
		int resourceId = getResourceId(name, "raw", context);
		return resourceId > 0 ? "android.resource://" + context.getPackageName() + "/" + resourceId : null;
	}

	/**
	 * A banner of the banner ad unit with a request loaded; the listener, when given, hears its
	 * events.
	 */
	public static AdView loadAdmobAd(Context context, AdListener listener) {
		AdView adView = new AdView(context);
		// The unit id is read from the string resource named AD_MOB_ID_BANNER.
		adView.setAdUnitId(getStringConstant("AD_MOB_ID_BANNER", context));
		if (listener != null) {
			adView.setAdListener(listener);
		}
		// The request starts at once, and the view is returned before any ad has loaded.
		adView.loadAd(new AdRequest.Builder().build());
		return adView;
	}
}
