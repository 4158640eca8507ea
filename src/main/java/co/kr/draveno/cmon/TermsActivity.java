/*
 * Shows the terms screen, choosing the title and terms text from one of two string resource pairs
 * depending on whether ResourceManager's language setting is 0.
 */
package co.kr.draveno.cmon;

import android.os.Bundle;
import android.widget.TextView;

import co.kr.draveno.cmon.util.ResourceManager;

public class TermsActivity extends ActionbarActivity
{
	TextView txtTerms;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
		txtTerms = (TextView) findViewById(R.id.txtTerms);
		if(ResourceManager.getLanguage(this) == 0)
		{
			setTitle(getString(R.string.title_terms));

			txtTerms.setText(R.string.terms);;
		}else
		{
			setTitle(getString(R.string.title_terms_lao));
			txtTerms.setText(R.string.terms_lao);
		}
		
	}

	
}
