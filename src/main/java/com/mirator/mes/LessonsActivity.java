/*
 * Shows the lecture list under an animated header and opens a lecture's detail screen when a row
 * is tapped. onCreate builds the header once. onResume rereads every lecture from the database
 * each time the screen returns, so status icons refresh, and then rebuilds the adapter: either a
 * single LessonsAdapter or a SectionListAdapter holding one LessonsAdapter per section. A click
 * maps the list position back to an adapter position by subtracting the header row, records the
 * lecture in Settings and passes its key to the detail screen.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirator.mes.common.LOG;
import com.mirator.mes.common.MESUtil;
import com.mirator.mes.common.Settings;
import com.mirator.mes.common.Util;
import com.mirator.mes.data.DBOpenHelper;
import com.mirator.mes.data.Lecture;
import com.mirator.mes.data.LectureGroup;

import java.util.ArrayList;
import java.util.Iterator;

public class LessonsActivity extends MESListActivity {
	private static final String TAG = "LessonsActivity";
	/**
	 * Full lecture list from the last onResume; the per-section lists are filtered from it.
	 */
	ArrayList<Lecture> mArrayList;
	FrameLayout mHeaderView;
	ListView mListView;
	private ListAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lessons_activity_free);


		ActionBar actionBar = getActionBar();
        actionBar.setTitle(Util.localizedString("main_title_lesson", this));
		actionBar.setDisplayHomeAsUpEnabled(true);

		mListView = (ListView)findViewById(android.R.id.list);

		LayoutInflater inflater = LayoutInflater.from(this);
		mHeaderView = (FrameLayout) inflater.inflate(R.layout.list_view_header, null);


		ImageView imgView = (ImageView)mHeaderView.findViewById(R.id.title_image);
		imgView.setBackgroundColor(MESUtil.getMainColor(this));
		imgView.setImageResource(R.drawable.lesson_title_text);

		ImageView headerImgView = (ImageView)mHeaderView.findViewById(R.id.header_image);
		headerImgView.setImageResource(R.drawable.lessons_list_header_list);

		// The header drawable is cast to AnimationDrawable, so lessons_list_header_list must stay
		// an animation-list resource.
		AnimationDrawable animation = (AnimationDrawable)headerImgView.getDrawable();
		animation.start();

		// Added as non-selectable with no data, this header occupies list position 0, which is why
		// click positions are shifted by one.
		mListView.addHeaderView(mHeaderView, null, false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The helper is closed right after reading, so the returned list must hold everything the
		// adapters need.
		DBOpenHelper dbOpenHelper = new DBOpenHelper(this);
		mArrayList = dbOpenHelper.getLectureList();
		dbOpenHelper.close();

		// nothing to show without lecture data
		if (mArrayList.size() == 0) {
			finish();
		} else {

			// The first lecture's group name titles the header; the title is left unchanged when
			// that lecture has no group.
			Lecture lecture = mArrayList.get(0);
			LectureGroup group = lecture.lectureGroup;
			if (group != null) {
				TextView headerTitle = (TextView) mHeaderView.findViewById(R.id.header_title);
				headerTitle.setText(group.lectureGroupName);
			}

			// The last lecture's section number is taken as the section count, so this relies on
			// getLectureList returning lectures ordered by section; with sections 1 and 2, the
			// last lecture gives 2.
			lecture = mArrayList.get(mArrayList.size() - 1);
			int numberOfSections = lecture.lectureSection; // get sections count
			
			
			// Zero means the lectures are not split into sections and are shown as one flat list.
			if (numberOfSections > 0){
				
				mListAdapter = new SectionListAdapter(this);
				
				for (int section=1; section <= numberOfSections; section++) {

					String dividerTitle = null;
					
					// Divider titles depend on the package name: that package names four sections
					// and any other names two, and sections beyond those get a null title.
					if (getPackageName().compareTo("com.mirator.HowToSpeak") == 0) {
						if (section == 1) {
							dividerTitle = "English First Step";
						} else if (section == 2) {
							dividerTitle = "Making Friends";
						} else if (section == 3) {
							dividerTitle = "Beginner";
						} else if (section == 4) {
							dividerTitle = "Intermediate";					
						}
					} else if (section == 1) {
						dividerTitle = "Pre-Lessons";
					} else if (section == 2) {
						dividerTitle = "Lessons";
					}
					
					// Each section gets its own adapter over only its own lectures.
					ArrayList<Lecture> lectures = getSectionLectures(section);
					LessonsAdapter lessonsAdapter = new LessonsAdapter(this, lectures);
					LOG.d(TAG, "add section adapter :" + dividerTitle);
					((SectionListAdapter)mListAdapter).addSection(dividerTitle, lessonsAdapter);
				}
			} else {
				mListAdapter = new LessonsAdapter(this, mArrayList);
			}


			mListView.setAdapter(mListAdapter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// header is included
		Lecture lecture = (Lecture)mListAdapter.getItem(position-1);

		// A null item opens nothing.
		if (lecture != null) {
            // The current lesson is stored before the detail screen opens, and its key is also
            // sent as the lectureKey extra.
            Settings.setCurrentLesson(lecture.lectureKey, this);

			LOG.d(TAG, "selected lecture : " + lecture.lectureKey);
		    Intent intent = new Intent(this, LectureDetailActivity.class);
		    intent.putExtra("lectureKey", lecture.lectureKey);
		    startActivity(intent);  
		}

	}
	

	/**
	 * Returns the lectures whose section equals the given number, in list order. The result is
	 * empty if none match and null only when no list has been loaded.
	 */
	private ArrayList<Lecture> getSectionLectures(int section) {
		Lecture lecture;
		ArrayList<Lecture> list = null;
		if (mArrayList != null) {
			list = new ArrayList<Lecture>();
			Iterator<Lecture> iter = mArrayList.iterator();
			while(iter.hasNext()) {
				lecture = iter.next();
				if (lecture.lectureSection == section) {
					list.add(lecture);
				}
			}
		}
		return list;
	}

	class LessonsAdapter extends ArrayAdapter<Lecture> {
		Activity context;
		ArrayList<Lecture> mLectureList;

		public LessonsAdapter(Activity context, ArrayList<Lecture> lectureList) {
			super(context, R.layout.lesson_cell, lectureList);
			this.context = context;
			this.mLectureList = lectureList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A row is reused only when it is already tagged with a lecture, which this method
			// sets at the end; untagged recycled views are inflated afresh.
			if (row == null || row.getTag() == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.lesson_cell, null);
			}

			Lecture lecture = mLectureList.get(position);

			TextView label = (TextView) row.findViewById(R.id.lesson_title);
			// Number and title are joined by three spaces, e.g. number 3 and title "Greetings"
			// give "3   Greetings".
			String title = lecture.lectureNumber + "   " + lecture.lectureTitle;
			label.setText(title);

			TextView subLabel = (TextView) row.findViewById(R.id.lesson_sub_title);
			subLabel.setText(lecture.lectureSubTitle);

			ImageView imgView = (ImageView) row.findViewById(R.id.status_image_view);
			// The status icon is chosen from the lecture's current status on every bind.
			imgView.setImageResource(Util.getStatusImageId(lecture.getLectureStatus(), this.context));

			row.setTag(lecture);

			return row;
		}
	}

}
