/*
 * Sub-category list frame whose bar holds back, title, filter and sort controls. onCreate sets the
 * bar layout, looks up its views with super.findViewById and sends taps to hooks; only back has an
 * action, which closes the screen. setContentView adds subclass content to viewStub, and
 * findViewById then searches that content alone.
 */
package co.kr.draveno.cmon;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionbarSubcategoryActivity extends FragmentActivity {
	View contentView;
	ImageView btnBack;
	TextView txtTitle;
	ImageView btnFilter;
	ImageView btnSort;
	LinearLayout stub;
	
	public void onTitleClicked() {
		
	}
	/**
	 * This method is private and calls finish, so subclasses can't intercept the back icon.
	 */
	private void onBackButtonClicked() {
		finish();
	}
	public void onSortButtonClicked() {
		
	}
	public void onFilterButtonClicked() {
		
	}
	/**
	 * txtTitle is set only in onCreate, so titles must be set after super.onCreate has run.
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		txtTitle.setText(title);
	}
	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		txtTitle.setText(titleId);
	}
	public void setBackButtonVisible(int visible) {
		btnBack.setVisibility(visible);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_actionbar_subcategory);

		btnBack = (ImageView) super.findViewById(R.id.btnBack);
		txtTitle = (TextView) super.findViewById(R.id.txtTitle);
		stub = (LinearLayout) super.findViewById(R.id.viewStub);
		btnFilter = (ImageView) super.findViewById(R.id.btnFilter);
		btnSort = (ImageView) super.findViewById(R.id.btnSort);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackButtonClicked();
			}
		});
		
		txtTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleClicked();
			}
		});
		
		btnFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFilterButtonClicked();
			}
		});

		btnSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSortButtonClicked();
			}
		});
	}
	

	@Override
	public void setContentView(int layoutResID) {
		// attachToRoot false keeps the stub's layout params for the child, and the following
		// addView attaches it.
		contentView = getLayoutInflater().inflate(layoutResID, stub, false);
		stub.addView(contentView);
	}
	
	@Override
	public View findViewById(int id) {
		// Returns null for ids that exist only in the bar layout, since contentView is the only
		// tree searched.
		View view = contentView.findViewById(id);
		return view;
	}
}
