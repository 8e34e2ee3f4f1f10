/*
 * Runs a timed multiple-choice workbook quiz for the current lecture, built from that lecture's
 * "workbook" plist. resetTest picks up to WORKBOOK_TEST_NUMBER_OF_QUESTION distinct question
 * dictionaries at random and sets mTotalQuestions. Each makeQuestion call then turns the
 * dictionary at currentIndex into a question text, a type label and shuffled choices with the
 * right answer at a random slot, and advances currentIndex. mQuestionTime, mAnswerIndex,
 * mTotalQuestions and currentIndex come from SelectTestActivity, which receives each question
 * through setQuestion.
 */
package com.mirator.mes;

import android.os.Bundle;
import android.widget.TextView;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.mirator.mes.common.Util;
import com.mirator.mes.data.PlistFetcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

public class WorkbookActivity extends SelectTestActivity {
	private static final String TAG = "WorkbookActivity";
	
    private static final String kQuestionKey="question";
    private static final String kLocalizedQuestionKey = "localized_question";
    private static final String kQuestionKindKey="question_kind";
    private static final String kRightAnswerKey="right_answer";
    private static final String kWrongAnswersKey="wrong_answers";

	Random mRandInt;
    TextView mTypeLabel;
    ArrayList<Dict> mQuestionArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQuestionTime = Util.WORKBOOK_QUESTION_TIME;
        // The progress bar's range is set to the question time in use.
        mProgressView.setMax(mQuestionTime);
        mRandInt = new Random();
        mTypeLabel = (TextView)findViewById(R.id.question_type_text_field);
    }

    @Override
    protected void resetTest() {
        super.resetTest();

        mQuestionArray = null;
        Array allQuestions = PlistFetcher.plistArrayData(mCurrentLecture.resourcePlistFileName("workbook"), this);

        int totalQuestion = Util.WORKBOOK_TEST_NUMBER_OF_QUESTION;
        // The count is capped at the number of questions in the plist. For example, if the
        // constant is 10 and the plist holds 7 questions, all 7 are used.
        if (totalQuestion > allQuestions.size()) {
            totalQuestion = allQuestions.size();
        }

        // Picks totalQuestion distinct indexes out of all questions.
        ArrayList<Integer> selected = Util.randomIndexArray(totalQuestion, allQuestions.size());

        ArrayList<Dict> tempArray = new ArrayList<Dict>();
        Iterator<Integer> iter = selected.iterator();
        while (iter.hasNext()) {
            int index = iter.next().intValue();
            Dict dict = (Dict)allQuestions.get(index);
            tempArray.add(dict);
        }

        mQuestionArray = tempArray;
        // The total comes from the list actually built, so it follows the cap above.
        mTotalQuestions = mQuestionArray.size();
    }

    @Override
    protected void makeQuestion() {
        Dict currentQuestionDict = mQuestionArray.get(currentIndex);
        
        ArrayList<String> examples = new ArrayList<String>();
        Array tempExamples = (Array)currentQuestionDict.getConfigurationObject(kWrongAnswersKey);

        Iterator<PListObject> itr = tempExamples.iterator();
        while(itr.hasNext()){
            com.longevitysoft.android.xml.plist.domain.String value = (com.longevitysoft.android.xml.plist.domain.String)itr.next();
            examples.add(value.getValue());
        }
        Collections.shuffle(examples);

        // nextInt(size + 1) returns 0 through size, so the right answer can land before, between
        // or after the shuffled wrong answers. With 3 wrong answers, mAnswerIndex is 0 to 3 and
        // there are 4 choices.
        mAnswerIndex = mRandInt.nextInt(examples.size()+1);
        String rightAnswer = Util.getStringValueForKey(kRightAnswerKey, currentQuestionDict);
        examples.add(mAnswerIndex, rightAnswer);

        // question 표시한다.
        String question = Util.getStringValueForKey(kQuestionKey, currentQuestionDict);

        // The localized_question value is a key for Util.localizedString. It replaces the plain
        // question only when the lookup returns a non-empty string.
        String localizedQuestion = Util.getStringValueForKey(kLocalizedQuestionKey, currentQuestionDict);
        if (localizedQuestion != null) {
            String modifiedQuestion = Util.localizedString(localizedQuestion, this);
            if (modifiedQuestion != null && modifiedQuestion.compareTo("") != 0) {
                question = modifiedQuestion;
            }
        }
        
        Integer type = currentQuestionDict.getConfigurationInteger(kQuestionKindKey).getValue();
        String questionType = Util.getWorkbookTestType(type, this);
        mTypeLabel.setText(questionType);

        setQuestion(question, examples);

        // Incrementing after the build means the next call reads the next dictionary. resetTest
        // must have run first, so that mQuestionArray exists.
        currentIndex++;
    }
    
}
