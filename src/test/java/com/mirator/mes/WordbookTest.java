/*
 * Robolectric tests for WordbookActivity's two tabs, "my words" and "all words". next() takes the
 * intent an activity started and builds the target activity from it. list() and item() read a
 * tab's ListView and its rows, which are Word objects or String lesson headers. tap() clicks a row
 * and checks the viewer intent's type and index extras. The first test adds words from the cards
 * and removes them again from the viewer. The second checks the all-words list and its header
 * positions across a pause and resume.
 */
package com.mirator.mes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirator.mes.data.Word;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WordbookTest {

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the recorded intent, so each started activity can be
		// taken only once.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup();
	}

	static ListView list(Activity a, String tag) {
		// Throws if no fragment has that tag or its view has no list.
		return (ListView) a.getFragmentManager().findFragmentByTag(tag).getView().findViewById(android.R.id.list);
	}

	static String item(ListView l, int i) {
		Object o = l.getAdapter().getItem(i);
		// Lesson headers are plain Strings; any other item type fails the cast.
		return o instanceof Word ? ((Word) o).word : (String) o;
	}

	static ArrayList<Word> tap(Activity a, ListView l, int position, int type, int index) {
		l.performItemClick(null, position, position);
		// Peeks rather than consumes, so next() can still take this intent afterwards.
		Intent i = shadowOf(a).peekNextStartedActivity();
		// A default of -1 makes a missing extra fail the assert.
		assertEquals(type, i.getIntExtra("voca_view_type", -1));
		assertEquals(index, i.getIntExtra("voca_index", -1));
		return i.getParcelableArrayListExtra("voca_list");
	}

	@Test
	public void myWordsListsTheAddedWordsAndTheViewerRemovesThem() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opened directly with its extras rather than through the lecture list.
		VocaViewActivity cards = Robolectric.buildActivity(VocaViewActivity.class, new Intent(main, VocaViewActivity.class)
				.putExtra("lectureKey", "business_01").putExtra("task_key", "voca")).setup().get();
		((ViewPager) cards.findViewById(R.id.pager)).setCurrentItem(2);
		// Page index 2 is "postpone"; page 0, added after it, is "agenda".
		cards.findViewById(R.id.add_button).performClick();
		((ViewPager) cards.findViewById(R.id.pager)).setCurrentItem(0);
		cards.findViewById(R.id.add_button).performClick();
		cards.finish();

		main.findViewById(R.id.wordbook_button).performClick();
		ActivityController<WordbookActivity> book = next(main, WordbookActivity.class);
		ListView words = list(book.get(), WordbookFragment.TAG_MY_WORDS);
		assertEquals(2, words.getAdapter().getCount());
		// "postpone", added first, is listed first.
		assertEquals("postpone", item(words, 0));
		assertEquals("agenda", item(words, 1));
		assertEquals(View.INVISIBLE, book.get().findViewById(R.id.no_word_view).getVisibility());

		// Row 1 opens the viewer with type 1 at index 1 over both listed words.
		assertEquals(2, tap(book.get(), words, 1, 1, 1).size());
		// Stopped as if covered by the viewer, so the later resume reloads the list.
		book.pause().stop();
		VocaViewActivity viewer = next(book.get(), VocaViewActivity.class).get();
		// On a word already in the wordbook, the add button takes it out.
		viewer.findViewById(R.id.add_button).performClick();
		viewer.finish();
		book.restart().start().resume();
		words = list(book.get(), WordbookFragment.TAG_MY_WORDS);
		assertEquals(1, words.getAdapter().getCount());
		assertEquals("postpone", item(words, 0));

		assertEquals(1, tap(book.get(), words, 0, 1, 0).size());
		book.pause().stop();
		viewer = next(book.get(), VocaViewActivity.class).get();
		viewer.findViewById(R.id.add_button).performClick();
		// Removing the only word left makes the viewer finish.
		assertTrue(viewer.isFinishing());
		book.restart().start().resume();
		assertEquals(0, list(book.get(), WordbookFragment.TAG_MY_WORDS).getAdapter().getCount());
		assertEquals(View.VISIBLE, book.get().findViewById(R.id.no_word_view).getVisibility());
	}

	@Test
	public void allWordsListsEveryLessonAndSurvivesLayoutAndResume() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.wordbook_button).performClick();
		ActivityController<WordbookActivity> book = next(main, WordbookActivity.class);
		// Tab 1 is the all-words list; the idle lets its fragment attach.
		book.get().getActionBar().selectTab(book.get().getActionBar().getTabAt(1));
		shadowOf(Looper.getMainLooper()).idle();
		ListView all = list(book.get(), WordbookFragment.TAG_ALL_WORDS);
		assertTrue(all.getChildCount() > 0);
		// Row 8 is the first word after the "Lesson 2" header at row 7. Rows 1 to 6 hold lesson
		// 1's six words, so it has word index 6 once headers are skipped.
		ArrayList<Word> words = tap(book.get(), all, 8, 2, 6);
		assertEquals(17, words.size());
		assertEquals("attachment", words.get(6).word);
		book.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// 17 words plus three lesson headers give 20 rows, with the headers at rows 0, 7 and 14.
		assertEquals(20, all.getAdapter().getCount());
		assertEquals("Lesson 1", item(all, 0));
		// Reads the rendered row view, so the layout is checked as well as the adapter.
		assertEquals("agenda", ((TextView) all.getChildAt(1)).getText().toString());
		assertEquals("Lesson 2", item(all, 7));
		assertEquals("Lesson 3", item(all, 14));
		assertEquals("on behalf of", item(all, 15));
	}
}
