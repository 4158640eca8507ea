/*
 * Shows a fixed contact text and title, taking one pair of string resources when the language
 * setting is 0 and the alternative pair for any other value.
 */
package co.kr.draveno.cmon;

import android.os.Bundle;
import android.widget.TextView;

import co.kr.draveno.cmon.util.ResourceManager;

public class ContactusActivity extends ActionbarActivity {

	TextView txtContactUs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactus);
		txtContactUs = (TextView) findViewById(R.id.txtContactUs);
		if (ResourceManager.getLanguage(this) == 0) {
			setTitle(getString(R.string.title_contact_us));
			txtContactUs.setText(R.string.contact_us);
		} else {
			setTitle(getString(R.string.title_contact_us_lao));
			txtContactUs.setText(R.string.contact_us_lao);
		}

	}

}
