/*
 * Two-step picker. The list first shows categories, a tap replaces it with that category's
 * subcategories, and a second tap returns both row positions to the caller. isCategory tracks
 * which step is showing.
 */
package co.kr.draveno.cmon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import co.kr.draveno.cmon.util.ResourceManager;

public class CategoryActivity extends ActionbarActivity implements
		AdapterView.OnItemClickListener {

	ListView listItem;
	ArrayAdapter<CharSequence> adapter;
	ArrayAdapter<CharSequence> adapter2;
	boolean isCategory = true;
	int category;
	int subcategory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_list);

		listItem = (ListView) findViewById(R.id.listItem);

		// Language code 0 loads the default category array, and any other code loads category_l.
		if (ResourceManager.getLanguage(this) == 0) {
			adapter = ArrayAdapter.createFromResource(this, R.array.category,
					android.R.layout.simple_list_item_1);
		} else {
			adapter = ArrayAdapter.createFromResource(this, R.array.category_l,
					android.R.layout.simple_list_item_1);
		}
		listItem.setAdapter(adapter);
		isCategory = true;
		category = -1;
		subcategory = -1;
		listItem.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: tapping the third category and then the first subcategory returns category 2
		// and subcategory 0 with RESULT_OK.
		if (isCategory == true) {
			category = position;
			// ResourceManager supplies the subcategory array resource id for the tapped position.
			// isCategory then flips, so the next tap finishes the screen.
			adapter2 = ArrayAdapter.createFromResource(this,
					ResourceManager.getSubcategory(this, position),
					android.R.layout.simple_list_item_1);
			isCategory = false;
			listItem.setAdapter(adapter2);
		} else {
			subcategory = position;
			Intent i = new Intent();
			i.putExtra("category", category);
			i.putExtra("subcategory", subcategory);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	}

}
