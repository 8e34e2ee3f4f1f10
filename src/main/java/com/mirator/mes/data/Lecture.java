/*
 * Models one lecture: its titles, number and teacher from a plist, plus per-task progress kept as
 * STUDY_STATUS ordinals. setLectureData fills the fields from a Dict and resets progress. It then
 * counts which of six tasks have a plist in the assets folder data, using canDoVocaTest as it
 * stands at that moment. getStudyStatus and setStudyStatus map a task key to its progress field,
 * and the setter also writes the whole lecture back through DBOpenHelper. getLectureStatus folds
 * the fields into one START, IN_PROGRESS or FINISHED status against numberOfTasks.
 */
package com.mirator.mes.data;

import android.content.Context;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.mirator.mes.R;
import com.mirator.mes.common.LOG;
import com.mirator.mes.common.Util.STUDY_STATUS;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Lecture {
	private static final String TAG = "Lecture";
	
	private static final int NUMBER_OF_TASKS = 6;
	/**
	 * Order matters: getLocalizedTaskTitle picks a title by index into this array, so a new task
	 * must go here and into its switch at the same position.
	 */
	private static final String[] tasks = new String[] {"voca", "intro", "practice", "test", "voca_test", "workbook"};
	public static final String kVocaKey = "voca";
	public static final String kVocaTestKey = "voca_test";
	public static final String kIntroKey = "intro";
	public static final String kPracticeKey = "practice"; 
	public static final String kTestKey = "test";
	public static final String kConjugationKey = "conjugation";
	public static final String kWorkbookTestKey = "workbook";
	
	public static final String kTaskKey = "task_key";
	public static final String kTaskTitleKey = "task_title_key";	

	public String lectureKey;
	
	/**
	 * Set only by setLectureData from getLectureTaskArray, so it reflects canDoVocaTest as it was
	 * then; getLectureStatus counts down from it.
	 */
	public int numberOfTasks;
	
	public String lectureTitle;
	public String lectureSubTitle;
	public String lectureTeacher;
	public int lectureSection;
	public int lectureNumber;
	
	public int vocaDataVersion;
	
	/**
	 * The progress fields hold STUDY_STATUS ordinals rather than enum values, and getStudyStatus
	 * turns them back with values()[n].
	 */
	public int vocaCleared;
	public int introCleared;
	public int practiceCleared;
	public int introStudyTime;
	public int testCleared;
	public int conjugationCleared;
	public int vocaTestScore;
	public int workbookTestScore;
	/**
	 * When false, getLectureTaskArray leaves out the word-test task even if the word plist exists.
	 */
	public boolean canDoVocaTest;
	public int lastStudy;

	public LectureGroup lectureGroup;
	
	/**
	 * Used for localized titles, for listing assets and for each DBOpenHelper the methods open.
	 */
	private Context mContext;
	
	public Lecture(String lectureKey_, Context context){
		lectureKey = lectureKey_;
		mContext = context;
	}
	
	public void setLectureData(Dict dict, String defaultLectureTeacher) {
		conjugationCleared = STUDY_STATUS.STUDY_STATUS_START.ordinal();
		introCleared = STUDY_STATUS.STUDY_STATUS_START.ordinal();

		introStudyTime = 0;
		lastStudy = 0;
		
		// Number, sub title and title are read without a null check, so the dict must carry them;
		// section and teacher are optional, falling back to 0 and the given default.
		lectureNumber = dict.getConfigurationInteger("lecture_number").getValue();
		if (dict.getConfigurationInteger("lecture_section") != null) {
			lectureSection = dict.getConfigurationInteger("lecture_section").getValue();
		} else {
			lectureSection = 0;
		}
		lectureSubTitle = dict.getConfiguration("lecture_sub_title").getValue();
		if (dict.getConfiguration("lecture_teacher") != null) {
			lectureTeacher = dict.getConfiguration("lecture_teacher").getValue();
		} else {
			lectureTeacher = defaultLectureTeacher;
		}
		lectureTitle = dict.getConfiguration("lecture_title").getValue();
		
		practiceCleared = STUDY_STATUS.STUDY_STATUS_START.ordinal();
		testCleared = STUDY_STATUS.STUDY_STATUS_START.ordinal();
		vocaCleared = STUDY_STATUS.STUDY_STATUS_START.ordinal();
		vocaDataVersion = 0;
		
		// Both scores start at NOT_CLEARED, where the cleared fields start at START;
		// getStudyStatus indexes values() with them, so they must stay within the enum's range.
		vocaTestScore = STUDY_STATUS.STUDY_STATUS_NOT_CLEARED.ordinal();
		workbookTestScore = STUDY_STATUS.STUDY_STATUS_NOT_CLEARED.ordinal();

		lectureGroup = null;
		
		// Runs last because getLectureTaskArray reads lectureKey and canDoVocaTest, and the count
		// depends on which plists exist in assets.
		numberOfTasks = getLectureTaskArray().size();
		LOG.d(TAG, "number of tasks : " + numberOfTasks);
	}
	
	/**
	 * Builds one map per available task, holding its key and localized title, in the order of
	 * tasks. Example: with L1_voca.plist and L1_intro.plist in data and canDoVocaTest true, the
	 * result is voca, intro, voca_test; with it false, only voca and intro.
	 */
	public ArrayList<HashMap<String, String>> getLectureTaskArray() {
		ArrayList<HashMap<String, String>>taskArray = new ArrayList<HashMap<String, String>>();
		for (int i=0; i<NUMBER_OF_TASKS; i++) {
			boolean pass = false;
			String task_ = tasks[i];
			// The word test has no plist of its own: it is offered when the word plist exists, but
			// its entry still keeps the key voca_test from tasks[i].
			if (task_.compareTo(kVocaTestKey) == 0) {
				task_ = kVocaKey;
				if (canDoVocaTest == false) pass = true;
			}
			if (existPlistFile(task_) == true && pass == false) {
				HashMap<String, String> dict = new HashMap<String, String>();
				dict.put(kTaskKey, tasks[i]);
				dict.put(kTaskTitleKey, getLocalizedTaskTitle(i));
				taskArray.add(dict);
 			}
		}
		return taskArray;
	}

	/**
	 * Indexes 0 to 5 follow the order of tasks; any other index returns null.
	 */
	private String getLocalizedTaskTitle(int index) {
		String title = null;
		
		switch (index) {
		case 0:
			title = mContext.getString(R.string.task_title_vocab); 
			break;
		case 1:
			title = mContext.getString(R.string.task_title_intro);
			break;
		case 2:
			title = mContext.getString(R.string.task_title_practice);
			break;
		case 3:
			title = mContext.getString(R.string.task_title_test);
			break;
		case 4:
			title = mContext.getString(R.string.task_title_voca_test);
			break;
		case 5:
			title = mContext.getString(R.string.task_title_workbook);
			break;
		}
		
		return title;
	}
	
	/**
	 * Example: lectureKey L1 and kind voca give data/L1_voca.plist, the same name existPlistFile
	 * looks for.
	 */
	public String resourcePlistFileName(String kind){	
		return "data/" + lectureKey + "_" + kind + ".plist";
	}
	
	/**
	 * Checks the listing of the data asset folder for an exact name match; an IOException from the
	 * listing leaves the result false, so the task is treated as absent.
	 */
	private boolean existPlistFile(String kind){
		boolean rv = false;
		String key = lectureKey + "_" + kind + ".plist";
		try {
			rv = Arrays.asList(this.mContext.getResources().getAssets().list("data")).contains(key);
		} catch (IOException e) {			
		};
		return rv;
	}
	
	/**
	 * Only intro, practice and test have narration; intro on lecture L1 gives voice/L1_intro.mp3.
	 */
	public String getVoiceFileName(String task){
		String suffix = null;
		if( task.compareTo(kIntroKey) == 0){
			suffix = "intro.mp3";
		}
		else if(task.compareTo(kPracticeKey) == 0){
			suffix = "practice.mp3";
		}
		else if(task.compareTo(kTestKey) == 0){
			suffix = "test.mp3";
		}
		return "voice/" + lectureKey + "_" + suffix;
	}
	
	/**
	 * Opens a new helper on each call and closes it after the query, so the caller gets only the
	 * list.
	 */
	public ArrayList<Word> getLectureWords(){
		DBOpenHelper dbOpenHelper = new DBOpenHelper(mContext);
		ArrayList<Word> words = dbOpenHelper.getLectureWords(this);
		dbOpenHelper.close();
		return words;
	}
	
	/**
	 * A key that matches none of the branches yields STUDY_STATUS_NONE; a stored value outside the
	 * enum's ordinals would throw ArrayIndexOutOfBoundsException at the values() lookup.
	 */
	public STUDY_STATUS getStudyStatus(String task){
		int status = STUDY_STATUS.STUDY_STATUS_NONE.ordinal();
		if(task.compareTo(kVocaKey) == 0){
			status = vocaCleared;
		}
		else if(task.compareTo(kIntroKey) == 0){
			status = introCleared;
		}
		else if(task.compareTo(kPracticeKey) == 0){
			status = practiceCleared;
		}
		else if(task.compareTo(kTestKey) == 0){
			status = testCleared;
		}
		else if(task.compareTo(kConjugationKey) == 0){
			status = conjugationCleared;
		}
		else if(task.compareTo(kVocaTestKey) == 0){
			status = vocaTestScore;
		}
		else if(task.compareTo(kWorkbookTestKey) == 0){
			status = workbookTestScore;
		}
		
		return STUDY_STATUS.values()[status];
	}
	
	/**
	 * Stores the ordinal in the task's field, then saves the whole lecture through updateLecture;
	 * the save runs even when the key matches no field.
	 */
	public void setStudyStatus(STUDY_STATUS status, String task){
		int value = status.ordinal();
		if( task.compareTo(kVocaKey) == 0){
			vocaCleared = value;
		}
		else if( task.compareTo(kIntroKey) == 0){
			introCleared = value;
		}
		else if( task.compareTo(kPracticeKey) == 0){
			practiceCleared = value;
		}
		else if( task.compareTo(kTestKey) == 0){
			testCleared = value;
		}
		else if( task.compareTo(kConjugationKey) == 0){
			conjugationCleared = value;
		}
		else if( task.compareTo(kVocaTestKey) == 0){
			vocaTestScore = value;
		}
		else if( task.compareTo(kWorkbookTestKey) == 0){
			workbookTestScore = value;
		}
		DBOpenHelper dbOpenHelper = new DBOpenHelper(mContext);
		dbOpenHelper.updateLecture(this);
		dbOpenHelper.close();
	}
	
	/**
	 * Counts tasks still open: numberOfTasks minus each finished field, where the word test and
	 * the workbook count once passed (CLEAR or better; NOT_CLEARED is still open). Conjugation is
	 * not counted, and done fields are subtracted even when their task was not listed, so the
	 * count can go below zero, which is treated as finished. Example: 5 tasks, 5 done fields
	 * gives 0, FINISHED; none done gives 5, START.
	 */
	public STUDY_STATUS getLectureStatus(){
		int finished = numberOfTasks;
		if( vocaCleared == STUDY_STATUS.STUDY_STATUS_FINISHED.ordinal()){
			finished--;
		}
		if( introCleared == STUDY_STATUS.STUDY_STATUS_FINISHED.ordinal()){
			finished--;
		}
		if( practiceCleared == STUDY_STATUS.STUDY_STATUS_FINISHED.ordinal()){
			finished--;
		}
		if( testCleared == STUDY_STATUS.STUDY_STATUS_FINISHED.ordinal()){
			finished--;
		}
		if( vocaTestScore >= STUDY_STATUS.STUDY_STATUS_CLEAR.ordinal()){
			finished--;
		}
		if( workbookTestScore >= STUDY_STATUS.STUDY_STATUS_CLEAR.ordinal()){
			finished--;
		}
		
		LOG.d(TAG, "remain task count : " + finished);
		// With numberOfTasks of 0 the count starts at 0, so this returns FINISHED before the START
		// check can match.
		if (finished <= 0) return STUDY_STATUS.STUDY_STATUS_FINISHED;
		if (finished == numberOfTasks) return STUDY_STATUS.STUDY_STATUS_START;
		return STUDY_STATUS.STUDY_STATUS_IN_PROGRESS;
	}
	
}
