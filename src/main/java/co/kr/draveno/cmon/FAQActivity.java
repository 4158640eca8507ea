/*
 * Shows fixed FAQ text and a title, taking one pair of string resources when the language setting
 * is 0 and the alternative pair otherwise.
 */
package co.kr.draveno.cmon;

import android.os.Bundle;
import android.widget.TextView;

import co.kr.draveno.cmon.util.ResourceManager;

public class FAQActivity extends ActionbarActivity {
	
	TextView txtFaq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		txtFaq = (TextView) findViewById(R.id.txtFaq);
		if (ResourceManager.getLanguage(this) == 0) {
			setTitle(getString(R.string.title_faq));
			txtFaq.setText(R.string.faq);
		} else {
			setTitle(getString(R.string.title_faq_lao));
			txtFaq.setText(R.string.faq_lao);
		}

	}

}
