/*
 * Robolectric tests for VocaViewActivity, the pager of word cards. setUp reaches it as a user
 * would: it starts MainActivity, opens the task list of lecture "business_01", clicks the voca
 * row, and builds the card activity from the intent that click started. Helpers read a page's
 * views by id and read the stored Word or the voca study status back through a fresh DBOpenHelper.
 * The tests check progress, the arrows and card flips while paging, and that the task is marked
 * finished at the last word. They also check the fragments left after a recreate, that the memo
 * and the wordbook flag are stored, and the Korean hint button.
 */
package com.mirator.mes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirator.mes.common.Util;
import com.mirator.mes.data.DBOpenHelper;
import com.mirator.mes.data.Word;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VocaViewTest {

	ActivityController<VocaViewActivity> mController;
	VocaViewActivity mActivity;

	@Before
	public void setUp() {
		// Reports every media source as 1000 ms long and ready with no delay, so any sound the
		// activity loads has a known length.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Robolectric.buildActivity(MainActivity.class).setup();
		// the task list of business_01, as LessonsActivity opens it; row 1 (after the header) is voca
		LectureDetailActivity detail = Robolectric.buildActivity(LectureDetailActivity.class,
				new Intent().putExtra("lectureKey", "business_01")).setup().get();
		detail.getListView().performItemClick(null, 1, 0);
		// The shadow records the started intent instead of launching it; building from that same
		// intent carries over the extras the list row set.
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(VocaViewActivity.class.getName(), intent.getComponent().getClassName());
		mController = Robolectric.buildActivity(VocaViewActivity.class, intent).setup();
		mActivity = mController.get();
	}

	View page(int index) {
		// Idles the main looper first so pending pager and fragment work has run; the page view's
		// id is BASE_ID plus its index, and a page that is not live gives null.
		shadowOf(Looper.getMainLooper()).idle();
		return mActivity.findViewById(VocaPageFragment.BASE_ID + index);
	}

	String text(View parent, int id) {
		// Throws if the id is missing from parent or is not a TextView.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	Word word(String key) {
		// A new helper per call, closed at once, reads what the activity has already written to
		// the database.
		DBOpenHelper db = new DBOpenHelper(mActivity);
		Word word = db.getWord(key);
		db.close();
		return word;
	}

	Util.STUDY_STATUS vocaStatus() {
		DBOpenHelper db = new DBOpenHelper(mActivity);
		Util.STUDY_STATUS status = db.getLecture("business_01").getStudyStatus("voca");
		db.close();
		return status;
	}

	void assertArrows(int left, int right) {
		// left and right are View visibility constants such as View.VISIBLE or View.INVISIBLE.
		assertEquals(left, mActivity.findViewById(R.id.arrow_left).getVisibility());
		assertEquals(right, mActivity.findViewById(R.id.arrow_right).getVisibility());
	}

	@Test
	public void wordCardsPageFlipAndFinishTheTask() {
		ProgressBar progress = (ProgressBar) mActivity.findViewById(R.id.word_progress_bar);
		// Six words in the lesson; progress counts from 1, so the first card shows 1 of 6.
		assertEquals(6, progress.getMax());
		assertEquals(1, progress.getProgress());
		assertArrows(View.INVISIBLE, View.VISIBLE);
		// Hidden in the default English locale; the Korean test expects it visible.
		assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.hint_button).getVisibility());
		// English: no meaning, so the hint is the main label
		View card = page(0);
		assertEquals("A list of topics to talk about at a meeting", text(card, R.id.main_label));
		assertEquals(Util.STUDY_STATUS.STUDY_STATUS_IN_PROGRESS, vocaStatus());

		card.performClick();
		// Fetched again after the click because the flip replaces what the page shows.
		card = page(0);
		assertEquals("Nouns", text(card, R.id.kind_label));
		assertEquals("agenda", text(card, R.id.word_label));
		assertEquals("Let's look at today's agenda.", text(card, R.id.sentence_1));
		assertEquals("The budget is the first item on the agenda.", text(card, R.id.sentence_2));

		ViewPager pager = (ViewPager) mActivity.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		// Moving to page index 1 shows progress 2, and both arrows show since there are pages on
		// each side.
		assertEquals(2, progress.getProgress());
		assertArrows(View.VISIBLE, View.VISIBLE);
		assertEquals("The latest time by which something must be done", text(page(1), R.id.main_label));

		// 5 of 6 words is below 90%, the 6th reaches it
		pager.setCurrentItem(4);
		assertEquals(Util.STUDY_STATUS.STUDY_STATUS_IN_PROGRESS, vocaStatus());
		pager.setCurrentItem(5);
		assertEquals(6, progress.getProgress());
		// The last page hides only the right arrow.
		assertArrows(View.VISIBLE, View.INVISIBLE);
		assertEquals(Util.STUDY_STATUS.STUDY_STATUS_FINISHED, vocaStatus());
	}

	@Test
	public void cardsStayWithTheirPage() {
		ViewPager pager = (ViewPager) mActivity.findViewById(R.id.pager);
		// Page 3 lies more than one page away from page 0, so going there drops page 0, and coming
		// back rebuilds it showing the hint side again.
		pager.setCurrentItem(3);
		pager.setCurrentItem(0);
		View card = page(0);
		assertEquals("A list of topics to talk about at a meeting", text(card, R.id.main_label));
		card.performClick();
		assertEquals("agenda", text(page(0), R.id.word_label));
		// the activity's manager holds the two live pages; their cards are the pages' own
		assertEquals(2, mActivity.getFragmentManager().getFragments().size());
		for (android.app.Fragment f : mActivity.getFragmentManager().getFragments()) {
			assertTrue(f instanceof VocaPageFragment);
		}

		// recreated (e.g. turned) with page 0 flipped: each page shows one card, with its word
		mController.recreate();
		// Lets the recreated pager attach its pages before their child managers are counted.
		shadowOf(Looper.getMainLooper()).idle();
		for (android.app.Fragment f : mController.get().getFragmentManager().getFragments()) {
			// Exactly one card per page, so restoring the flipped page does not stack a second
			// card on it.
			assertEquals(1, f.getChildFragmentManager().getFragments().size());
		}
	}

	@Test
	public void memoAndAddAreStored() {
		((TextView) page(0).findViewById(R.id.memo_edit_text)).setText("  first item  ");
		// The memo is stored trimmed as soon as the text changes, with no separate save step.
		assertEquals("first item", word("word_b01_01").memo);

		View add = mActivity.findViewById(R.id.add_button);
		assertTrue(add.isEnabled());
		add.performClick();
		// Adding disables the button for this word.
		assertFalse(add.isEnabled());
		Word word = word("word_b01_01");
		assertTrue(word.addedToWordbook);
		assertNotNull(word.addedDate);
		assertEquals("first item", word.memo);
		// Only the current word, the first, is added; its neighbour stays out of the wordbook.
		assertFalse(word("word_b01_02").addedToWordbook);
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void koreanCardShowsTheMeaningAndTheHintButton() {
		// The qualifier also sets the default locale.
		assertEquals(Locale.KOREA, Locale.getDefault());
		View card = page(0);
		assertEquals("안건", text(card, R.id.main_label));
		assertEquals("A list of topics to talk about at a meeting", text(card, R.id.sub_label));
		View hintButton = mActivity.findViewById(R.id.hint_button);
		assertEquals(View.VISIBLE, hintButton.getVisibility());
		assertTrue(hintButton.isEnabled());
		assertEquals(null, card.findViewById(R.id.sub_label).getAnimation());

		hintButton.performClick();
		// One tap starts the animations on both labels and disables the button.
		assertFalse(hintButton.isEnabled());
		assertNotNull(card.findViewById(R.id.sub_label).getAnimation());
		assertNotNull(card.findViewById(R.id.main_label).getAnimation());
	}
}
