/*
 * Holds one app entry read from an app-list plist dictionary. setAppData fills the text and URL
 * fields, and DataManager then sets appGroup and stores the entry through DBOpenHelper.
 */
package com.mirator.mes.data;

import android.content.Context;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.mirator.mes.common.Market;

import java.util.Date;

public class Application {
	private Context mContext; 
	
	public String appKey;
	public String appName;
	public String appDescription;
	public String appDescription_ko;
	public String appDescription_ja;
	public String appIconUrl;
	public String appUrl;
	public Date appRelease;
	public String appGroup;
	
    public Application(String key, Context context) {	    	    	
    	appKey = key;
    	mContext = context;
    }
    
	public void setAppData(Dict dict) {
		// Reset first because nothing below reads a release date or group; the caller assigns
		// appGroup afterwards.
		appRelease = null;
		appGroup = null;
		
    	appName = dict.getConfiguration("app_name").getValue();
    	appDescription = dict.getConfiguration("app_description").getValue();
    	appIconUrl = dict.getConfiguration("app_icon_url").getValue();

    	// The localized descriptions are optional; when a key is absent the field keeps whatever
    	// it held before.
    	if (dict.getConfiguration("app_description_ko") != null) {
    		appDescription_ko = dict.getConfiguration("app_description_ko").getValue();
       	}
    	
    	if (dict.getConfiguration("app_description_ja") != null) {
    		appDescription_ja = dict.getConfiguration("app_description_ja").getValue();
       	}

    	// Market._MARKET equal to 1 takes the link from app_url_tstore; every other value uses
    	// app_url.
    	if (Market._MARKET == 1) {
    		appUrl = dict.getConfiguration("app_url_tstore").getValue();
    	} else {
	    	appUrl = dict.getConfiguration("app_url").getValue();
    	}
	}

}
