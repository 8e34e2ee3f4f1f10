/*
 * Reads and writes app-wide values in the default SharedPreferences and maps the device's default
 * locale to a language option and flag drawable. The stored values are per-content view counts,
 * the imported lecture data version, the script option, the current lesson key and the app-list
 * version. Each setter writes one key with a synchronous commit(), and each getter returns a fixed
 * default (0, false or null) when its key was never written. getCurrentLesson falls back to the
 * first lecture in the database when no lesson is stored, and it does not save that choice.
 */
package com.mirator.mes.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.mirator.mes.R;
import com.mirator.mes.data.DBOpenHelper;
import com.mirator.mes.data.Lecture;

import java.util.ArrayList;
import java.util.Locale;

public class Settings {
	public enum LANGUAGE_OPTION {
		LANGUAGE_ENGLISH,		// 영어, 
		LANGUAGE_KOREAN,		// 한글
		LANGUAGE_JAPAN,			// 일본어
		LANGUAGE_HINDI,			// 힌디어
		LANGUAGE_TAIWAN,		// 타이완어
		LANGUAGE_CHINA,			// 중국어
	}
	
    /**
     * The key is built per content, so contentID "L3" reads "InfoViewCount_L3"; a content never
     * counted gives 0.
     */
    public static int getInfoViewCount(String contentID, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("InfoViewCount_" + contentID, 0);
    }
    public static void setInfoViewCount(String contentID, int value, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Editor edit = sp.edit();
        edit.putInt("InfoViewCount_" + contentID, value);
        edit.commit();
    }

    /**
     * Defaults to 0, so any bundled plist whose data_version is above 0 counts as newer on first
     * run and is imported by DataManager.initialize.
     */
    public static int getDataVersion(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("DataVersion", 0);
    }

    public static void setDataVersion(int value, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Editor edit = sp.edit();
        edit.putInt("DataVersion", value);
        edit.commit();
    }

	
	/**
	 * The context is not read; only Locale.getDefault() decides. Locale.equals must match exactly,
	 * so ja_JP or ja gives LANGUAGE_JAPAN, while plain zh gives LANGUAGE_CHINA. Any locale with
	 * another country, script or variant falls through to LANGUAGE_ENGLISH, for example ko_KP or
	 * en_US.
	 */
	public static LANGUAGE_OPTION getUserLanguage(Context context) {
		LANGUAGE_OPTION retValue = LANGUAGE_OPTION.LANGUAGE_ENGLISH;
		Locale locale = Locale.getDefault();
		
		if (locale.equals(Locale.KOREA) || locale.equals(Locale.KOREAN)) {
			retValue = LANGUAGE_OPTION.LANGUAGE_KOREAN;
		} else if (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)) {
			retValue = LANGUAGE_OPTION.LANGUAGE_JAPAN;
		} else if (locale.equals(Locale.TAIWAN) || locale.equals(Locale.TRADITIONAL_CHINESE)) {
			retValue = LANGUAGE_OPTION.LANGUAGE_TAIWAN;
		} else if (locale.equals(Locale.CHINA) || locale.equals(Locale.SIMPLIFIED_CHINESE) || locale.equals(Locale.CHINESE)) {
			retValue = LANGUAGE_OPTION.LANGUAGE_CHINA;
		}
		
		return retValue;
	}
	
	/**
	 * English and any unmatched language keep 0, which no Android drawable id uses, so the result
	 * can be tested against 0 for "no flag".
	 */
	public static int getUserLanguageFlag(Context context) {
		int retValue = 0;
		
		LANGUAGE_OPTION language = getUserLanguage(context);

		if (language == LANGUAGE_OPTION.LANGUAGE_KOREAN) {
			retValue = R.drawable.flag_ko;
		} else if (language == LANGUAGE_OPTION.LANGUAGE_JAPAN) {
			retValue = R.drawable.flag_jp;
		} else if (language == LANGUAGE_OPTION.LANGUAGE_TAIWAN) {
			retValue = R.drawable.flag_taiwan;			
		} else if (language == LANGUAGE_OPTION.LANGUAGE_CHINA) {
			retValue = R.drawable.flag_china;
		}
		
		return retValue;
	}
		
    public static boolean getScriptOption(Context c) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        return sp.getBoolean("ScriptOption", false);
    }
    public static void setScriptOption(boolean value, Context c) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        Editor edit = sp.edit();
        edit.putBoolean("ScriptOption", value);
        edit.commit();
    }

    
    /**
     * When nothing is stored, the fallback is the first lecture in the order getLectureList
     * returns. The result is null only when the list is also null or empty.
     */
    public static String getCurrentLesson(Context c) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        String currentLectureKey = sp.getString("CurrentLesson", null);
        if (currentLectureKey == null) {
        	DBOpenHelper dbHandler = new DBOpenHelper(c);
        	ArrayList<Lecture> arrayLecture = dbHandler.getLectureList();
        	dbHandler.close();
        	
        	// The fallback key is returned but not written back, so later calls query the database
        	// again until setCurrentLesson runs.
        	if (arrayLecture != null && arrayLecture.size() > 0) {
        		Lecture lecture = arrayLecture.get(0);
        		currentLectureKey = lecture.lectureKey;
        	}
        }
        return currentLectureKey;
    }
    
    public static void setCurrentLesson(String lectureKey, Context c) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        Editor edit = sp.edit();
        edit.putString("CurrentLesson", lectureKey);
        edit.commit();
    }

    public static int getAppListVersion(Context c) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        return sp.getInt("AppListVersion", 0);
    }
    
    public static void setAppListVersion(int version, Context c) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        Editor edit = sp.edit();
        edit.putInt("AppListVersion", version);
        edit.commit();
    }

}
