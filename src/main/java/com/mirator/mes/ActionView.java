/*
 * Builds a banner view holding a main label, an optional sub label, and one of two intro images
 * picked at random, with the middle strip tinted in the app's main color. Callers create the view
 * and then call setMainLabelText to fill in the labels.
 */
package com.mirator.mes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirator.mes.common.MESUtil;

import java.util.Random;

public class ActionView extends LinearLayout {
	
	private static final String TAG = "ActionView";
	
	private Context mContext;
	private TextView mMainLabel;
	private TextView mSubLabel;
	
	public ActionView(Context context) {
		super(context);
		
		mContext = context;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.action_view, this);
		
		mMainLabel = (TextView)findViewById(R.id.action_main_label);
		mSubLabel = (TextView)findViewById(R.id.action_sub_label);
		
		// set image view
		ImageView imageView = (ImageView)findViewById(R.id.action_image_view);
		
		Random randInt = new Random();
		// nextInt(introImages.length) yields 0 or 1, so each new view shows one of the two
		// drawables. getIdentifier then resolves that drawable name to a resource ID at runtime.
		int rand = randInt.nextInt(introImages.length);
		String imgFile = introImages[rand];
		int imageID = getResources().getIdentifier(imgFile,"drawable",mContext.getPackageName()); 
		imageView.setImageResource(imageID);
		
		FrameLayout middleView = (FrameLayout)findViewById(R.id.action_middle_view);
		middleView.setBackgroundColor(MESUtil.getMainColor(mContext));
	}
	
	private static final String[] introImages = {"intro_img_01", "intro_img_02"};
	
	public void setMainLabelText(String mainText, String subText) {
		mMainLabel.setText(mainText);
		// A null or empty sub text hides the sub label. INVISIBLE keeps the label's space in the
		// layout, so the main label does not shift.
		if (subText == null || subText.compareTo("") == 0) {
			mSubLabel.setVisibility(View.INVISIBLE);
		} else {
			mSubLabel.setText(subText);
		}
	}
}
