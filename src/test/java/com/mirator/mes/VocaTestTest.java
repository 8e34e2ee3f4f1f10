/*
 * Drives the word test screen, a VocaTestActivity built on SelectTestActivity, end to end.
 * taskIntent obtains the real intent from the current lecture's task list. waitFor interleaves
 * main looper idling with real sleeps, because the test's timers run on other threads. checkEnd
 * and stored read the results from the screen and from the database. The tests cover a full
 * English run, the grading thresholds and a stored status that only rises, teardown during the
 * score count-up, and how Korean question types are built.
 */
package com.mirator.mes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mirator.mes.common.Util.STUDY_STATUS;
import com.mirator.mes.data.DBOpenHelper;
import com.mirator.mes.data.Word;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VocaTestTest {

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** The intent the task list of the current lecture (business_01) sends for a tap on the task. */
	static Intent taskIntent(String taskKey) {
		// A fresh MainActivity has business_01 as its current lesson, so the continue button opens
		// that lecture's task list.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.in_progress_button).performClick();
		LectureDetailActivity detail = Robolectric.buildActivity(LectureDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Task index i is clicked at list position i + 1. If no task matches, nothing is clicked
		// and the returned intent is null.
		for (int i = 0; i < detail.mTaskArrayList.size(); i++) {
			if (taskKey.equals(detail.mTaskArrayList.get(i).get("task_key"))) {
				detail.getListView().performItemClick(null, i + 1, 0);
			}
		}
		return shadowOf(detail).getNextStartedActivity();
	}

	/** Idles the main looper while the app's timer threads run; gives up after 20 s or more. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// Each round advances the looper 20 ms and also sleeps 20 ms of real time. After 1000
		// rounds, that is at least 20 s of both, the final assert fails.
		for (int i = 0; i < 1000 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	static String text(SelectTestActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void waitForQuestion(final SelectTestActivity a, final int number) throws Exception {
		// currentIndex counts questions from 1. An enabled first button shows that the choices for
		// that question accept input.
		waitFor(() -> a.currentIndex == number && a.getButton(0).isEnabled());
	}

	/** Waits for the score, the result text and the end menu with its comment. */
	static void checkEnd(final SelectTestActivity a, String score, String result, int comment, int items) throws Exception {
		waitFor(() -> text(a, R.id.result_text_label).equals(result));
		// The score and total labels join into the expected string, for example "4" and " / 6"
		// give "4 / 6".
		assertEquals(score, text(a, R.id.score_label) + text(a, R.id.total_label));
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(comment), shadowOf(menu).getTitle());
		assertEquals(items, menu.getListView().getAdapter().getCount());
	}

	/**
	 * Reads business_01 through a new helper, so the value is the one stored, not a field on the
	 * activity.
	 */
	static STUDY_STATUS stored(SelectTestActivity a, String taskKey) {
		DBOpenHelper db = new DBOpenHelper(a);
		STUDY_STATUS status = db.getLecture("business_01").getStudyStatus(taskKey);
		db.close();
		return status;
	}

	@Test
	public void wordTestAsksTheLectureWordsAndStoresTheResult() throws Exception {
		final VocaTestActivity a = Robolectric.buildActivity(VocaTestActivity.class, taskIntent("voca_test")).setup().get();
		HashMap<String, Word> words = new HashMap<String, Word>();
		ArrayList<Word> all = new ArrayList<Word>();
		DBOpenHelper db = new DBOpenHelper(a);
		db.getAllWordsList(all);
		db.close();
		// Words are keyed by their English text, so each button label can be traced back to its
		// Word. Two words with the same text would keep only the last.
		for (Word w : all) words.put(w.word, w);
		assertEquals(View.VISIBLE, a.findViewById(R.id.start_button).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.question_view).getVisibility());

		a.findViewById(R.id.start_button).performClick();
		// Of the six questions, k = 1 is answered wrong, k = 2 times out and the other four are
		// answered right, so the run ends at 4 / 6, graded Cleared.
		for (int k = 0; k < 6; k++) {
			waitForQuestion(a, k + 1);
			// English: the question is the answer's hint (or situation), the choices its kind's words.
			Word answer = words.get(a.getButton(a.mAnswerIndex).getText().toString());
			assertEquals("business_01", answer.lectureKey);
			assertEquals(answer.getWordHint(), text(a, R.id.question_label));
			HashSet<String> choices = new HashSet<String>();
			for (int i = 0; i < 4; i++) {
				choices.add(a.getButton(i).getText().toString());
				assertEquals(answer.wordKind, words.get(a.getButton(i).getText().toString()).wordKind);
			}
			assertEquals(4, choices.size());
			if (k == 1) {
				// (mAnswerIndex + 1) % 4 always picks a wrong button; for example, answer 3 gives
				// button 0. After a wrong answer, the right button is marked selected to show the
				// answer.
				a.getButton((a.mAnswerIndex + 1) % 4).performClick();
				assertTrue(a.getButton(a.mAnswerIndex).isSelected());
				assertTrue(a.findViewById(R.id.wrong).getAnimation() != null);
			} else if (k == 2) {
				// no answer: the bar fills for 10 s, then the question counts as wrong
				assertEquals(10000, a.mProgressView.getMax());
				// At 9000 of 10000, the third question is still open. Its timeout then moves on to
				// question 4 with only the first question counted right.
				waitFor(() -> a.mProgressView.getProgress() >= 9000);
				assertEquals(3, a.currentIndex);
				waitForQuestion(a, 4);
				assertEquals(1, a.mRightAnswers);
			} else {
				a.getButton(a.mAnswerIndex).performClick();
				assertTrue(a.findViewById(R.id.right).getAnimation() != null);
			}
		}
		checkEnd(a, "4 / 6", "Cleared", R.string.test_clear_action_sheet_comment, 3);
		assertEquals(STUDY_STATUS.STUDY_STATUS_CLEAR, stored(a, "voca_test"));
	}

	@Test
	public void gradingSetsTheResultTextAndOnlyRaisesTheStoredStatus() throws Exception {
		ActivityController<VocaTestActivity> c = Robolectric.buildActivity(VocaTestActivity.class, taskIntent("voca_test")).setup();
		final VocaTestActivity a = c.get();
		// Scores out of 10 map to 5 Not Cleared, 6 Cleared, 8 Good, 9 Excellent and 10 Perfect.
		// The last run's 7 grades Cleared, but min(i, 4) expects PERFECT to stay stored, because a
		// lower result never overwrites a higher one.
		int[] right = {5, 6, 8, 9, 10, 7};
		String[] texts = {"Not Cleared", "Cleared", "Good!", "Excellent!", "Perfect!", "Cleared"};
		STUDY_STATUS[] statuses = {STUDY_STATUS.STUDY_STATUS_NOT_CLEARED, STUDY_STATUS.STUDY_STATUS_CLEAR,
				STUDY_STATUS.STUDY_STATUS_GOOD, STUDY_STATUS.STUDY_STATUS_EXCELLENT,
				STUDY_STATUS.STUDY_STATUSE_PERFECT, STUDY_STATUS.STUDY_STATUS_CLEAR};
		for (int i = 0; i < right.length; i++) {
			final String expected = texts[i];
			a.mTotalQuestions = 10;
			a.mRightAnswers = right[i];
			((TextView) a.findViewById(R.id.result_text_label)).setText("");
			a.finishTest();
			waitFor(() -> text(a, R.id.result_text_label).equals(expected));
			assertEquals(right[i] + " / 10", text(a, R.id.score_label) + text(a, R.id.total_label));
			assertEquals(statuses[i], a.mStudyStatus);
			assertEquals(statuses[Math.min(i, 4)], stored(a, "voca_test"));
		}
		// a main thread busy for a while during the count-up still shows the right score
		a.mRightAnswers = 2;
		a.finishTest();
		waitFor(() -> ReflectionHelpers.getField(a, "mTimer") != null);
		// Sleeping blocks the test thread, which runs the main looper, after the count-up timer
		// exists. Timer work piles up without being run, and the final text must still show 2.
		Thread.sleep(600);
		waitFor(() -> text(a, R.id.result_text_label).equals("Not Cleared"));
		assertEquals("2 / 10", text(a, R.id.score_label) + text(a, R.id.total_label));
		// closed while the score counts up: the count-up and the sounds are released
		a.mRightAnswers = 10;
		a.finishTest();
		waitFor(() -> ReflectionHelpers.getField(a, "mTimer") != null);
		ScheduledThreadPoolExecutor countUp = ReflectionHelpers.getField(a, "mTimer");
		// Destroying the screen during the count-up must shut down its executor and release all
		// three sound players, leaving each MediaPlayer in its END state.
		c.pause().stop().destroy(); // the stamp's timer task posts nothing after this
		assertTrue(countUp.isShutdown());
		for (String sound : new String[] {"soundRight", "soundWrong", "soundStamp"}) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf((android.media.MediaPlayer) ReflectionHelpers.getField(a, sound)).getState());
		}
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void koreanBuildsQuestionTypesByPositionAndNeverAsksPhrasesOrPrepositions() throws Exception {
		assertEquals(Locale.KOREA, Locale.getDefault());
		Intent intent = taskIntent("voca_test");
		VocaTestActivity a = Robolectric.buildActivity(VocaTestActivity.class, intent).setup().get();
		// 6 answerable words of 10 places: 0-2 EN_KO, 3-4 HINT_EN, 5 KO_EN (counted KO_EN, HINT_EN, EN_KO)
		int[] types = new int[3];
		for (HashMap<String, Object> q : a.mWordQuestionArray) {
			ArrayList<String> ex = (ArrayList<String>) q.get(VocaTestActivity.kExamples);
			String answer = ex.get((Integer) q.get(VocaTestActivity.kAnswerIndex));
			String question = (String) q.get(VocaTestActivity.kQuestion);
			// Each question's four choices must be distinct strings.
			assertEquals(4, new HashSet<String>(ex).size());
			for (Word w : a.mWords) {
				String ko = w.getLocalizedWord(a);
				// All words are checked against every question. The total {1, 2, 3} therefore also
				// requires that each of the six questions pairs its question and answer through
				// exactly one word and one type.
				if (ko.equals(question) && w.word.equals(answer)) types[0]++;
				if (question.equals(w.getWordHint()) && w.word.equals(answer)) types[1]++;
				if (w.word.equals(question) && ko.equals(answer)) types[2]++;
			}
		}
		assertArrayEquals(new int[] {1, 2, 3}, types);

		// business_03 has only prepositions and common phrases: no question at all
		intent.putExtra("lectureKey", "business_03");
		a = Robolectric.buildActivity(VocaTestActivity.class, intent).setup().get();
		assertEquals(5, a.mWords.size());
		assertEquals(0, a.mWordQuestionArray.size());
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void koreanAsksAWordWithNoMeaningByItsHint() throws Exception {
		Intent intent = taskIntent("voca_test");
		DBOpenHelper db = new DBOpenHelper(org.robolectric.RuntimeEnvironment.getApplication());
		Word extra = db.getWord("word_b01_01");
		// The copy of word_b01_01 is written under a new key. The lecture then has seven
		// answerable words, as the size check below expects.
		extra.wordKey = "word_b01_07"; // a new word with no Korean meaning yet
		extra.word = "handout";
		extra.hint = "Notes given to everyone at a meeting";
		db.updateWord(extra);
		db.close();
		VocaTestActivity a = Robolectric.buildActivity(VocaTestActivity.class, intent).setup().get();
		// each run places the words at random question types; every question must have its answer
		for (int run = 0; run < 20; run++) {
			// resetTest at the end of each run builds the questions again, and the count must stay
			// at seven every time.
			assertEquals(7, a.mWordQuestionArray.size());
			for (HashMap<String, Object> q : a.mWordQuestionArray) {
				ArrayList<String> ex = (ArrayList<String>) q.get(VocaTestActivity.kExamples);
				String answer = ex.get((Integer) q.get(VocaTestActivity.kAnswerIndex));
				String question = (String) q.get(VocaTestActivity.kQuestion);
				assertNotNull(question);
				int matches = 0;
				for (Word w : a.mWords) {
					String ko = w.getLocalizedWord(a);
					// The conditions call equals on question and answer and not on ko, so a word
					// without a Korean meaning cannot throw here. Every question must match
					// exactly one word, through its meaning or hint towards its English word, or
					// through its English word towards its meaning.
					if ((question.equals(ko) || question.equals(w.getWordHint())) && w.word.equals(answer)
							|| w.word.equals(question) && answer.equals(ko)) matches++;
				}
				assertEquals(question + " / " + answer, 1, matches);
			}
			a.resetTest();
		}
	}
}
