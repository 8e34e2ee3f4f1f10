/*
 * Lists words from the database in one of two modes, chosen by the string stored under
 * WORD_BOOK_TYPE in the fragment arguments: words the user added to the wordbook, or every
 * lecture's words grouped into "Lesson N" sections. onCreate reads the mode, onCreateView builds
 * the list and the optional ad banner, and onResume reloads the data through DBOpenHelper on every
 * resume. Tapping a row flattens the shown words into one list, finds the tapped word's position
 * in it, and opens VocaViewActivity with the view type, that index and the list as extras.
 */
package com.mirator.mes;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.mirator.mes.common.MESUtil;
import com.mirator.mes.data.DBOpenHelper;
import com.mirator.mes.data.Lecture;
import com.mirator.mes.data.Word;

import java.util.ArrayList;

public class WordbookFragment extends Fragment {
    private static final String TAG = "WordbookFragment";
    public static final String TAG_MY_WORDS = "my_words";
    public static final String TAG_ALL_WORDS = "all_words";

    private Context mContext;

    private ListView mListView;
    private ViewGroup mRootView;
    
    private WordsAdapter mWordListAdapter;
    private SectionListAdapter mSectionListAdapter;

    public static final String WORD_BOOK_TYPE = "word_book_type";
    private String mWordbookKind;
    
    AdView mAdView = null;

    FrameLayout mAdBase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        Bundle args = getArguments();
        // The arguments must hold WORD_BOOK_TYPE. A value matching neither TAG_MY_WORDS nor
        // TAG_ALL_WORDS leaves the list without an adapter, and inflateDBData then shows the
        // no-word view.
        mWordbookKind = args.getString(WORD_BOOK_TYPE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner pause, resume and destroy only run when the banner exists and is visible, so paid
        // layouts without a banner skip them.
        if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
            mAdView.resume();
        }
        // Reloading on each resume lets the list pick up changes made in VocaViewActivity, such as
        // words removed from the wordbook. onCreateView has run by then, so mListView and
        // mRootView are set.
        inflateDBData();
    }

    @Override
    public void onPause() {
        if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
            mAdView.destroy();
            mAdView = null;
        }
        super.onDestroy();
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = (ViewGroup)inflater.inflate(R.layout.wordbook_fragment_free, container, false);
        Context context = getActivity();

        mAdBase = (FrameLayout)mRootView.findViewById(R.id.adView);
        // Only the free layout has the adView container, and the banner is added only when the app
        // category is "MES_APP_FREE".
        if (mRootView.findViewById(R.id.adView) != null) {     // free version
            // admob banner viewing 처리
            if (MESUtil.getAppCategory(context).equals("MES_APP_FREE")) {
            	mAdView =  MESUtil.loadAdmobAd(context, null);
            	mAdBase.addView(mAdView);
            }
        }
        
        mListView = (ListView)mRootView.findViewById(android.R.id.list);
        mListView.setFastScrollEnabled(true);

        if (mWordbookKind.compareTo(TAG_MY_WORDS) == 0) {
            // 내 단어장의 adapter 는 inflateDBData 에서 만든다.
            mWordListAdapter = null;
        } else if (mWordbookKind.compareTo(TAG_ALL_WORDS) == 0) {
            mSectionListAdapter = new SectionListAdapter((Activity)mContext);
            mListView.setAdapter(mSectionListAdapter);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VocaViewActivity.VOCA_VIEW_TYPE vocaType = null;
                ArrayList<Word> wordList = new ArrayList<Word>();
                Word pickedWord = null;
                if (mWordbookKind.compareTo(TAG_MY_WORDS) == 0) {
                    pickedWord = (Word)mWordListAdapter.getItem(position);
                    vocaType = VocaViewActivity.VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_MY_WORDBOOK;
                    wordList = mWordListAdapter.getWordList();
                } else if (mWordbookKind.compareTo(TAG_ALL_WORDS) == 0) {
                    pickedWord = (Word)mSectionListAdapter.getItem(position);
                    vocaType = VocaViewActivity.VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_ALL_WORDS;
                    // Section word lists are joined in section order, so the index computed below
                    // counts across all lessons in the same order they are listed.
                    ArrayList<Adapter> adapters = mSectionListAdapter.getAllSectionAdapter();
                    for (Adapter adapter : adapters) {
                        WordsAdapter wordsAdapter = (WordsAdapter)adapter;
                        wordList.addAll(wordsAdapter.getWordList());
                    }
                }

                // Linear search using Word.equals. For the list [a, b, c] with b tapped, the loop
                // breaks at index 1. If no word matches, index ends equal to the list size.
                int index = 0;
                for (Word word : wordList) {
                    if (word.equals(pickedWord)) {
                        break;
                    }
                    index++;
                }
                Intent i = new Intent(mContext, VocaViewActivity.class);
                i.putExtra("voca_view_type", vocaType.ordinal());
                i.putExtra("voca_index", index);
                // The whole list is passed, and VocaViewActivity opens the pager at voca_index.
                i.putParcelableArrayListExtra("voca_list", wordList);
                startActivity(i);
            }
            
        });
        
        return mRootView;
    }

    private void inflateDBData() {
        boolean noData = true;
        DBOpenHelper dbHelper = new DBOpenHelper(getActivity());
        if (mWordbookKind.compareTo(TAG_MY_WORDS) == 0) {
            ArrayList<Word> wordList = dbHelper.getWordbookAddedWords();
            // A null result keeps the previous adapter and leaves noData true. An empty list still
            // gets a fresh adapter but also leaves noData true, so the no-word view is shown.
            if (wordList != null) {
                mWordListAdapter = new WordsAdapter(getActivity(), wordList);
                mListView.setAdapter(mWordListAdapter);
                // 자료가 있으면 false 로 설정한다.
                if (wordList.size() > 0) {
                    noData = false;
                }
            }
        } else if (mWordbookKind.compareTo(TAG_ALL_WORDS) == 0) {
            ArrayList<Lecture> lectures = dbHelper.getLectureList();
            if (lectures != null) {
                for (int i = 0; i < lectures.size(); i++) {
                    Lecture curLecture = lectures.get(i);
                    ArrayList<Word> wordList = dbHelper.getLectureWords(curLecture);
                    // Lectures with no words get no section, so the lesson numbers in the list can
                    // skip values.
                    if (wordList != null && wordList.size() > 0) {
                        String sectionTitle = "Lesson " + curLecture.lectureNumber;
                        WordsAdapter adapter = new WordsAdapter(getActivity(), wordList);
                        mSectionListAdapter.addSection(sectionTitle, adapter);
                        // 한개라도 섹션이 만들어졌으면, false 로 설정한다.
                        noData = false;
                    }
                }
            }
        }
        
        showNoWordView(noData);
        dbHelper.close();
    }

    private void showNoWordView(boolean isNoWord) {
        RelativeLayout noWordView = (RelativeLayout)mRootView.findViewById(R.id.no_word_view);
        if (isNoWord) {
            noWordView.setVisibility(View.VISIBLE);
        } else {
            noWordView.setVisibility(View.INVISIBLE);
        }
    }
    
    class WordsAdapter extends ArrayAdapter<Word> {
        ArrayList<Word> mWordList;
        public WordsAdapter(Activity context, ArrayList<Word> wordsList) {
            super(context, R.layout.word_cell, wordsList);
            this.context = context;
            this.mWordList = wordsList;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            // Rows built here are always tagged with their Word below, so an untagged convertView
            // is not one of ours and is inflated fresh instead.
            if (convertView == null || convertView.getTag() == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                rowView = inflater.inflate(R.layout.word_cell, null);
            } else {
                rowView = convertView;
            }

            Word wordInfo = mWordList.get(position);

            // word_cell 자체가 TextView 이다.
            TextView wordView = (TextView) rowView;
            wordView.setText(wordInfo.word);

            rowView.setTag(wordInfo);
            return rowView;
        }
        public ArrayList<Word> getWordList() {
            return mWordList;
        }
        
        Activity context;
    }

    
}
