/*
 * Lists the tasks of the lecture named by the "lectureKey" intent extra, under an animated header.
 * onCreate builds the header and an adapter over mTaskArrayList, and onResume reloads the lecture
 * from the database on every resume, refills that list and writes the lecture number and titles
 * into the header. The activity finishes when the key is empty or no lecture is found. Tapping a
 * task opens an activity chosen by its task key. Each time that activity returns RESULT_OK, the
 * next task opens, so tasks chain in order until the index passes the end of the list.
 */
package com.mirator.mes;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirator.mes.common.LOG;
import com.mirator.mes.common.MESUtil;
import com.mirator.mes.common.Util;
import com.mirator.mes.data.DBOpenHelper;
import com.mirator.mes.data.Lecture;

import java.util.ArrayList;
import java.util.HashMap;

public class LectureDetailActivity extends MESLessonListActivity {

	private final static String TAG = "LectureDetailActivity";
	LectureDetailAdapter mAdapter;
	String mLectureKey;
	Lecture mLecture;
	/**
	 * The adapter uses this list object as its backing list, so it is only cleared and refilled,
	 * never replaced.
	 */
	ArrayList<HashMap<String, String>> mTaskArrayList = new ArrayList<HashMap<String, String>>();
	FrameLayout mHeaderView;
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lessons_activity_free);
        
        Intent intent = getIntent();
        mLectureKey = intent.getStringExtra("lectureKey");
        
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(Util.localizedString("task_navi_title", this));
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        ListView listView = (ListView)findViewById(android.R.id.list);
        
        LayoutInflater inflater = LayoutInflater.from(this);
        mHeaderView = (FrameLayout)inflater.inflate(R.layout.task_list_view_header, null);
        
        ImageView imgView = (ImageView)mHeaderView.findViewById(R.id.title_image);
        imgView.setBackgroundColor(MESUtil.getMainColor(this));
        
        ImageView headerImgView = (ImageView)mHeaderView.findViewById(R.id.header_image);
        // The cast requires the header_image drawable to be an AnimationDrawable.
        AnimationDrawable animation = (AnimationDrawable) headerImgView.getDrawable();
        animation.start();        
        
        // The header is not selectable and takes list position 0, which shifts every task row down
        // by one.
        listView.addHeaderView(mHeaderView, null, false);
        
        // The list is still empty here; onResume fills it.
        mAdapter = new LectureDetailAdapter(this);
        setListAdapter(mAdapter);
    }
    
    class LectureDetailAdapter extends ArrayAdapter<HashMap<String,String>> {
    	
    	Activity context;

		public LectureDetailAdapter(Activity context) {
			// mTaskArrayList is handed over as the backing list, so the row count follows whatever
			// onResume puts in it.
			super(context, R.layout.lesson_detail_cell, mTaskArrayList);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			
			// There is only one cell layout, so any recycled row can be reused as is.
			if(convertView != null) {
				row = convertView;
			} else {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.lesson_detail_cell, null);
			}
			
			HashMap<String, String> dict = mTaskArrayList.get(position);
			
			TextView label = (TextView)row.findViewById(R.id.task_title);
			label.setText(dict.get("task_title_key"));
			
			ImageView imgView = (ImageView)row.findViewById(R.id.status_image_view);
			// mLecture is assigned in onResume before the list is filled, so it is set whenever a
			// row exists.
			Util.STUDY_STATUS studyStatus = mLecture.getStudyStatus(dict.get("task_key"));
			imgView.setImageResource(Util.getStatusImageId(studyStatus, context));
			return row;
		}
    	
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		
	    if (TextUtils.isEmpty(mLectureKey)) {
	    	finish();
	    } else {
	        // The helper is closed as soon as the lecture is read. Reloading on every resume lets
	        // the status icons reflect study done in the task activities.
	        DBOpenHelper dbOpenHelper = new DBOpenHelper(this);
	        mLecture = dbOpenHelper.getLecture(mLectureKey);
	        dbOpenHelper.close();
	        if (mLecture == null) {
	        	finish();
	        } else {
	        	// Clearing and adding into the same list keeps the adapter's backing list in sync
	        	// before notifyDataSetChanged.
	        	mTaskArrayList.clear();
	            mTaskArrayList.addAll(mLecture.getLectureTaskArray());
	            mAdapter.notifyDataSetChanged();
	
	            // set lecture information
	            TextView lessonLabel = (TextView)mHeaderView.findViewById(R.id.lesson_label);
	            // For example, lectureNumber 3 gives "Lesson 3".
	            lessonLabel.setText("Lesson "+mLecture.lectureNumber);
	            
	            TextView titleLabel = (TextView)mHeaderView.findViewById(R.id.title_label);
	            titleLabel.setText(mLecture.lectureTitle); 
	            
	            TextView subLabel = (TextView)mHeaderView.findViewById(R.id.sub_title_label);
	            subLabel.setText(mLecture.lectureSubTitle);
	
	        }	    	
	    }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
    
    /**
     * List position 1, the first task row, maps to task index 0.
     */
    @Override
	protected void itemClickedAction(int position) {
    	// the list header occupies position 0
    	gotoTask(position-1);
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated home menu visible.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.goto_home_menu, menu);
        return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
    	if (requestCode == Util.LESSON_STUDY_REQUEST) {
    		if (resultCode == Activity.RESULT_OK) {
    			// This moves on to the next task, for example from mLastSelected 2 to gotoTask(3).
    			// When that index reaches the list size, gotoTask opens nothing and the chain
    			// stops.
    			mLastSelected++;
    			LOG.d(TAG, "onActivityResult : "+mLastSelected);
    			gotoTask(mLastSelected);
    		}
    	}
    }

    /**
     * The result is true while mLastSelected is below the last index. With 4 tasks it is true for
     * 0 to 2 and false for 3. It is read from mLastSelected, not from the index handed to
     * gotoTask.
     */
    private boolean existNextTask() {
    	return mLastSelected < mTaskArrayList.size()-1;
    }
    
    private void gotoTask(int index) {
    	
    	// An index at or past the end opens nothing.
    	if (index < mTaskArrayList.size()) {
    		HashMap<String, String> dict = mTaskArrayList.get(index);
    		Intent intent;
        	String taskKey = dict.get("task_key");
        	
        	// "voca", "voca_test" and "workbook" each open their own activity. Any other key opens
        	// LessonViewActivity. The voca view is also told, through the ordinal of its enum,
        	// that it is running in lesson mode.
        	if (taskKey.compareTo("voca") == 0) {
        		intent = new Intent(this, VocaViewActivity.class);
        		intent.putExtra("voca_view_type", VocaViewActivity.VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_LESSON.ordinal());
        	} else if (taskKey.compareTo("voca_test") == 0) {
        		intent = new Intent(this, VocaTestActivity.class);
        	} else if (taskKey.compareTo("workbook") == 0) {
        		intent = new Intent(this, WorkbookActivity.class);
        	} else {
        		intent = new Intent(this, LessonViewActivity.class);
        	}
        	intent.putExtra("task_title", dict.get("task_title_key"));
        	intent.putExtra("task_key", taskKey);
        	intent.putExtra("lectureKey", mLecture.lectureKey);
        	// These extras let the opened task show its title, find its lecture and know whether a
        	// following task exists.
        	intent.putExtra("exist_next_task", existNextTask());
        	
        	// This request code is the one onActivityResult acts on.
        	startActivityForResult(intent, Util.LESSON_STUDY_REQUEST);
    		
    	}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_home:
                Intent intent = new Intent(this, MainActivity.class);
                // With CLEAR_TOP, activities above an existing MainActivity in the task are
                // finished, returning the user there.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
