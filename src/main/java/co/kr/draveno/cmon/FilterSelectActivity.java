/*
 * Lets the user tick any number of filters in a list and returns their positions. onCreate fills
 * the adapter from the "filters" string array and pre-ticks the positions in the optional
 * "selected" list. Tapping a row flips its checked flag, and OK returns the ticked positions as
 * the "filters" extra with RESULT_OK.
 */
package co.kr.draveno.cmon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.kr.draveno.cmon.util.FilterAdapter;
import co.kr.draveno.cmon.util.FilterAdapter.StringWithBoolean;

import java.util.ArrayList;

public class FilterSelectActivity extends ActionbarFilterActivity implements AdapterView.OnItemClickListener{

	ListView listItem;
	FilterAdapter adapter;
	
	ArrayList<Integer> selectedFilters;
	
	@Override
	public void onOKButtonCliekced() {
		super.onOKButtonCliekced();
		// Cleared so positions from an earlier press are not repeated in the result.
		selectedFilters.clear();
		Intent result = new Intent();
		
		// Positions are adapter indexes; with filters A, B and C and only B and C ticked, the
		// result is [1, 2].
		for(int i = 0; i < adapter.getCount(); i++) {
			StringWithBoolean item = (StringWithBoolean) adapter.getItem(i);
			if(item.checked) selectedFilters.add(i);			
		}
		result.putIntegerArrayListExtra("filters", selectedFilters);
		setResult(RESULT_OK, result);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		
		listItem = (ListView) findViewById(R.id.listItem);
		adapter = new FilterAdapter(this);
		
		String filters[] = getIntent().getExtras().getStringArray("filters");
		for(String filter : filters) adapter.addItem(filter);
		ArrayList<Integer> selected = getIntent().getExtras().getIntegerArrayList("selected");
		// Each index in "selected" must be below the number of filters, or getItem fails.
		if(selected != null)
		for(Integer idx : selected)	{
			((StringWithBoolean)adapter.getItem(idx)).checked = true;
		}
		listItem.setAdapter(adapter);
		listItem.setOnItemClickListener(this);
		
		selectedFilters = new ArrayList<Integer>();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		StringWithBoolean item = (StringWithBoolean) parent.getItemAtPosition(pos);
		item.checked = !item.checked;
		// Invalidating makes the list redraw its rows, so the flipped checked flag shows.
		adapter.notifyDataSetInvalidated();
	}

}
