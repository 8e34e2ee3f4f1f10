/*
 * Checks data rules directly against the database and preferences, without driving any screen. It
 * covers which tasks a lecture lists and how their statuses combine into a lecture status, the
 * fallback for the current lesson, and a Word's round trip through a Parcel. Tests that need
 * lectures call DataManager.initialize first. The lecture helper reloads a fresh copy, so
 * assertions see what was stored rather than fields held on an earlier object.
 */
package com.mirator.mes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.mirator.mes.common.Settings;
import com.mirator.mes.common.Util.STUDY_STATUS;
import com.mirator.mes.data.DBOpenHelper;
import com.mirator.mes.data.DataManager;
import com.mirator.mes.data.Lecture;
import com.mirator.mes.data.Word;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	Application mContext = RuntimeEnvironment.getApplication();

	/**
	 * Opens a helper per call and closes it before returning, so each call reads the current
	 * database rows.
	 */
	Lecture lecture(String key) {
		DBOpenHelper db = new DBOpenHelper(mContext);
		Lecture lecture = db.getLecture(key);
		db.close();
		return lecture;
	}

	/**
	 * Joins the task keys, each followed by a space. For example, voca, intro and workbook give
	 * "voca intro workbook ".
	 */
	static String taskKeys(Lecture lecture) {
		String keys = "";
		for (HashMap<String, String> task : lecture.getLectureTaskArray()) {
			keys += task.get(Lecture.kTaskKey) + " ";
		}
		return keys;
	}

	@Test
	public void lectureTasksAndStatusesAreKeptInTheDatabase() {
		new DataManager(mContext).initialize();
		Lecture lecture = lecture("business_02");
		assertEquals("voca intro voca_test workbook ", taskKeys(lecture));
		assertEquals(STUDY_STATUS.STUDY_STATUS_START, lecture.getLectureStatus());
		// The flag is read each time the task array is built, so the same object lists three tasks
		// once it is cleared.
		lecture.canDoVocaTest = false;
		assertEquals("voca intro workbook ", taskKeys(lecture));

		lecture.setStudyStatus(STUDY_STATUS.STUDY_STATUS_FINISHED, Lecture.kVocaKey);
		lecture.setStudyStatus(STUDY_STATUS.STUDY_STATUS_FINISHED, Lecture.kIntroKey);
		lecture.setStudyStatus(STUDY_STATUS.STUDY_STATUS_CLEAR, Lecture.kWorkbookTestKey);
		// Reloading proves the three writes reached the database; the old object is not reused.
		lecture = lecture("business_02");
		assertEquals(STUDY_STATUS.STUDY_STATUS_CLEAR, lecture.getStudyStatus(Lecture.kWorkbookTestKey));
		// Tasks that were never written read back as their defaults here: voca_test NOT_CLEARED,
		// practice START, and a key the lecture lacks NONE.
		assertEquals(STUDY_STATUS.STUDY_STATUS_NOT_CLEARED, lecture.getStudyStatus(Lecture.kVocaTestKey));
		assertEquals(STUDY_STATUS.STUDY_STATUS_START, lecture.getStudyStatus(Lecture.kPracticeKey));
		assertEquals(STUDY_STATUS.STUDY_STATUS_NONE, lecture.getStudyStatus("unknown"));
		// a failed word test (NOT_CLEARED) is still open; passing it (CLEAR) completes the lecture
		assertEquals(STUDY_STATUS.STUDY_STATUS_IN_PROGRESS, lecture.getLectureStatus());
		lecture.setStudyStatus(STUDY_STATUS.STUDY_STATUS_CLEAR, Lecture.kVocaTestKey);
		// Once voca_test is CLEAR, every task of the reloaded lecture is finished or cleared, and
		// the lecture reads as FINISHED.
		assertEquals(STUDY_STATUS.STUDY_STATUS_FINISHED, lecture("business_02").getLectureStatus());
	}

	@Test
	public void currentLessonFallsBackToTheFirstLecture() {
		// With no lectures imported yet, there is neither a stored key nor a first lecture to fall
		// back to, so the result is null.
		assertNull(Settings.getCurrentLesson(mContext));
		new DataManager(mContext).initialize();
		Settings.setCurrentLesson("business_03", mContext);
		assertEquals("business_03", Settings.getCurrentLesson(mContext));
		// The key is removed behind Settings' back. getCurrentLesson then answers business_01, the
		// first imported lecture, without writing it back, as the contains check shows.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove("CurrentLesson").commit();
		assertEquals("business_01", Settings.getCurrentLesson(mContext));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(mContext).contains("CurrentLesson"));
	}

	/**
	 * Rewinding to position 0 is needed because writing leaves the position at the end, where
	 * reading would find nothing. All fields are concatenated in one fixed order so that a single
	 * assertEquals compares them all, and a null field prints as "null".
	 */
	static String parcelled(Word word) {
		Parcel parcel = Parcel.obtain();
		word.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Word w = Word.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return w.wordKey + w.addedDate + w.addedToWordbook + w.hint + w.isRealEnglish + w.isRealEnglishStudied
				+ w.memo + w.sentence1 + w.sentence2 + w.situation + w.word + w.wordKind + w.lectureKey;
	}

	@Test
	public void wordSurvivesAParcel() {
		Word word = new Word("word_b01_01");
		word.word = "agenda";
		word.hint = "h";
		word.situation = "s";
		word.sentence1 = "s1";
		word.sentence2 = "s2";
		word.memo = "m";
		word.wordKind = 1;
		word.lectureKey = "business_01";
		word.addedToWordbook = true;
		word.isRealEnglishStudied = true;
		// Traced in field order: word_b01_01, a null addedDate gives "null", addedToWordbook true,
		// hint h, isRealEnglish false, isRealEnglishStudied true, m, s1, s2, s, agenda, 1,
		// business_01.
		assertEquals("word_b01_01nulltruehfalsetruems1s2sagenda1business_01", parcelled(word));
		word.addedDate = new Date(1000);
		word.addedToWordbook = false;
		word.isRealEnglish = true;
		word.isRealEnglishStudied = false;
		// The second round checks a non-null date, through Date.toString, and flips every boolean,
		// so that no flag passes only because it kept its default.
		assertEquals("word_b01_01" + new Date(1000) + "falsehtruefalsems1s2sagenda1business_01", parcelled(word));
	}
}
