/*
 * Holds one app group's key and display name, taken from its plist dictionary before DataManager
 * stores the group through DBOpenHelper.
 */
package com.mirator.mes.data;

import android.content.Context;

import com.longevitysoft.android.xml.plist.domain.Dict;

public class AppGroup {
	private Context mContext; 
	
	public String appGroupKey;
	public String groupName;
	
    public AppGroup(String key, Context context) {	    	    	
    	appGroupKey = key;
    	mContext = context;
    }
    
	public void setAppGroupData(Dict dict) {
    	groupName = dict.getConfiguration("group_name").getValue();
	}	

}
