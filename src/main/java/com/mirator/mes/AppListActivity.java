/*
 * Shows a sectioned list of apps read from the app list plist data, and opens an app's URL when
 * its row is tapped. onCreate walks app_group_list. Each group dict becomes an AppGroup, and each
 * entry in its app_list becomes an Application tagged with the group key. Each group with at least
 * one app is added to the shared SectionListAdapter as a section titled by the group name.
 * AppsAdapter draws each row with the app name, a description chosen by the user's language
 * setting, and an icon.
 */
package com.mirator.mes;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.mirator.mes.common.LOG;
import com.mirator.mes.common.MESUtil;
import com.mirator.mes.common.Settings;
import com.mirator.mes.data.AppGroup;
import com.mirator.mes.data.Application;
import com.mirator.mes.data.PlistFetcher;

import java.util.ArrayList;
import java.util.Iterator;

public class AppListActivity extends MESListActivity {
	
	private static final String TAG = "AppListActivity";
	
	/**
	 * Created before parsing so that sections can be appended as each group is read. Click
	 * positions are resolved through it.
	 */
	private SectionListAdapter mSectionListAdapter; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		
		actionBar.setTitle("MES Apps");
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		mSectionListAdapter = new SectionListAdapter(this);
		setListAdapter(mSectionListAdapter);
		
		Dict appData = PlistFetcher.applistData(this);
		
		// The top-level dict must hold app_group_list. Each group must hold group_key and
		// app_list, and every entry is cast to Dict.
		Array groupArray = appData.getConfigurationArray("app_group_list");
		Iterator<PListObject> iter = groupArray.iterator();
		while (iter.hasNext()) {
			Dict appGroupData = (Dict)iter.next();
			
			String appGroupKey = appGroupData.getConfiguration("group_key").getValue();
			AppGroup appGroup = new AppGroup(appGroupKey, this);
			appGroup.setAppGroupData(appGroupData);
			
			ArrayList<Application> appList = new ArrayList<Application>();
			
			Array appArray = appGroupData.getConfigurationArray("app_list");
			Iterator<PListObject> appIter = appArray.iterator();
			while (appIter.hasNext()) {
				Dict appDict = (Dict)appIter.next();
				
				String appKey = appDict.getConfiguration("app_key").getValue();
				
				Application app = new Application(appKey, this);
				app.setAppData(appDict);
				app.appGroup = appGroup.appGroupKey;
				appList.add(app);
			}
			
			// Groups with no apps are skipped, so they produce no section header.
			if (appList != null && appList.size() > 0) {
				
				String sectionTitle = appGroup.groupName;
				AppsAdapter appsAdapter = new AppsAdapter(this, appList);
				mSectionListAdapter.addSection(sectionTitle, appsAdapter);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The list-wide position goes to SectionListAdapter.getItem, and the result is cast to
		// Application.
		Application app = (Application)mSectionListAdapter.getItem(position);
		
		LOG.d(TAG, "selected app : " + app.appName);
		
		// appUrl is parsed as a URI and handed to whatever activity handles ACTION_VIEW for it.
		Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( app.appUrl ) );
		startActivity(browse);
	}
	
	class AppsAdapter extends ArrayAdapter<Application> {
		Activity context;
		ArrayList<Application> mAppList;
		
		public AppsAdapter(Activity context, ArrayList<Application> appsList) {
			super(context, R.layout.app_list_cell, appsList);
			this.context = context;
			mAppList = appsList;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View row = convertView;
			
			// A recycled row is reused only if it carries a tag. Each call sets the tag at its
			// end, so untagged views are inflated fresh.
			if (row == null || row.getTag() == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.app_list_cell, null);
			}
			
			Application app = mAppList.get(position);

			TextView mainTitleView = (TextView)row.findViewById(R.id.app_title);
			mainTitleView.setText(app.appName);

			TextView subTitleView = (TextView)row.findViewById(R.id.app_sub_title);
			// Korean and Japanese users see the matching localized description. Any other language
			// setting falls back to the default description.
			if (Settings.getUserLanguage(context) == Settings.LANGUAGE_OPTION.LANGUAGE_KOREAN) {
				subTitleView.setText(app.appDescription_ko);
			} else if (Settings.getUserLanguage(context) == Settings.LANGUAGE_OPTION.LANGUAGE_JAPAN) {
				subTitleView.setText(app.appDescription_ja);
			} else {
				subTitleView.setText(app.appDescription);
			}
			
			ImageView imageView = (ImageView)row.findViewById(R.id.app_image_view);
			
			// The icon drawable is fetched from appIconUrl through MESUtil.getDrawable each time
			// the row is bound.
			imageView.setImageDrawable(MESUtil.getDrawable(app.appIconUrl, AppListActivity.this));
			
			row.setTag(app);
			
			return(row);
		}

		/**
		 * Returns the same list object that backs this adapter.
		 */
		public ArrayList<Application> getAppList() {
			return mAppList;
		}
	}
}
