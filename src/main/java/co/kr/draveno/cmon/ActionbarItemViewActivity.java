/*
 * Item-detail frame that wraps a subclass layout under a bar with back, title, favorite and call
 * controls. onCreate builds the bar and sends each tap to a hook that subclasses can override;
 * back is private and always finishes. setContentView puts subclass content into viewStub, and
 * findViewById then looks only inside it.
 */
package co.kr.draveno.cmon;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionbarItemViewActivity extends FragmentActivity {
	View contentView;
	ImageView btnBack;
	TextView txtTitle;
	ImageView btnFavorite;
	ImageView btnCall;
	LinearLayout stub;
	
	public void onTitleClicked() {
		
	}
	private void onBackButtonClicked() {
		finish();
	}
	public void onFavoriteButtonClicked() {
		
	}
	public void onCallButtonClicked() {
		
	}
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE and passes it straight
	 * through.
	 */
	public void setFavoriteVisible(int visible) {
		btnFavorite.setVisibility(visible);
	}
	/**
	 * Only swaps the icon. The caller keeps the favorite state and must call this again after
	 * changing it, for example from onFavoriteButtonClicked.
	 */
	public void setFavorite(boolean isit) {
		if(isit == true)
			btnFavorite.setImageResource(R.drawable.item_fav_on);
		else
			btnFavorite.setImageResource(R.drawable.item_fav_off);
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
		// The bar layout is set through super so it becomes the window content rather than a child
		// of the stub.
		super.setContentView(R.layout.activity_actionbar_itemview);

		btnBack = (ImageView) super.findViewById(R.id.btnBack);
		txtTitle = (TextView) super.findViewById(R.id.txtTitle);
		stub = (LinearLayout) super.findViewById(R.id.viewStub);
		btnFavorite = (ImageView) super.findViewById(R.id.btnFavorite);
		btnCall = (ImageView) super.findViewById(R.id.btnCall);
		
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
		
		btnFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFavoriteButtonClicked();
			}
		});
		
		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCallButtonClicked();
			}
		});
	}
	

	@Override
	public void setContentView(int layoutResID) {
		// The layout is inflated with stub as parent but not attached, so the stub's layout params
		// apply; the explicit addView then attaches it.
		contentView = getLayoutInflater().inflate(layoutResID, stub, false);
		stub.addView(contentView);
	}
	
	@Override
	public View findViewById(int id) {
		View view = contentView.findViewById(id);
		return view;
	}
}
