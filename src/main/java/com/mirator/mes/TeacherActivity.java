/*
 * Shows one teacher's profile screen. onCreate reads the lecture plist to learn which teacher
 * entry applies, looks that entry up in the teacher plist, and fills one image view and three text
 * views from that entry's string values.
 */
package com.mirator.mes;

import android.app.ActionBar;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.mirator.mes.common.LOG;
import com.mirator.mes.common.MESUtil;
import com.mirator.mes.common.Util;
import com.mirator.mes.data.PlistFetcher;

public class TeacherActivity extends MESActivity {
	
	private final static String TAG = "TeacherActivity";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.teacher_view);
		
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(Util.localizedString("teaching_staff_title", this));
		actionBar.setDisplayHomeAsUpEnabled(true);

		Dict plistData = PlistFetcher.teacherData(this);
		
		// the lecture data names which teacher entry to show
		Dict infoData = PlistFetcher.lectureData(this);
		String teacherInfoStr = infoData.getConfiguration("teacher_info").getValue();
		
		LOG.d(TAG, "teacher info : " + teacherInfoStr);
		
		// The teacher_info string is used as a key into the teacher dictionary, and the cast
		// expects the entry it names to be a nested Dict.
		Dict teacherInfo = (Dict)plistData.getConfigurationObject(teacherInfoStr);
		 
		ImageView imgView = (ImageView)findViewById(R.id.teacher_image_view);
		String imgFile = Util.getStringValueForKey("teacher_image_file", teacherInfo);
		// The plist stores the image as a resource name, so it is turned into a drawable id before
		// the view can use it.
		int resId = MESUtil.getResourceId(imgFile, "drawable", this);
		imgView.setImageResource(resId);
		
		TextView tv = (TextView)findViewById(R.id.teacher_name);
		tv.setText(Util.getStringValueForKey("teacher_name", teacherInfo));
		
		tv = (TextView)findViewById(R.id.teacher_title);
		tv.setText(Util.getStringValueForKey("teacher_staff", teacherInfo));

		tv = (TextView)findViewById(R.id.teacher_desc);
		tv.setText(Util.getStringValueForKey("teacher_description", teacherInfo));
				
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
