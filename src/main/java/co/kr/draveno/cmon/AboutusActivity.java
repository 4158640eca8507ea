/*
 * Shows the about-us screen inside the shared action-bar frame, and picks the title and body text
 * by the language setting.
 */
package co.kr.draveno.cmon;

import android.os.Bundle;
import android.widget.TextView;

import co.kr.draveno.cmon.util.ResourceManager;

public class AboutusActivity extends ActionbarActivity {
	TextView txtAboutUs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);

		txtAboutUs = (TextView) findViewById(R.id.txtAboutUs);
		
		// Language code 0 selects the default strings, and any other code selects the _lao
		// variants.
		if(ResourceManager.getLanguage(this) == 0)
		{
			setTitle(getString(R.string.title_about_us));
			txtAboutUs.setText(R.string.about_us);
		}
		else
		{
			setTitle(getString(R.string.title_about_us_lao));
			txtAboutUs.setText(R.string.about_us_lao);
		}
	}
}
