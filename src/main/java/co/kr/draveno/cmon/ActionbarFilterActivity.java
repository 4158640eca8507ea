/*
 * Uses the same wrapping frame as the plain action-bar base and adds an OK button to the bar. A
 * tap on it goes to onOKButtonCliekced, an empty hook that subclasses override. The bar layout is
 * set in onCreate and subclass layouts go into viewStub. Because findViewById searches only the
 * inner layout, it returns nothing useful before setContentView.
 */
package co.kr.draveno.cmon;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionbarFilterActivity extends FragmentActivity {
	View contentView;
	ImageView btnBack;
	TextView txtTitle;
	Button btnOK;
	LinearLayout stub;
	
	public void onTitleClicked() {
		
	}
	/**
	 * This method is private, so subclasses can't change the back action, and a tap always
	 * finishes the screen.
	 */
	private void onBackButtonClicked() {
		finish();
	}
	public void onOKButtonCliekced() {
		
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
		// Bar views are looked up with super.findViewById because the override below searches only
		// contentView, which is still unset here.
		super.setContentView(R.layout.activity_actionbar_filter);

		btnBack = (ImageView) super.findViewById(R.id.btnBack);
		txtTitle = (TextView) super.findViewById(R.id.txtTitle);
		stub = (LinearLayout) super.findViewById(R.id.viewStub);
		btnOK = (Button) super.findViewById(R.id.btnOK);
		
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

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOKButtonCliekced();
			}
		});
	}
	
	
	@Override
	public void setContentView(int layoutResID) {
		contentView = getLayoutInflater().inflate(layoutResID, stub, false);
		stub.addView(contentView);
	}
	
	@Override
	public View findViewById(int id) {
		View view = contentView.findViewById(id);
		return view;
	}
}
