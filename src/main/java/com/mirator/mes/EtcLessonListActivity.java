/*
 * Lists extra lessons, either a study guide or a level test, chosen by the etcLessonType int
 * extra, and opens the tapped lesson. onCreate builds a non-selectable header with a tinted title
 * image and an animated image, then attaches EtcLessonsAdapter over mArrayList. fetchLessonData
 * then fills that list from the lecture plist under the key picked for the type. itemClickedAction
 * subtracts one from the position for the header, then starts either the video lesson screen or
 * EtcLessonViewActivity, passing title fields as extras.
 */
package com.mirator.mes;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.mirator.mes.common.LOG;
import com.mirator.mes.common.MESUtil;
import com.mirator.mes.common.Util;
import com.mirator.mes.data.PlistFetcher;

import java.util.ArrayList;
import java.util.Iterator;

public class EtcLessonListActivity extends MESLessonListActivity {

	private static final String TAG = "EtcLessonListActivity";
	
	Util.ETC_LESSON_TYPE mEtcLessonType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lessons_activity_free);
		
		Intent intent = getIntent();
		// The int extra indexes ETC_LESSON_TYPE.values(), and a missing extra gives 0, the first
		// constant. A value outside the enum's range throws ArrayIndexOutOfBoundsException.
		mEtcLessonType = Util.ETC_LESSON_TYPE.values()[intent.getIntExtra("etcLessonType", 0)];
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		ListView listView = (ListView)findViewById(android.R.id.list);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		mHeaderView = (FrameLayout)inflater.inflate(R.layout.list_view_header, null);
		
		ImageView imgView = (ImageView)mHeaderView.findViewById(R.id.title_image);
		imgView.setBackgroundColor(MESUtil.getMainColor(this));
		imgView.setImageResource(R.drawable.lesson_title_text);
		
		ImageView headerImgView = (ImageView)mHeaderView.findViewById(R.id.header_image);
		headerImgView.setImageResource(R.drawable.etc_list_header_list);
		// The header drawable is cast to AnimationDrawable and started, so the resource must be an
		// animation list.
		AnimationDrawable animation = (AnimationDrawable)headerImgView.getDrawable();
		animation.start();
		
		TextView headerTitle = (TextView)mHeaderView.findViewById(R.id.header_title); 

		// The header is not selectable and shifts every lesson row down by one list position.
		listView.addHeaderView(mHeaderView, null, false);
		
		// The list must exist before the adapter is built, because the adapter constructor binds
		// to this exact list object.
		mArrayList = new ArrayList<Dict>();
		
		mAdapter = new EtcLessonsAdapter(this);
		setListAdapter(mAdapter);
		
		// For any type other than study guide or level test, dataKey stays null.
		String dataKey = null;
		if (mEtcLessonType == Util.ETC_LESSON_TYPE.ETC_LESSON_TYPE_STUDY_GUIDE) {
			imgView.setImageResource(R.drawable.howtostudy_text);
			headerTitle.setText("How to speak real English");
			dataKey = "studyguide_data";
			actionBar.setTitle("Study Guide");
		} else if (mEtcLessonType == Util.ETC_LESSON_TYPE.ETC_LESSON_TYPE_LEVEL_TEST) {
			imgView.setImageResource(R.drawable.leveltest_text);
			dataKey = "level_test_data";
			actionBar.setTitle("Level Test");
		}
		
		fetchLessonData(dataKey);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
	}
	
	ArrayList<Dict> mArrayList;
	EtcLessonsAdapter mAdapter;
	FrameLayout mHeaderView;
	
	private void fetchLessonData(String dataKey) {
		
		if (mEtcLessonType == Util.ETC_LESSON_TYPE.ETC_LESSON_TYPE_CONJUGATION_EX) {
			Dict lectureDict = PlistFetcher.lectureData(this);
			Dict configurationObject = (Dict) lectureDict.getConfigurationObject(dataKey);
		} else {
			Dict lectureDict = PlistFetcher.lectureData(this);
			// The value under dataKey is cast to Array. Each element is cast to Dict and appended
			// in plist order.
			Array lessonData = (Array)lectureDict.getConfigurationObject(dataKey);
			
			Iterator<PListObject> it = lessonData.iterator();
			
			while (it.hasNext()) {
				Dict dict = (Dict)it.next();
				mArrayList.add(dict);
			}
		}
		
		// Tells the adapter that rows were appended, so the list redraws with the new items.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void itemClickedAction(int position) {
		
		// position 0 is the list header
		if (position > 0) {
			
			// Example: list position 1 is the first lesson, index 0 in mArrayList.
			Dict dict = mArrayList.get(position - 1);
			
			// Only the lesson whose key is video_lesson_01 opens the video screen. Every other
			// lesson opens EtcLessonViewActivity with key, teacher, title and subtitle extras,
			// which its loadIntentData reads.
			if (Util.getStringValueForKey("etc_lesson_key", dict).equals("video_lesson_01")) {
				Intent intent = new Intent(this, VideoLessonViewActivity.class);
				
				intent.putExtra("task_title", getEtcMainTitle(dict));
				intent.putExtra("task_sub_title", Util.getStringValueForKey("etc_lesson_sub_title", dict));
				
				startActivityForResult(intent, Util.LESSON_STUDY_REQUEST);
			} else {
				Intent intent = new Intent(this, EtcLessonViewActivity.class);
				
				intent.putExtra("etcLectureKey", Util.getStringValueForKey("etc_lesson_key", dict));
				intent.putExtra("etcLectureTeacher", Util.getStringValueForKey("lecture_teacher", dict));
				intent.putExtra("etcLectureTitle", getEtcMainTitle(dict));
				intent.putExtra("etcLectureSubTitle", Util.getStringValueForKey("etc_lesson_sub_title", dict));
				
				startActivityForResult(intent, Util.LESSON_STUDY_REQUEST);
			}
		}
	}
	
	/**
	 * Prefers etc_lesson_title, used as a key into localized strings. Otherwise it uses
	 * etc_lesson_title_not_localized as it is. If neither key exists, it returns null.
	 */
	private String getEtcMainTitle(Dict dict) {
		String etcLessonTitle = null;
		
		if (Util.getStringValueForKey("etc_lesson_title", dict) != null) {
			etcLessonTitle = Util.localizedString(Util.getStringValueForKey("etc_lesson_title", dict), this, getPackageName());
		} else if (Util.getStringValueForKey("etc_lesson_title_not_localized", dict) != null) {
			etcLessonTitle = Util.getStringValueForKey("etc_lesson_title_not_localized", dict);
		}
		
		return etcLessonTitle;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful result only logs the last selection; the list is not reloaded.
		if (requestCode == Util.LESSON_STUDY_REQUEST) {
			if (resultCode == RESULT_OK) {
				LOG.d(TAG, "onActivityResult : " + mLastSelected);
			}
		}
	}
		
	class EtcLessonsAdapter extends ArrayAdapter<Dict> {
		Activity context;
		
		public EtcLessonsAdapter(Activity context) {
			// The adapter shares mArrayList, so appends made in fetchLessonData show up after
			// notifyDataSetChanged.
			super(context, R.layout.lesson_cell, mArrayList);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View row = convertView;
			
			if (row == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.lesson_cell, null);
			}
			
			// Adapter positions exclude the header, so no offset is applied here, unlike in
			// itemClickedAction.
			Dict dict = getLessonDict(position);
			
			TextView label = (TextView)row.findViewById(R.id.lesson_title);
			TextView subLabel = (TextView)row.findViewById(R.id.lesson_sub_title);
			
			label.setText(getEtcMainTitle(dict));
			subLabel.setText(Util.getStringValueForKey("etc_lesson_sub_title", dict));
			
			return(row);
		}
		
		public Dict getLessonDict(int index) {
			// For the conjugation type, no dict is returned for any row.
			if (mEtcLessonType == Util.ETC_LESSON_TYPE.ETC_LESSON_TYPE_CONJUGATION_EX) {
				return null;
			} else {
				return mArrayList.get(index);
			}
		}
	}
}
