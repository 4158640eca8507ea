/*
 * Lists the languages from R.array.language. Tapping one stores its position through
 * ResourceManager and restarts the app at MainActivity in a fresh task.
 */
package co.kr.draveno.cmon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import co.kr.draveno.cmon.util.ResourceManager;

/**
 * Language picker: the tapped position is stored as the language (0 default, 1 Lao) and the app
 * starts again from MainActivity, so every screen picks its layout in that language.
 */
public class SettingActivity extends ActionbarActivity implements
		AdapterView.OnItemClickListener {

	ListView listItem;
	ArrayAdapter<CharSequence> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_list);

		listItem = (ListView) findViewById(R.id.listItem);
		adapter = ArrayAdapter.createFromResource(this, R.array.language,
				android.R.layout.simple_list_item_1);
		listItem.setAdapter(adapter);
		listItem.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position itself is stored as the language value, so the order of
		// R.array.language must match the language codes.
		ResourceManager.setLanguage(this, position);
		Intent i = new Intent(this, MainActivity.class);
		// CLEAR_TASK together with NEW_TASK drops every screen already open, so none keeps a
		// layout built in the old language.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}

}
