/*
 * RemoteViews for a custom notification layout. The constructor sets the launcher icon, a light
 * title color, vertical centering, and text sizes of 14 and 12. setTitle and setMessage fill the
 * two text views.
 */
package com.mirator.mes;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RemoteViews;

import com.mirator.mes.common.MESUtil;

public class CustomNotiView extends RemoteViews {

	public CustomNotiView(String packageName, Context context) {
		super(packageName, R.layout.custom_noti_view);
		
		initView(context);
	}
	
	private void initView(Context context) {		
		setImageViewResource(R.id.image_view, MESUtil.getResourceId("ic_launcher", "drawable", context));
		setTextColor(R.id.title_view, Color.parseColor("#EBEBEB"));
		// setInt and setFloat call the named setter on the target view, so the method name must
		// match a method that view really has.
		setInt(R.id.layout_view, "setGravity", Gravity.CENTER_VERTICAL);
		setFloat(R.id.title_view, "setTextSize", 14);
		setFloat(R.id.message_view, "setTextSize", 12);
	}
	
	public void setMessage(String message) {
		setTextViewText(R.id.message_view, message);
	}
	
	public void setTitle(String title) {
		setTextViewText(R.id.title_view, title);
	}
}
