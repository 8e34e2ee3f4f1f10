/*
 * Company information screen with two buttons. One shows the homepage address and opens it with a
 * view intent. The other shows the support mail address and starts a send intent with that address
 * filled in. The activity is the click listener for both buttons and branches on the clicked
 * view's ID.
 */
package com.mirator.mes;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mirator.mes.common.Util;

public class CompanyActivity extends MESActivity implements View.OnClickListener {

	/**
	 * Used both as the button label and as the URI that is opened.
	 */
	static final String kHomepageAddress = "http://www.sample-company.example";
	static final String kMailAddress = "support@sample-company.example";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.company_view);
    	
    	ActionBar actionBar = getActionBar();
    	// The title comes from a localized string looked up by key.
    	actionBar.setTitle(Util.localizedString("company_navi_title", this));
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	
    	Button homePageButton = (Button)findViewById(R.id.home_page_button);
    	homePageButton.setText(kHomepageAddress);
    	homePageButton.setOnClickListener(this);
    	
    	Button eMailButton = (Button)findViewById(R.id.e_mail_button);
    	eMailButton.setText("e-mail : " + kMailAddress);
    	eMailButton.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.home_page_button) {
			openHomePage();
		} else if (v.getId() == R.id.e_mail_button) {
			openMailLink();
		}
	}
	
	public void openHomePage() {
		Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( kHomepageAddress ) );
		startActivity(browse);
	}
	
	public void openMailLink() {
		Intent mail = new Intent( Intent.ACTION_SEND);
		String[] aEmailList = {kMailAddress};
		// EXTRA_EMAIL takes an array of addresses, here with one element. The text/plain type lets
		// any app that sends plain text pick up the intent.
		mail.putExtra(Intent.EXTRA_EMAIL, aEmailList);
		mail.setType("text/plain");
		startActivity(mail);
	}
}
