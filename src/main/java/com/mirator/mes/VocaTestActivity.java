/*
 * Runs a multiple-choice vocabulary test over the current lecture's words, on top of
 * SelectTestActivity. onCreate removes the question type frame, sets the time and question count,
 * and judges from the first word whether localized text exists. resetTest builds every question up
 * front: it draws answer words at random without repeats, chooses a question type, takes up to
 * three distractors of the same kind from the database, stores each question as a map, and
 * shuffles the list. makeQuestion then serves the questions in order by currentIndex.
 */
package com.mirator.mes;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.mirator.mes.common.LOG;
import com.mirator.mes.common.Util;
import com.mirator.mes.data.DBOpenHelper;
import com.mirator.mes.data.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

public class VocaTestActivity extends SelectTestActivity {
	private static final String TAG = "VocaTestActivity";

	/**
	 * Keys of each question map: the choice strings, the question text and the answer's position
	 * among the choices.
	 */
	public static String kExamples = "examples";
	public static String kQuestion = "question";
	public static String kAnswerIndex = "answerIndex";

	ArrayList<Word> mWords;
	/**
	 * Pool of lecture words not yet used as answers, drained as resetTest draws them.
	 */
	ArrayList<Word> mRemainWords;
	ArrayList<HashMap<String, Object>> mWordQuestionArray;

	Random mRandInt;

	/**
	 * NONE until onCreate checks the first word; then ENGLISH, or LOCALIZED when that word has
	 * localized text.
	 */
	VOCA_DATA_TYPE mVocaDataType;

	public enum VOCA_DATA_TYPE {
		VOCA_DATA_NONE, VOCA_DATA_ENGLISH, VOCA_DATA_LOCALIZED
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup mainView = (ViewGroup) findViewById(R.id.question_inner_view);

		View typeFrame = findViewById(R.id.question_type_frame);
		mainView.removeView(typeFrame);

		mRandInt = new Random();

		mQuestionTime = Util.VOCA_QUESTION_TIME;
		mVocaDataType = VOCA_DATA_TYPE.VOCA_DATA_NONE;

		// The progress bar counts the per-question time.
		mProgressView.setMax(mQuestionTime);

		if (mCurrentLecture != null) {
			mWords = mCurrentLecture.getLectureWords();
			LOG.d(TAG, "mWords : " + mWords.size());
		}

		// Check localized language
		if (mVocaDataType == VOCA_DATA_TYPE.VOCA_DATA_NONE) {
			mVocaDataType = VOCA_DATA_TYPE.VOCA_DATA_ENGLISH;
			Word word = mWords.get(0);
			// TO-DO : check only word is not empty
			String localWord = word.getLocalizedWord(this);
			if (localWord != null)
				mVocaDataType = VOCA_DATA_TYPE.VOCA_DATA_LOCALIZED;

			LOG.d(TAG, "voca data type 0-English : " + mVocaDataType);
		}

		// resetTest may later lower this to the number of questions actually built.
		mTotalQuestions = Util.VOCA_TEST_NUMBER_OF_QUESTION;
	}

	@Override
	protected void resetTest() {
		LOG.d(TAG, "resetTest");
		super.resetTest();

		if (mRemainWords != null) {
			mRemainWords.clear();
			mRemainWords = null;
		}

		if (mWordQuestionArray != null) {
			mWordQuestionArray.clear();
			mWordQuestionArray = null;
		}

		mWordQuestionArray = new ArrayList<HashMap<String, Object>>();
		// A copy, so removing drawn answers leaves mWords intact.
		mRemainWords = new ArrayList<Word>(mWords);

		Word answerWord;

		// Prepare mTotalQuestions
		for (int i = 0; i < mTotalQuestions; i++) {
			ArrayList<Word> tempExamples = new ArrayList<Word>();
			answerWord = null;
			// Get answer word
			while (mRemainWords.size() > 0) {
				int selected = mRandInt.nextInt(mRemainWords.size());
				answerWord = mRemainWords.get(selected);
				mRemainWords.remove(selected);

				LOG.d(TAG, "random selected : " + selected + " - " + answerWord.word);

				// wordKind is stored as an int, so it is compared with the enum ordinals.
				if (answerWord.wordKind == Util.WORD_KIND.WORD_KIND_COMMON_PHRASE
						.ordinal()
						|| answerWord.wordKind == Util.WORD_KIND.WORD_KIND_PREPOSITIONS
								.ordinal()) {
					LOG.d(TAG, " answer word set to null");
					answerWord = null;
				} else {
					break;
				}
			}

			if (answerWord == null) {
				LOG.d(TAG, "no more remain word");
				break;
			}

			LOG.d(TAG, "answer word : " + answerWord.word);

			// Get example words from Database
			Util.VOCA_TEST_TYPE vocaTestType;

			// Get question and word type
			if (mVocaDataType == VOCA_DATA_TYPE.VOCA_DATA_LOCALIZED
					&& answerWord.getLocalizedWord(this) != null) {
				// With 10 questions, indexes 0 to 2 are EN_KO, 3 and 4 are HINT_EN, and 5 to 9 are
				// KO_EN; the list is shuffled at the end. A word with no localized text always
				// gets a HINT_EN question.
				float progress = (float) i / mTotalQuestions;
				if (progress >= 0.5) {
					vocaTestType = Util.VOCA_TEST_TYPE.VOCA_TEST_TYPE_KO_EN;
				} else if (progress >= 0.25) {
					vocaTestType = Util.VOCA_TEST_TYPE.VOCA_TEST_TYPE_HINT_EN;
				} else {
					vocaTestType = Util.VOCA_TEST_TYPE.VOCA_TEST_TYPE_EN_KO;
				}
			} else {
				vocaTestType = Util.VOCA_TEST_TYPE.VOCA_TEST_TYPE_HINT_EN;
			}

			// Get three examples with kind of answer word
			for (int j = 0; j < 3; j++) {
				boolean isSatisfied = false;
				int tryCount = 0;
				while (!isSatisfied) {
					DBOpenHelper dbOpenHelper = new DBOpenHelper(this);
					Word exampleWord = dbOpenHelper
							.getRandomWord(answerWord.wordKind);
					dbOpenHelper.close();

					if (exampleWord != null) {
						isSatisfied = true;
						// Duplicated word with answer word
						if (exampleWord.wordKey.equals(answerWord.wordKey))
							isSatisfied = false;

						// Check duplicate word (word, localized string)
						if (isSatisfied == true) {
							// A distractor is also rejected if its English word or its localized
							// text matches one already accepted.
							for (Word w : tempExamples) {
								if (exampleWord.word.equals(w.word)) {
									isSatisfied = false;
									break;
								} else {
									String localized = exampleWord
											.getLocalizedWord(this);
									if (localized != null
											&& localized.equals(w
													.getLocalizedWord(this))) {
										isSatisfied = false;
										break;
									}
								}
							}

							if (isSatisfied) {
								tempExamples.add(exampleWord);
							}
						}

					} else {
						// no more remain word
						isSatisfied = true;
					}
					tryCount++;
					if (tryCount > 100)
						break;
				}
			}

			LOG.d(TAG, "temp examples : " + tempExamples.size());

			// Without any examples, we don't add corresponding question
			if (tempExamples.size() > 0) {
				// Set question and examples
				String question = null;
				ArrayList<String> examples = new ArrayList<String>();

				// In EN_KO, distractors with no localized text are dropped, so the choice list can
				// be shorter than the accepted examples.
				for (Word exampleWord : tempExamples) {
					if (vocaTestType == Util.VOCA_TEST_TYPE.VOCA_TEST_TYPE_KO_EN
							|| vocaTestType == Util.VOCA_TEST_TYPE.VOCA_TEST_TYPE_HINT_EN) {
						examples.add(exampleWord.word);
					} else if (vocaTestType == Util.VOCA_TEST_TYPE.VOCA_TEST_TYPE_EN_KO) {
						if (exampleWord.getLocalizedWord(this) != null)
							examples.add(exampleWord.getLocalizedWord(this));
					}
				}

				// The index ranges over 0 to examples.size(); with 3 distractors it is 0 to 3, and
				// the answer is inserted there to make 4 choices.
				int answerIndex = mRandInt.nextInt(examples.size() + 1);
				if (vocaTestType == Util.VOCA_TEST_TYPE.VOCA_TEST_TYPE_KO_EN
						|| vocaTestType == Util.VOCA_TEST_TYPE.VOCA_TEST_TYPE_HINT_EN) {

					if (answerWord.word != null)
						examples.add(answerIndex, answerWord.word);

					if (vocaTestType == Util.VOCA_TEST_TYPE.VOCA_TEST_TYPE_KO_EN) {
						question = answerWord.getLocalizedWord(this);
					} else {
						// A HINT_EN question shows the hint when it is non-empty, otherwise the
						// situation text.
						if (answerWord.hint != null
								&& answerWord.hint.compareTo("") != 0)
							question = answerWord.hint;
						else
							question = answerWord.situation;
					}
				} else if (vocaTestType == Util.VOCA_TEST_TYPE.VOCA_TEST_TYPE_EN_KO) {
					String answerText = answerWord.getLocalizedWord(this);
					if (answerText != null)
						examples.add(answerIndex, answerText);
					question = answerWord.word;
				}

				HashMap<String, Object> questionMap = new HashMap<String, Object>();

				questionMap.put(kExamples, examples);
				questionMap.put(kQuestion, question);
				questionMap.put(kAnswerIndex, answerIndex);

				LOG.d(TAG, "add a question : " + question);

				mWordQuestionArray.add(questionMap);
			}
		}

		// The count is cut to the questions built only when there is at least one; shuffling mixes
		// the type order that came from the draw sequence.
		if (mWordQuestionArray.size() > 0) {
			mTotalQuestions = mWordQuestionArray.size();
			Collections.shuffle(mWordQuestionArray);
		}
		LOG.d(TAG, "total questions : " + mWordQuestionArray.size());
	}

	@Override
	protected void makeQuestion() {
		// currentIndex advances after each call, so successive calls take successive questions;
		// mAnswerIndex is set for the base class to check the choice.
		HashMap<String, Object> dict = mWordQuestionArray.get(currentIndex);
		mAnswerIndex = (Integer) dict.get(kAnswerIndex);
		ArrayList<String> examples = (ArrayList<String>) dict.get(kExamples);
		// A stored question is null only for a HINT_EN word with neither hint nor situation, and
		// trim would then fail.
		String question = ((String) dict.get(kQuestion)).trim();

		setQuestion(question, examples);
		currentIndex++;
	}

}
