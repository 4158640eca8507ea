/*
 * Menu of secondary screens: most buttons open their own activity, rate-us opens the app's store
 * page, and logout clears saved sign-in data before returning to sign-in. The layout is chosen by
 * the stored language, as in the other menus.
 */
package co.kr.draveno.cmon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import co.kr.draveno.cmon.util.ResourceManager;
import co.kr.draveno.cmon.util.ServerInfo;

public class MoreActivity extends ActionbarActivity implements
		View.OnClickListener
{
	ImageView btnSetting, btnPost, btnAboutus, btnFAQ, btnContactus, btnRateus,
			btnTerms, btnPrivacy, btnLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Language 0 loads the default layout and anything else the Lao one; both need every
		// button ID looked up below.
		if (ResourceManager.getLanguage(this) == 0)
		{
			setContentView(R.layout.activity_more);
		}
		else
		{
			setContentView(R.layout.activity_more_lao);
		}

		setTitle("More");

		btnPost = (ImageView) findViewById(R.id.btnPost);
		btnSetting = (ImageView) findViewById(R.id.btnSetting);
		btnAboutus = (ImageView) findViewById(R.id.btnAboutus);
		btnFAQ = (ImageView) findViewById(R.id.btnFAQ);
		btnContactus = (ImageView) findViewById(R.id.btnContactus);
		btnRateus = (ImageView) findViewById(R.id.btnRateus);
		btnTerms = (ImageView) findViewById(R.id.btnTerms);
		btnPrivacy = (ImageView) findViewById(R.id.btnPrivacy);
		
		btnLogout = (ImageView) findViewById(R.id.btnLogout);

		btnPost.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		btnAboutus.setOnClickListener(this);
		btnFAQ.setOnClickListener(this);
		btnContactus.setOnClickListener(this);
		btnRateus.setOnClickListener(this);
		btnTerms.setOnClickListener(this);
		btnPrivacy.setOnClickListener(this);

		btnLogout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnPost) {
			Intent i = new Intent(this, PostActivity.class);
			startActivity(i);
		} else if (v == btnFAQ) {
			Intent i = new Intent(this, FAQActivity.class);
			startActivity(i);
		} else if (v == btnAboutus) {
			Intent i = new Intent(this, AboutusActivity.class);
			startActivity(i);
		} else if (v == btnTerms) {
			Intent i = new Intent(this, TermsActivity.class);
			startActivity(i);
		} else if (v == btnPrivacy) {
			Intent i = new Intent(this, PrivacyActivity.class);
			startActivity(i);
		} else if (v == btnSetting) {
			Intent i = new Intent(this, SettingActivity.class);
			startActivity(i);
		} else if (v == btnContactus) {
			Intent i = new Intent(this, ContactusActivity.class);
			startActivity(i);
		} else if (v == btnRateus) {
			// Builds the store link from this app's own package name, so it follows the installed
			// application ID.
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + getPackageName()));
			startActivity(i);
		} else if (v == btnLogout)
		{
			// Overwrites the saved email and password with empty strings and clears the Facebook
			// flag in the "login" preferences; commit writes synchronously before the screen
			// changes.
			SharedPreferences prefrences = getSharedPreferences("login", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefrences.edit();
			edit.putString("email", "");
			edit.putString("pw", "");
			edit.putBoolean("facebook", false);
			edit.commit();
			
			// Empties the shared session ID so later server calls carry no session.
			ServerInfo.getInstance().setSessionID("");
			
			// This screen finishes before sign-in opens, so back from sign-in does not land here.
			finish();
			Intent i = new Intent(this, SigninActivity.class);
			startActivity(i);
		}
	}
}
