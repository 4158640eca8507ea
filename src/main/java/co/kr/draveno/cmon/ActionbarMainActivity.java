/*
 * Home-screen frame with two bar modes: a main bar with logo, search and favorite icons, and a
 * search bar with a text field and a cancel icon. showSearchOption switches between them by
 * visibility, and onCreate starts in main mode. Taps and the keyboard search action go to empty
 * hooks for subclasses. The subclass layout goes into viewStub, and findViewById searches only
 * that layout.
 */
package co.kr.draveno.cmon;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.draveno.cmon.util.ResourceManager;

public class ActionbarMainActivity extends FragmentActivity {
	View contentView;
	ImageView btnLogo;
	ImageView btnSearch;
	ImageView btnSearchCancel;
	ImageView btnFavorite;
	EditText editSearch;
	RelativeLayout layoutActionbarMain;
	LinearLayout layoutActionbarMainSearch;
	LinearLayout stub;

	public void onSearchButtonClicked() {

	}

	public void onFavoriteButtonClicked() {

	}

	public void onSearchGoButtonClicked(String word) {

	}

	public void onSearchCancelButtonClicked() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_actionbar_main);

		btnLogo = (ImageView) super.findViewById(R.id.btnLogo);
		btnSearch = (ImageView) super.findViewById(R.id.btnSearch);
		btnFavorite = (ImageView) super.findViewById(R.id.btnFavorite);
		btnSearchCancel = (ImageView) super.findViewById(R.id.btnSearchCancel);
		editSearch = (EditText) super.findViewById(R.id.editSearch);

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchButtonClicked();
			}
		});

		btnFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFavoriteButtonClicked();
			}
		});

		btnSearchCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchCancelButtonClicked();
			}
		});
		// Language code 0 uses the default cancel image, and any other code uses the _lao image.
		if (ResourceManager.getLanguage(this) == 0)
			btnSearchCancel.setImageResource(R.drawable.search_cancel);
		else
			btnSearchCancel.setImageResource(R.drawable.search_cancel_lao);

		editSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean ret = false;
						// Only the keyboard search action is consumed, passing the field's current
						// text. Other actions return false so the default handling still runs.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							onSearchGoButtonClicked(v.getText().toString());
							ret = true;
						}
						return ret;
					}
				});

		layoutActionbarMain = (RelativeLayout) super
				.findViewById(R.id.layoutActionbarMain);
		layoutActionbarMainSearch = (LinearLayout) super
				.findViewById(R.id.layoutActionbarMainSearch);
		stub = (LinearLayout) super.findViewById(R.id.viewStub);

		// This call must stay after the two layout lookups above, because showSearchOption
		// dereferences both.
		showSearchOption(false);
	}

	public void showSearchOption(boolean showsearch) {
		if (showsearch) {
			// Entering search mode clears any earlier query. Leaving it keeps the text but hides
			// the field.
			editSearch.setText("");
			layoutActionbarMain.setVisibility(View.GONE);
			layoutActionbarMainSearch.setVisibility(View.VISIBLE);
		} else {
			layoutActionbarMain.setVisibility(View.VISIBLE);
			layoutActionbarMainSearch.setVisibility(View.GONE);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// The layout is inflated against stub without attaching, so its layout params apply.
		// Calling this again adds a second child, and contentView then points only to the newest
		// one.
		contentView = getLayoutInflater().inflate(layoutResID, stub, false);
		stub.addView(contentView);
	}

	@Override
	public View findViewById(int id) {
		View view = contentView.findViewById(id);
		return view;
	}
}
