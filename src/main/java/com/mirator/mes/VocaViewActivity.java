package com.mirator.mes;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mirator.mes.common.LOG;
import com.mirator.mes.common.Settings;
import com.mirator.mes.common.Util;
import com.mirator.mes.data.DBOpenHelper;
import com.mirator.mes.data.Word;

import java.util.ArrayList;
import java.util.Date;

// 단어를 보여주는 화면을 표시하는 액티비티이다.
public class VocaViewActivity extends StudyActivity {

    private static final String TAG = "VocaViewActivity";

    private Context mContext;
    // 단어 목록
    private ArrayList<Word> mWordArray;

    // 단어장 종류
    private VOCA_VIEW_TYPE mVocaViewType;

    // 현재의 단어 정보
    private Word mCurrentWord;
    private VocaPageFragment mCurrentPage;

    // 상-하위 단어 이동을 위한 화살표
    private ImageView mLeftArrow;
    private ImageView mRightArrow;

    private ImageButton mAddButton;
    private ImageButton mHintButton;

    // 단어 학습 분량 표시를 위한 progress 표시
    private ProgressBar mProgressView;

    // 제스처를 이용한 단어 넘김을 위해 사용한다.
    private ViewPager mPager;
    private ScreenSlidePagerAdapter mPagerAdapter;

    public enum VOCA_VIEW_TYPE {
        VOCA_VIEW_TYPE_LESSON,       // 레슨 단어
        VOCA_VIEW_TYPE_MY_WORDBOOK,  // 추가한 단어
        VOCA_VIEW_TYPE_ALL_WORDS     // 전체 단어
    }

    private static final float WORD_STUDY_CLEAR_RATE = 0.9f;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_slide_free);
        mContext = this;
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(Util.localizedString("task_title_vocab", this));

        // 단어 정보를 저장하기 위한 어레이를 설정한다.
        mWordArray = new ArrayList<Word>();

        Intent intent = getIntent();
        // 단어장 종류를 설정한다. 지정되지 않으면 수업의 단어장이다.
        mVocaViewType = VOCA_VIEW_TYPE.values()[intent.getIntExtra("voca_view_type", VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_LESSON.ordinal())];

        mLeftArrow = (ImageView)findViewById(R.id.arrow_left);
        mRightArrow = (ImageView)findViewById(R.id.arrow_right);
        mAddButton = (ImageButton)findViewById(R.id.add_button);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled at once so a double tap cannot write the same change
                // twice; changeData re-enables it from the word's state.
                mAddButton.setEnabled(false);
                if (mVocaViewType == VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_MY_WORDBOOK) {
                    // 내 단어장 추가 단어의 경우 삭제 가능하도록 구현한다.
                    mCurrentWord.addedToWordbook = false;
                    mCurrentWord.addedDate = null;
                } else {
                    mCurrentWord.addedToWordbook = true;
                    mCurrentWord.addedDate = new Date();
                }
                // DB 업데이트 한다.
                DBOpenHelper dbHelper = new DBOpenHelper(mContext);
                dbHelper.updateWord(mCurrentWord);
                dbHelper.close();

                // In the wordbook view a removed word leaves the list, so the pager and index must
                // shrink with it; the other views keep the word and only grey out the button.
                if (mVocaViewType == VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_MY_WORDBOOK) {
                    // 리스트에서 제거한다.
                    mWordArray.remove(mCurrentWord);
                    // 여기서 현재 뷰어에서 제거를 한다.
                    mPagerAdapter.notifyDataSetChanged();

                    // Cleared before changeData so no later code acts on the word that was just
                    // removed.
                    mCurrentWord = null;

                    // When the last page is removed the index steps back one, e.g. removing index
                    // 4 of 5 leaves 4 words and index 3; removing the only word gives -1 and
                    // closes the screen.
                    if (currentIndex >= mWordArray.size()) {
                        currentIndex--;
                        if (currentIndex < 0) {
                            finish();
                        }
                    }
                    // This still runs after finish() is requested; with an empty list changeData
                    // only sets mCurrentWord to null, so the -1 index is never used to read the
                    // list.
                    changeData();
                }
            }
        });
        if (mVocaViewType == VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_MY_WORDBOOK) {
            mAddButton.setImageResource(R.drawable.remove_button_selector);
        }
        mHintButton = (ImageButton)findViewById(R.id.hint_button);
        mHintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHintButton.setEnabled(false);
                // The primary page is set by the adapter and can still be null before the first
                // page is attached.
                if (mCurrentPage != null) {
                    mCurrentPage.hintButtonTouchedAction();
                }
            }
        });
        // The hint is only offered when the user's language is not English.
        if (Settings.getUserLanguage(this) == Settings.LANGUAGE_OPTION.LANGUAGE_ENGLISH) {
            // 외국어 설정이 영어일 경우에는 hintButton 을 표시하지 않는다.
            mHintButton.setVisibility(View.INVISIBLE);
        } else {
            // 외국어 설정이 영어가 아닐 경우에만 표시한다.
            mHintButton.setVisibility(View.VISIBLE);
        }

        //
        // 화면 넘김을 위해 사용한다.
        //
        mPager = (ViewPager)findViewById(R.id.pager);
        // Gap between pages in pixels while swiping.
        mPager.setPageMargin(2);
        FragmentManager fm = getFragmentManager();
        mPagerAdapter = new ScreenSlidePagerAdapter(fm);
        mPager.setAdapter(mPagerAdapter);
        // 페이지가 선택되었을때의 액션을 등록한다.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                LOG.d(TAG, "onPageSelected : " + position);
                // 입력 중일경우 키패드를 내린다~
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    // Hides the keyboard so it does not stay over the next word after a swipe.
                    inputManager.hideSoftInputFromWindow(mPager.getWindowToken(), 0);
                }
                // The pager position is the source of currentIndex; every page change refreshes
                // the word, progress and arrows.
                currentIndex = position;
                changeData();
            }
        });

        mProgressView = (ProgressBar)findViewById(R.id.word_progress_bar);

        // Lesson words come from the current lecture; the other views receive their list and start
        // index from the intent.
        if (mVocaViewType == VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_LESSON) {
            if (mCurrentLecture != null) {
                // 전체 단어를 보여주도록 한다.
                mWordArray.addAll(mCurrentLecture.getLectureWords());
            }
        } else {
            ArrayList<Word> vocaData = intent.getParcelableArrayListExtra("voca_list");
            if (vocaData != null) {
                mWordArray.clear(); // 적용되어 있을 수 있으므로 clear 를 먼저 한다.
                mWordArray.addAll(vocaData);
            }
            currentIndex = intent.getIntExtra("voca_index", 0);
            // Setting the item here, before the adapter is notified of the new list, relies on the
            // pager applying it once the count is known.
            mPager.setCurrentItem(currentIndex);
        }
        // setMax is skipped for an empty list, leaving the bar at its default maximum.
        if (mWordArray.size() > 0) {
            mProgressView.setMax(mWordArray.size());
        }

        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        changeData();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Refreshes everything tied to currentIndex; callers must keep currentIndex inside the list
     * whenever it is not empty.
     */
    private void changeData() {
        LOG.d(TAG, "changeData : " + currentIndex);
        // 학습 완료 여부를 확인한다.
        studyClearCheck();

        if (mWordArray.size() > 0) {
            mCurrentWord = mWordArray.get(currentIndex);
            // Progress is one-based so the first word already shows a filled step, e.g. word 1 of
            // 10 shows 1/10.
            mProgressView.setProgress((currentIndex + 1));  // 왼쪽부터 progress 가 채워지는 느낌을 위해 +1 을 한다.

            // In the wordbook view the button removes, so it is active only for added words;
            // elsewhere it adds, so it is active only for words not yet added.
            if (mVocaViewType == VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_MY_WORDBOOK) {
                mAddButton.setEnabled(mCurrentWord.addedToWordbook);
            } else {
                mAddButton.setEnabled(!mCurrentWord.addedToWordbook);
            }

            // A single word is both first and last, so it is checked here before the last-item
            // branch would show the left arrow.
            if (currentIndex == 0) {
                // 첫번째 아이템이므로 arrow 는 오른쪽만 보여주어야 한다.
                // 그러나, 아이템이 한개 였을 경우에는 두개 모두 표시하지 않고 있는다.
                if (mWordArray.size() == 1) {
                    // 좌 우측 arrow 모두 보여주지 않음
                    showArrows(View.INVISIBLE, View.INVISIBLE);
                } else {
                    // 우측 arrow 만 보여줌
                    showArrows(View.INVISIBLE, View.VISIBLE);
                }
            } else if (currentIndex == mWordArray.size() - 1) {
                // 마지막 아이템이므로 arrow 는 왼쪽만 보여주어야 한다.
                showArrows(View.VISIBLE, View.INVISIBLE);
            } else {
                // 두개의 arrow 모두 보여주어야 한다.
                showArrows(View.VISIBLE, View.VISIBLE);
            }
        } else {
            mCurrentWord = null;
        }
    }

    @Override
    protected boolean isCleared() {
        // Cleared once the learner reaches 90% of the list, e.g. with 10 words, reaching word 9
        // gives 9/10 = 0.9. An empty list divides by zero, giving infinity or NaN in float rather
        // than an exception.
        float studyRate = ((float)(currentIndex + 1)) / mWordArray.size();
        return studyRate >= WORD_STUDY_CLEAR_RATE;
    }

    private void showArrows(int leftArrowVisibility, int rightArrowVisibility) {
        mLeftArrow.setVisibility(leftArrowVisibility);
        mRightArrow.setVisibility(rightArrowVisibility);
    }

    //
    // View Pager 이용을 위해 사용한다.
    //
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for an empty list; getCount is then 0, so the pager should not ask for
            // a page.
            VocaPageFragment page = null;
            if (mWordArray.size() > 0) {
                Word word = mWordArray.get(position);
                page = VocaPageFragment.create(word, position, mContext);
            }
            return page;
        }

        @Override
        public int getCount() {
            return mWordArray.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Tracks the visible page so the hint button acts on it and reflects whether its hint
            // is already shown.
            mCurrentPage = ((VocaPageFragment)object);
            if (mCurrentPage != null) {
                mHintButton.setEnabled(!mCurrentPage.hintShown());
            }
        }

        // view pager 에 설정되어 있던 데이터들이 변경되었을때, view pager 가 새로고침 될 수 있도록 한다.
        @Override
        public int getItemPosition(Object object) {
            // Always reports POSITION_NONE so every page is rebuilt after notifyDataSetChanged;
            // without it a removed word would keep showing.
            return POSITION_NONE;
        }
    }
}
