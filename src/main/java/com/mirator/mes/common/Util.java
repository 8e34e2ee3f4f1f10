/*
 * Holds shared constants, the enums for study status, word kinds, test types and lesson types, and
 * static helpers. The helpers resolve string resources by name, read values out of plist Dict
 * objects, map enums to labels and drawables, and draw distinct random indices. Word kinds arrive
 * as plain ints and are matched against WORD_KIND ordinals, here and in DataManager.
 */
package com.mirator.mes.common;

import android.content.Context;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.mirator.mes.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class Util {
	/**
	 * Each test has this many questions.
	 */
	public static final int VOCA_TEST_NUMBER_OF_QUESTION = 10;
	public static final int WORKBOOK_TEST_NUMBER_OF_QUESTION = 10;
	
	public static final int VOCA_QUESTION_TIME = 10000;
	public static final int SEEK_TIME = 3000;
	
	public static final int LESSON_STUDY_REQUEST = 0;
	
	public static final int WORKBOOK_QUESTION_TIME= 17000;
	
	@SuppressWarnings("unused")
	private static final String TAG = "Util";
	
	public enum SCRIPT_MODE {
		SCRIPT_MODE_ENGLISH,
		SCRIPT_MODE_MOTHER_TONGUE,
	}
	
	public enum STUDY_STATUS {
		STUDY_STATUS_NONE,
		STUDY_STATUS_START,
		STUDY_STATUS_IN_PROGRESS,
		STUDY_STATUS_FINISHED,
		STUDY_STATUS_NOT_CLEARED,		// 승급시험 불합격
		STUDY_STATUS_CLEAR, 			// 승급
		STUDY_STATUS_GOOD,				// 우수
		STUDY_STATUS_EXCELLENT,			// 최우수
		STUDY_STATUSE_PERFECT,			// 완벽
	}
	
	/**
	 * Stored word kinds are compared with these ordinals (NONE 0 through COMMON_PHRASE 7), so
	 * reordering or inserting constants changes which stored value means which kind.
	 */
	public enum WORD_KIND {
		WORD_KIND_NONE,
		WORD_KIND_NOUNS,				// Nouns (명사)
		WORD_KIND_VERBS,				// Verbs (동사)
		WORD_KIND_ADJECTIVES,			// adjectives (형용사)
		WORD_KIND_ADVERBS,				// adverbs (부사)
		WORD_KIND_PREPOSITIONS,			// prepositions (전치사)
		WORD_KIND_SLANG,				// 일상표현
		WORD_KIND_COMMON_PHRASE,		// 　대화,질의응답
	}
	
	public enum VOCA_TEST_TYPE {
		VOCA_TEST_TYPE_KO_EN,			//　한글 -> 영문
		VOCA_TEST_TYPE_HINT_EN,			// 잘린 문자 -> 영문
		VOCA_TEST_TYPE_EN_KO,			// 영문 -> 한글
	}
	
	public enum ETC_LESSON_TYPE {
		ETC_LESSON_TYPE_CONJUGATION_EX,
		ETC_LESSON_TYPE_STUDY_GUIDE,
		ETC_LESSON_TYPE_LEVEL_TEST,		// 레벨 테스트
		ETC_LESSON_TYPE_VIDEO_LESSON,	// 비디오 레슨
	}
	
    /**
     * Looks the key up by name as a string resource of the app's own package; getIdentifier gives
     * 0 for an unknown name, which leaves null. A null key also gives null, and a found value
     * comes back trimmed.
     */
    public static String localizedString(String key, Context context) {
    	String value = null;
    	
    	if (key != null) {
			int resourceId = context.getResources().getIdentifier(key, "string", context.getPackageName());
			if (resourceId > 0) {
				try {
					value = context.getString(resourceId).trim();
				} catch (Exception e) {
					// missing resource: leave value null
				}
			}
		
    	}
    	return value;    	
    }
    
    /**
     * Same lookup as the two-argument form, but the identifier is searched in packageName and a
     * failing getString is not caught.
     */
    public static String localizedString(String key, Context context, String packageName) {
    	String value = null;
    	
    	if (key != null) {
			int resourceId = context.getResources().getIdentifier(key, "string", packageName);
			if (resourceId > 0) {
				value = context.getString(resourceId).trim();
			}
		
    	}
    	return value;    	
    }
    
    /**
     * dict must not be null; an absent key gives null.
     */
    public static String getStringValueForKey(String key, Dict dict) {
    	String returnValue = null;
    	if (dict.getConfiguration(key) != null) {
    		returnValue = dict.getConfiguration(key).getValue();
    	}
    	
    	return returnValue;
    }
    
    /**
     * The time under key, which plists give in seconds, in milliseconds; 0 when the key is absent.
     */
    public static int getTimeMillisForKey(String key, Dict dict) {
    	int returnValue = 0;
    	if (dict.getConfigurationInteger(key) != null) {
    		// Plist seconds become milliseconds here, so 3 gives 3000.
    		returnValue = dict.getConfigurationInteger(key).getValue() * 1000;
    	}
    	
    	return returnValue;
    }
    
    /**
     * Returns the English label for a WORD_KIND ordinal, for example 4 gives "adverbs".
     * WORD_KIND_NONE or any other int gives null.
     */
    public static String wordKindString(int wordKind) {
    	String returnValue = null;
    	
    	if (wordKind == WORD_KIND.WORD_KIND_NOUNS.ordinal()) {
    		returnValue = "Nouns";
    	} else if (wordKind == WORD_KIND.WORD_KIND_VERBS.ordinal()) {
    		returnValue = "Verbs";
    	} else if (wordKind == WORD_KIND.WORD_KIND_ADJECTIVES.ordinal()) {
    		returnValue = "adjectives";
    	} else if (wordKind == WORD_KIND.WORD_KIND_ADVERBS.ordinal()) {
    		returnValue = "adverbs";
    	} else if (wordKind == WORD_KIND.WORD_KIND_PREPOSITIONS.ordinal()) {
    		returnValue = "prepositions";
    	} else if (wordKind == WORD_KIND.WORD_KIND_SLANG.ordinal()) {
    		returnValue = "Expressions/slang";
    	} else if (wordKind == WORD_KIND.WORD_KIND_COMMON_PHRASE.ordinal()) {
    		returnValue = "Common Phrases/Questions";
    	}
    	
    	return returnValue;
    }
    
    /**
     * STUDY_STATUS_NONE reaches the default branch and yields 0. EXCELLENT and PERFECT share the
     * gold medal. The context is not used, and a null status throws NullPointerException from the
     * switch.
     */
    public static int getStatusImageId(STUDY_STATUS status, Context context) {
    	int resourceId = 0; 
    	
    	switch (status) {
		case STUDY_STATUS_START :
			resourceId = R.drawable.status_start;
			break;
    		
		case STUDY_STATUS_IN_PROGRESS :
			resourceId = R.drawable.icon_task_progress;
			break;
			
		case STUDY_STATUS_FINISHED :
			resourceId = R.drawable.task_icon_completion;
			break;
			
		case STUDY_STATUS_NOT_CLEARED :
			resourceId = R.drawable.status_none;
			break;
			
		case STUDY_STATUS_CLEAR :
			resourceId = R.drawable.medal_bronze;
			break;
			
		case STUDY_STATUS_GOOD :
			resourceId = R.drawable.medal_silver;
			break;
			
		case STUDY_STATUS_EXCELLENT :
		case STUDY_STATUSE_PERFECT :
			resourceId = R.drawable.medal_gold;
			break;
						
		default :
			break;
			
		}
    	
    	return resourceId;
    }
    
    /**
     * Draws arrayCount distinct ints in [0, total) by rejection, keeping them in draw order;
     * arrayCount 3 with total 10 might give [7, 2, 5]. total must be positive or nextInt throws.
     * arrayCount must not exceed total, or the retry loop can never find a new value.
     */
    public static ArrayList<Integer> randomIndexArray(int arrayCount, int total) {
    	ArrayList<Integer> retArray = new ArrayList<Integer>();
    	
        Random randInt = new Random();
        
        for (int i = 0 ; i < arrayCount ; i++) {
        	
        	while (true) {
        		int index = randInt.nextInt(total);
        		
        		// A linear scan of the picks so far decides whether this draw repeats one, so each
        		// accepted index is unique.
        		boolean isAlready = false;
                Iterator<Integer> iter = retArray.iterator();
                while (iter.hasNext()) {
                    int existIndex = iter.next();
                    
                    if (existIndex == index) {
                    	isAlready = true;
                        break;
                    }
                }
                
                if (isAlready == false) {
                	retArray.add(index);
                	break;
                }
        	}
        }
        
    	return retArray;
    }
    
    /**
     * The type number is appended to form the resource name, so 2 looks up
     * "workbook_question_type_2". The result is null when no such string exists.
     */
    public static String getWorkbookTestType(int type, Context context) {
    	String key = "workbook_question_type_" + type;
    	String value = localizedString(key, context, context.getPackageName());
    	
    	return value;
    }
    
}
