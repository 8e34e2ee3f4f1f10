/*
 * Loads lecture and app-list plists into the database through DBOpenHelper and records each
 * imported version in Settings. initialize runs fetchPlistData only when the bundled lecture
 * plist's data_version is above the stored one. fetchPlistData writes the lecture group, then each
 * lecture with its vocabulary words, and saves the data version last, so an import cut short
 * before that point is redone on the next initialize. fetchAppListData writes app groups and their
 * apps from a plist file and saves app_list_version without comparing versions.
 */
package com.mirator.mes.data;

import android.content.Context;
import android.util.Log;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.mirator.mes.common.LOG;
import com.mirator.mes.common.Settings;
import com.mirator.mes.common.Util;

import java.util.Iterator;

public class DataManager {	
	private static final String TAG = "DataManager";
	
	Context mContext; 
	
    public DataManager(Context context) {
        mContext = context;
    }
	
    /**
     * Imports the bundled lecture data when the plist's data version is newer than the stored one.
     */
    public void initialize() {
    	// With the stored version at 0 and the plist at 3, the import runs; once 3 is stored,
    	// equal or lower plist versions skip it.
    	if (getDataVersionFromPlist() > Settings.getDataVersion(mContext)) {
    		fetchPlistData();
    	}
    }
    
    /**
     * Fetches the lecture plist through PlistFetcher.lectureData on every call, and fetchPlistData
     * calls it twice.
     */
    private int getDataVersionFromPlist() {
    	Dict plist = PlistFetcher.lectureData(mContext);
        int dataVersion = plist.getConfigurationInteger("data_version").getValue(); 
        
        Log.d(TAG, "data version :" + dataVersion);
        
        return dataVersion;
    }
    
    public void fetchAppListData(String filePath) {
    	Log.d(TAG, "fetchAppListData");
    	
    	DBOpenHelper dbHandler = new DBOpenHelper(mContext);
	    
    	Dict plist = PlistFetcher.plistDictDataFromFile(filePath);
    	
    	int appListVersion = plist.getConfigurationInteger("app_list_version").getValue();
    	
    	Array arrayAppGroup = plist.getConfigurationArray("app_group_list");
		
    	Iterator<PListObject> iter = arrayAppGroup.iterator();
	    while (iter.hasNext()) {
	    	Dict dictAppGroup = (Dict)iter.next();
	    	
	    	// Groups are keyed by group_key and apps by app_key; both keys must be present in
	    	// every entry.
	    	String key = dictAppGroup.getConfiguration("group_key").getValue();
	    	
	    	AppGroup appGroup = new AppGroup(key, mContext);
	    	
	    	appGroup.setAppGroupData(dictAppGroup);
	    	
	    	dbHandler.updateAppGroup(appGroup);
	    	
	    	Array arrayApp = dictAppGroup.getConfigurationArray("app_list");
			
	    	Iterator<PListObject> iter2 = arrayApp.iterator();
		    while (iter2.hasNext()) {
		    	
		    	Dict dictApp = (Dict)iter2.next();
		    	
		    	key = dictApp.getConfiguration("app_key").getValue();
		    	
		    	Application app = new Application(key, mContext);
		    	
		    	app.setAppData(dictApp);
		    	
		    	// Assigned after setAppData, which clears appGroup, so each app records the key of
		    	// the group it is nested in.
		    	app.appGroup = appGroup.appGroupKey;
		    	
		    	dbHandler.updateApplication(app);
		    }
	    }
	    
	    dbHandler.close();
	    
	    // Written only after every group and app is stored and the database is closed.
	    Settings.setAppListVersion(appListVersion, mContext);
    }
    
	public void fetchPlistData() {
		Log.d(TAG, "fetchPlistData");
		
		DBOpenHelper dbHandler = new DBOpenHelper(mContext);
		
		Dict plist = PlistFetcher.lectureData(mContext);
		
		String lectureGroupKey = plist.getConfiguration("lecture_group_key").getValue();
		LOG.d(TAG, "lectureGroupKey : " + lectureGroupKey);
		
		LectureGroup lectureGroup = new LectureGroup(lectureGroupKey);
		lectureGroup.dataVersion = getDataVersionFromPlist();
		
		lectureGroup.setLectureGroupData(plist);
		
		dbHandler.updateLectureGroup(lectureGroup);
		
		Array arrayLecture = plist.getConfigurationArray("lecture_data");
		
		// teacher_info is optional and, when present, the same value is handed to every lecture.
		String teacherInfo = null;
		if (plist.getConfiguration("teacher_info") != null) {
			teacherInfo = plist.getConfiguration("teacher_info").getValue();
		}
	    
		Iterator<PListObject> iter = arrayLecture.iterator();
	    while (iter.hasNext()) {
	    	Dict dictLecture = (Dict)iter.next();
	    	
	    	String key = dictLecture.getConfiguration("lecture_key").getValue();
	    	
	    	Lecture newLecture = new Lecture(key, mContext);
	    	
	    	newLecture.setLectureData(dictLecture, teacherInfo);
	    	newLecture.lectureGroup = lectureGroup;
	    	
	    	// voca 읽기
	    	Array arrayVoca = PlistFetcher.wordsData(newLecture.resourcePlistFileName("voca"), mContext);
	    	
	    	// Becomes true when at least one word in the lecture has a kind other than
	    	// prepositions or common phrases. A lecture holding only such words, or no keyed
	    	// words, gets no voca test.
	    	boolean canDoVocaTest = false;
			
	    	Iterator<PListObject> iter2 = arrayVoca.iterator();
		    while (iter2.hasNext()) {
		    	Dict dictWord = (Dict)iter2.next();
		    	
		    	// Entries without word_key are skipped and never stored.
		    	if (dictWord.getConfiguration("word_key") != null) {
		    		key = dictWord.getConfiguration("word_key").getValue();
		    		
		    		Word newWord = new Word(key);
		    		
		    		newWord.setWordData(dictWord);
		    		newWord.lectureKey = newLecture.lectureKey;
		    		
		    		if ((newWord.wordKind != Util.WORD_KIND.WORD_KIND_PREPOSITIONS.ordinal()) && (newWord.wordKind != Util.WORD_KIND.WORD_KIND_COMMON_PHRASE.ordinal())) {
		    			canDoVocaTest = true;
		    		}
		    		
		    		if (newWord != null) {
				    	dbHandler.updateWord(newWord);
		    		}
		    	}
		    }    	
		    
		    newLecture.canDoVocaTest = canDoVocaTest;
		    // Counted again now that canDoVocaTest is known, so the voca test is among the tasks.
		    newLecture.numberOfTasks = newLecture.getLectureTaskArray().size();
	    	
	    	// Saved only after canDoVocaTest and numberOfTasks are final, so the stored row
	    	// carries both.
	    	dbHandler.updateLecture(newLecture);
	    			    	
	    	// 가장 낮은 레슨 설정
	    	
			if (newLecture.lectureNumber == 1) {
				// getCurrentLesson gives null here only when no lesson key is stored and the
				// database's lecture list is null or empty.
				if (Settings.getCurrentLesson(mContext) == null) {
					
					Settings.setCurrentLesson(newLecture.lectureKey, mContext);
					
				}
			}
	    }
	    
	    dbHandler.close();
	    
	    // Saved after all lectures are written, so initialize skips this import from then on.
	    Settings.setDataVersion(getDataVersionFromPlist(), mContext);
	}
}
