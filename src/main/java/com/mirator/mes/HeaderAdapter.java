/*
 * Shows each string item as a list_header row, which the cast on the inflated row requires to be a
 * TextView. A recycled row is reused only when its tag is null, and every row returned here has
 * its tag cleared, so rows made by this adapter can be recycled again.
 */
package com.mirator.mes;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class HeaderAdapter extends ArrayAdapter<String> {
	
	Activity context;
	
	public HeaderAdapter(Activity context) {
		super(context, R.layout.list_header);	
		this.context = context;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        View row;
        
        // A tagged convertView came from some other row type, so a fresh header row is inflated
        // instead of overwriting it.
        if(convertView != null && null == convertView.getTag()) {
            row = convertView;
        } else {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(R.layout.list_header, null);
 
        }
        
        String title = getItem(position);
        TextView text = (TextView)row;
        text.setText(title);
        row.setTag(null);
 
        return row;
    }
}
