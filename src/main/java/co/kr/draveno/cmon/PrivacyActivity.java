/*
 * Shows the privacy text, choosing the default or the Lao title and string according to the stored
 * language setting.
 */
package co.kr.draveno.cmon;

import android.os.Bundle;
import android.widget.TextView;

import co.kr.draveno.cmon.util.ResourceManager;

public class PrivacyActivity extends ActionbarActivity 
{
	TextView txtPrivacy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);
		txtPrivacy = (TextView)findViewById(R.id.txtPrivacy);
		
		// Any language value other than 0 uses the _lao resources, as the posting screen does.
		if(ResourceManager.getLanguage(this)==0)
		{
			setTitle(getString(R.string.title_privacy));
			txtPrivacy.setText(R.string.privacy);
		}
		else
		{
			setTitle(getString(R.string.title_privacy_lao));
			txtPrivacy.setText(R.string.privacy_lao);
		}
	}
}
