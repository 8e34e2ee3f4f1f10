/*
 * One page of a word collection, shown as a card that flips between a front and a back side.
 * create puts the page number and word into the arguments, and onCreate reads them back.
 * onCreateView inflates a container with a per-page id, builds both card fragments around the same
 * word and places the front card. A click on the page hides the keyboard and swaps the other card
 * into the container with a flip animation. The front card saves memo edits to the database
 * through DBOpenHelper.
 */
package com.mirator.mes;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mirator.mes.common.LOG;
import com.mirator.mes.data.DBOpenHelper;
import com.mirator.mes.data.Word;

// Instances of this class are fragments representing a single
// object in our collection.
public class VocaPageFragment extends Fragment implements
		FragmentManager.OnBackStackChangedListener, View.OnClickListener {
	private static final String TAG = "VocaPageFragment";
	public static final String ARG_PAGE = "page";
	public static final String ARG_WORD = "wordObject";
	/**
	 * Each page's card container gets the id page number plus this base, so page 3 uses 1003; card
	 * transactions target that id, and distinct ids keep pages apart when cards share the
	 * activity's manager.
	 */
	public static final int BASE_ID = 1000;
	private Handler mHandler = new Handler();
	private Word mWord;
	/**
	 * True after the back card was placed last; flipCard reads it to pick the next card and then
	 * inverts it.
	 */
	private boolean mShowingBack = false;
	private ViewGroup mRootView;
	private CardFrontFragment mFrontFragment;
	private CardBackFragment mBackFragment;
	private int mPageNumber;

	/**
	 * Page number and word travel in the arguments so a page that the system recreates still has
	 * them; onCreate reads them back.
	 */
	public static VocaPageFragment create(Word word, int pageNumber,
			Context context) {
		VocaPageFragment fragment = new VocaPageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		args.putParcelable(ARG_WORD, word);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the arguments set by create; a page built any other way has none to read.
		mPageNumber = getArguments().getInt(ARG_PAGE);
		mWord = getArguments().getParcelable(ARG_WORD);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LOG.d(TAG, "onCreateView : " + mPageNumber);
		int newId = mPageNumber + BASE_ID;
		mRootView = (ViewGroup) inflater.inflate(
				R.layout.activity_card_flip, container, false);
		mRootView.setId(newId);

		// Fresh card fragments are built on every view creation, each holding the page's word both
		// in a field and in its arguments.
		mFrontFragment = new CardFrontFragment();
		mFrontFragment.setFirstWord(mWord);
		mBackFragment = new CardBackFragment();
		mBackFragment.setFirstWord(mWord);
		// Add the first card, in place of any card restored with this page
		getCardManager().beginTransaction()
				.replace(mRootView.getId(), mFrontFragment).commit();
				
		// The whole page is the click target, so a tap anywhere outside child views that consume
		// clicks flips the card.
		mRootView.setOnClickListener(this);
		return mRootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LOG.d(TAG, "onResume");
	}

	/**
	 * Does nothing until onCreateView has created the front card; showHint reads label heights, so
	 * it needs a laid-out front view.
	 */
	public void hintButtonTouchedAction() {
		if (mFrontFragment != null)
			mFrontFragment.showHint();
	}

	/**
	 * The cards are this page's child fragments, so they go with the page; child fragments exist
	 * from API 17, and older systems keep the cards in the activity's manager.
	 */
	private FragmentManager getCardManager() {
		if (Build.VERSION.SDK_INT >= 17)
			return getChildFragmentManager();
		return getFragmentManager();
	}

	public int getPageNumber() {
		return mPageNumber;
	}

	/**
	 * Replaces whichever card is in the container with the other one and pushes each flip onto the
	 * back stack, so popping a transaction restores the previous side.
	 */
	private void flipCard() {
		Fragment newFragment;
		if (mShowingBack)
			newFragment = mFrontFragment;
		else
			newFragment = mBackFragment;
		// The flag is flipped before the transaction, so it already describes the side being
		// shown.
		mShowingBack = !mShowingBack;

		// Flip to the other side.
		getCardManager().beginTransaction().setCustomAnimations(
				R.anim.card_flip_left_in, R.anim.card_flip_left_out)
				.replace(mRootView.getId(), newFragment).addToBackStack(null).commit();

		mHandler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public void onBackStackChanged() {
	}

	@Override
	public void onClick(View v) {
		// The front card's memo field may hold focus, so the keyboard is hidden before the card it
		// belongs to is swapped out.
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null)
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

		flipCard();
	}
	
	/**
	 * Reports false while no front card exists.
	 */
	public boolean hintShown() {
		return mFrontFragment != null ? mFrontFragment.hintShown : false;
	}
	
	/**
	 * Both card fields are created in onCreateView, so this must be called after that.
	 */
	public void setWord(Word word) {
		mWord = word;
		mFrontFragment.setWord(mWord);
		mBackFragment.setWord(mWord);
	}

	/**
	 * A card keeps its word in its arguments too, so a card that the system restores after the
	 * activity is recreated still has its word.
	 */
	static Bundle wordArguments(Word word) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_WORD, word);
		return args;
	}

	/**
	 * Front side: the localized word, or the hint if there is none, plus a sub label and a memo
	 * editor whose edits are saved as they are typed.
	 */
	public static class CardFrontFragment extends Fragment {
		private View mBaseView;
		private TextView mMainLabel;
		private TextView mSubLabel;
		private EditText mMemoTextView;
		private Word word_;
		/**
		 * Read by the page; once true, onResume reapplies the raised and lowered label positions.
		 */
		public boolean hintShown;
		/**
		 * Offsets are kept so onResume can reapply them as view translations when the view is
		 * rebuilt.
		 */
		private float mMainTranslateY;
		private float mSubTranslateY;

		/**
		 * Must run before the card is added, since a fragment's arguments can't be set once it is
		 * active.
		 */
		public void setFirstWord(Word word) {
			word_ = word;
			setArguments(wordArguments(word));
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			word_ = getArguments().getParcelable(ARG_WORD);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			ViewGroup view = (ViewGroup) inflater.inflate(
					R.layout.hint_view, container, false);
			mMainLabel = (TextView) view.findViewById(R.id.main_label);
			mSubLabel = (TextView) view.findViewById(R.id.sub_label);
			mBaseView = view.findViewById(R.id.hint_base_view);
			mMemoTextView = (EditText) view.findViewById(R.id.memo_edit_text);
			// Returning false leaves the touch to the EditText, which then takes focus and handles
			// it normally.
			mMemoTextView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mMemoTextView.setFocusableInTouchMode(true);
					return false;
				}
			});
			// setText in updateWord also fires this watcher, so each resume writes a non-empty
			// memo back to the database as well.
			mMemoTextView.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					saveMemo();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});
			return view;
		}

		/**
		 * With localized text, the main label shows it and the sub label shows the hint; without
		 * it, the main label shows the hint and the sub label is left as it was.
		 */
		private void updateWord() {
			if (word_.getLocalizedWord(getActivity()) != null) {
				mMainLabel.setText(word_.getLocalizedWord(getActivity()));
				mSubLabel.setText(word_.getWordHint());
			} else
				mMainLabel.setText(word_.getWordHint());

			mMemoTextView.setText(word_.memo);
		}

		public void showHint() {
			LOG.d(TAG, "showHint");
			hintShown = true;

			// For a 100 px main label the offset is -(50 + 30) = -80, moving it up 80 px; a 40 px
			// sub label gets +(20 + 30) = 50, moving it down.
			mMainTranslateY = -(float) (mMainLabel.getHeight() * 0.5 + 30);
			mSubTranslateY = (float) (mSubLabel.getHeight() * 0.5 + 30);
			// The sub label is moved as a property before it fades in; the main label moves only
			// through the animation, whose fill-after changes drawing, not its layout position.
			mSubLabel.setTranslationY(mSubTranslateY);

			Animation subFadeIn = AnimationUtils.loadAnimation(getActivity(),
					R.anim.fade_in);
			subFadeIn.setFillAfter(true);
			mSubLabel.startAnimation(subFadeIn);
			Animation translateAnim = new TranslateAnimation(0, 0, 0,
					mMainTranslateY);
			translateAnim.setDuration(500);
			translateAnim.setFillAfter(true);
			mMainLabel.startAnimation(translateAnim);
		}

		/**
		 * The text is trimmed, and an empty result is never written, so clearing the field leaves
		 * the stored memo unchanged; each save opens and closes its own helper.
		 */
		private void saveMemo() {
			LOG.d(TAG, "save memo");
			String newMemo = mMemoTextView.getText().toString().trim();
			if (TextUtils.isEmpty(newMemo) == false) {
				word_.memo = newMemo;
				DBOpenHelper dbOpenHelper = new DBOpenHelper(getActivity());
				dbOpenHelper.updateWord(word_);
				dbOpenHelper.close();
			}
		}

		/**
		 * Text is filled here rather than in onCreateView, and any shown hint is restored with
		 * real translations because the earlier animation does not outlive the view.
		 */
		@Override
		public void onResume() {
			super.onResume();
			LOG.d(TAG, "onResume");
			updateWord();
			if (hintShown) {
				mSubLabel.setVisibility(View.VISIBLE);
				mSubLabel.setTranslationY(mSubTranslateY);
				mMainLabel.setTranslationY(mMainTranslateY);
			}
		}

		public void setWord(Word word) {
			word_ = word;
			updateWord();
		}
	}

	/**
	 * Back side: the word's kind, the word itself and two example sentences.
	 */
	public static class CardBackFragment extends Fragment {
		private Word word_;
		private ViewGroup mView;

		public void setFirstWord(Word word) {
			word_ = word;
			setArguments(wordArguments(word));
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			word_ = getArguments().getParcelable(ARG_WORD);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mView = (ViewGroup) inflater.inflate(R.layout.sentence_view,
					container, false);
			// updateWord skips the views while mView is null, so a setWord before this point only
			// stores the word, and this call fills them in.
			updateWord();
			return mView;
		}

		private void updateWord() {
			if (mView != null) {
				TextView kindLabel = (TextView) mView
						.findViewById(R.id.kind_label);
				kindLabel.setText(word_.getWordKindString());
				TextView wordLabel = (TextView) mView
						.findViewById(R.id.word_label);
				wordLabel.setText(word_.word);
				// Fill example sentence
				TextView sentence1 = (TextView) mView
						.findViewById(R.id.sentence_1);
				sentence1.setText(word_.sentence1);

				TextView sentence2 = (TextView) mView
						.findViewById(R.id.sentence_2);
				sentence2.setText(word_.sentence2);
			}
		}

		public void setWord(Word word) {
			word_ = word;
			updateWord();
		}
	}
}
