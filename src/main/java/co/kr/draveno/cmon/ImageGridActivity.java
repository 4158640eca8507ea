/*
 * Shows a grid of image names passed in the "images" extra, with the title taken from the "title"
 * extra; tapping a cell with a non-empty name opens ImageActivity for that image.
 */
package co.kr.draveno.cmon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import co.kr.draveno.cmon.util.GridImageAdapter;

import java.util.ArrayList;

public class ImageGridActivity extends ActionbarActivity implements AdapterView.OnItemClickListener{
	GridImageAdapter adapter;
	GridView gridView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridimage);
		adapter = new GridImageAdapter(this);
		gridView = (GridView) findViewById(R.id.gridImage);
		
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		
		ArrayList<String> images = getIntent().getExtras().getStringArrayList("images");
		String title = getIntent().getExtras().getString("title");
		setTitle(title);
		// The adapter is filled after it is attached to the grid, so notifyDataSetChanged is what
		// makes the grid draw these images.
		for(String image : images) {
			adapter.add(image);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		String img = (String)adapter.getItem(pos);
		// Cells whose name is empty open nothing.
		if(img.length() > 0)	{
			Intent i = new Intent(this,ImageActivity.class);
			i.putExtra("image", img);
			startActivity(i);
		}		
	}
}
