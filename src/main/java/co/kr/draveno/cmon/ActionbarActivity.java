/*
 * Base screen that wraps a subclass layout in a fixed bar with a back button and a title. onCreate
 * inflates the bar layout, and a later setContentView call places the subclass layout into the
 * bar's viewStub container. The overridden findViewById then searches only that inner layout.
 * Subclasses must call super.onCreate before setContentView, and setContentView before
 * findViewById.
 */
package co.kr.draveno.cmon;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class ActionbarActivity extends FragmentActivity {
	View contentView;
	ImageView btnBack;
	TextView txtTitle;
	LinearLayout stub;
	
	public void onTitleClicked() {
		
	}
	
	public void onBackButtonClicked() {
		finish();
	}
	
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
		// Calling super here makes the bar layout the window content instead of adding it to the
		// stub.
		super.setContentView(R.layout.activity_actionbar);

		btnBack = (ImageView) super.findViewById(R.id.btnBack);
		txtTitle = (TextView) super.findViewById(R.id.txtTitle);
		stub = (LinearLayout) super.findViewById(R.id.viewStub);
		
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
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating against stub with attachToRoot false still applies the container's layout
		// params. Each further call adds another child and repoints contentView to it.
		contentView = getLayoutInflater().inflate(layoutResID, stub, false);
		stub.addView(contentView);
	}
	
	@Override
	public View findViewById(int id) {
		View view = contentView.findViewById(id);
		return view;
	}
}
