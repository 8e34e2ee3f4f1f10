/*
 * Tests the lecture's workbook quiz in WorkbookActivity, reusing VocaTestTest's helpers to build
 * the task intent, wait for each question, read labels, check the end sheet and read the stored
 * status. The first test answers all four questions, one of them wrongly. It checks each
 * question's text, its type label, the right answer's button and four distinct choices, then the 3
 * / 4 result and the stored clear status. The second test checks that the Korean locale shows the
 * question from its localized string resource.
 */
package com.mirator.mes;

import static com.mirator.mes.VocaTestTest.checkEnd;
import static com.mirator.mes.VocaTestTest.text;
import static com.mirator.mes.VocaTestTest.waitForQuestion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.mirator.mes.common.Util;
import com.mirator.mes.common.Util.STUDY_STATUS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class WorkbookTest {

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void workbookAsksTheLectureQuestionsWithTheirTypeAndStoresTheResult() throws Exception {
		WorkbookActivity a = Robolectric.buildActivity(WorkbookActivity.class, VocaTestTest.taskIntent("workbook")).setup().get();
		assertEquals(4, a.mTotalQuestions);
		// Indexed by the question's question_kind; kinds 1 to 3 have labels and index 0 holds
		// none.
		String[] types = {null, "Choose the right word", "Fill in the blank", "Choose the right answer"};
		HashSet<String> asked = new HashSet<String>();

		a.findViewById(R.id.start_button).performClick();
		for (int k = 0; k < 4; k++) {
			waitForQuestion(a, k + 1);
			Dict q = a.mQuestionArray.get(k);
			assertEquals(Util.getStringValueForKey("question", q), text(a, R.id.question_label));
			assertEquals(types[q.getConfigurationInteger("question_kind").getValue()], text(a, R.id.question_type_text_field));
			assertEquals(Util.getStringValueForKey("right_answer", q), a.getButton(a.mAnswerIndex).getText().toString());
			HashSet<String> choices = new HashSet<String>();
			for (int i = 0; i < 4; i++) choices.add(a.getButton(i).getText().toString());
			// All four choice texts must differ.
			assertEquals(4, choices.size());
			asked.add(text(a, R.id.question_label));
			if (k == 1) {
				// Adding one modulo 4 always picks another button, wrapping 3 to 0, so question 2
				// is answered wrongly and the score is 3 / 4.
				a.getButton((a.mAnswerIndex + 1) % 4).performClick();
				assertTrue(a.findViewById(R.id.wrong).getAnimation() != null);
			} else {
				a.getButton(a.mAnswerIndex).performClick();
				assertTrue(a.findViewById(R.id.right).getAnimation() != null);
			}
		}
		// Four different question texts, so none was asked twice.
		assertEquals(4, asked.size());
		// the workbook is the last task: no "Next task" in the menu
		checkEnd(a, "3 / 4", "Cleared", R.string.test_clear_action_sheet_comment, 2);
		assertEquals(STUDY_STATUS.STUDY_STATUS_CLEAR, VocaTestTest.stored(a, "workbook"));
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void koreanShowsTheLocalizedQuestion() throws Exception {
		ActivityController<WorkbookActivity> c = Robolectric.buildActivity(WorkbookActivity.class, VocaTestTest.taskIntent("workbook")).setup();
		WorkbookActivity a = c.get();
		a.findViewById(R.id.start_button).performClick();
		waitForQuestion(a, 1);
		String key = Util.getStringValueForKey("localized_question", a.mQuestionArray.get(0));
		// The localized_question value names a string resource; getIdentifier gives 0 for an
		// unknown name and getString then throws.
		assertEquals(a.getString(a.getResources().getIdentifier(key, "string", a.getPackageName())), text(a, R.id.question_label));
		// Matches any Hangul syllable, so the label is really in Korean.
		assertTrue(text(a, R.id.question_label).matches(".*[가-힣].*"));
		c.pause().stop().destroy(); // stops the question's countdown
	}
}
