/*
 * Offers five sort choices for one category and subcategory pair as image buttons. onCreate asks
 * ResourceManager for one sort string per choice and picks the button images by language. It then
 * swaps in an off image and disables every button whose string is empty. onClick passes the
 * matching string to one of five empty hooks. Only Cancel dismisses the dialog, so a hook that
 * should close it must call dismiss itself.
 */
package co.kr.draveno.cmon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import co.kr.draveno.cmon.R;
import co.kr.draveno.cmon.util.ResourceManager;

public class SubcategorySortDialog extends Dialog implements OnClickListener{

	Context mContext;	
	/**
	 * Kept from the constructor and used only in onCreate as the key for the sort string lookups.
	 */
	int category, subcategory;
	/**
	 * Read once in onCreate: 0 selects the default images and any other value selects the _l
	 * variants.
	 */
	int curr_language;
	
	ImageView btnSortRecommendation, btnSortDistance, btnSortMap, btnSortNew, btnSortOnlyCoupon;	
	ImageView btnCancel;	
	
	/**
	 * Cached in onCreate and handed to the hooks by onClick. An empty string marks that choice as
	 * unavailable.
	 */
	String sortrecommendation, sortmap, sortnew, sortonlycoupon, sortdistance;
	
	public SubcategorySortDialog(Context context, int category, int subcategory) {
		super(context);
		mContext = context;
		this.category = category;
		this.subcategory = subcategory;
	}
	
	/**
	 * Each hook receives its button's cached sort string and does nothing unless overridden. None
	 * of them dismisses the dialog.
	 */
	public void onSortRecommendation(String sort){};
	public void onSortDistance(String sort){};
	public void onSortOnlyCoupon(String sort){};
	public void onSortMap(String sort){};
	public void onSortNew(String sort){};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		curr_language = ResourceManager.getLanguage(mContext);
		setContentView(R.layout.view_subcategory_sortdialog);
		
		btnCancel = findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
				
		btnSortRecommendation = findViewById(R.id.btnSortRecommendation);
		btnSortDistance = findViewById(R.id.btnSortDistance);
		btnSortOnlyCoupon = findViewById(R.id.btnSortOnlyCoupon);
		btnSortMap = findViewById(R.id.btnSortMap);
		btnSortNew = findViewById(R.id.btnSortNew);
		
		btnSortRecommendation.setOnClickListener(this);
		btnSortDistance.setOnClickListener(this);
		btnSortOnlyCoupon.setOnClickListener(this);
		btnSortMap.setOnClickListener(this);
		btnSortNew.setOnClickListener(this);
		
		// Each result must be non-null, because the checks below call length() on every one of
		// them.
		sortrecommendation = ResourceManager.getSortRecommendation(category, subcategory);
		sortmap = ResourceManager.getSortMap(category, subcategory);
		sortnew = ResourceManager.getSortNew(category, subcategory);
		sortonlycoupon = ResourceManager.getSortOnlyCoupon(category, subcategory);
		sortdistance = ResourceManager.getSortDistance(category, subcategory);
		
		// First sets the normal image on all five buttons; the checks below replace the image only
		// on unavailable choices.
		if(curr_language == 0){
			btnSortRecommendation.setImageResource(R.drawable.sort_recommendation);
			btnSortDistance.setImageResource(R.drawable.sort_distance);
			btnSortOnlyCoupon.setImageResource(R.drawable.sort_onlycoupon);
			btnSortMap.setImageResource(R.drawable.sort_map);
			btnSortNew.setImageResource(R.drawable.sort_new);
		}
		else{
			btnSortRecommendation.setImageResource(R.drawable.sort_recommendation_l);
			btnSortDistance.setImageResource(R.drawable.sort_distance_l);
			btnSortOnlyCoupon.setImageResource(R.drawable.sort_onlycoupon_l);
			btnSortMap.setImageResource(R.drawable.sort_map_l);
			btnSortNew.setImageResource(R.drawable.sort_new_l);
		}
		
		// An empty string means the choice is unavailable: the off image is shown and the button
		// is disabled, so it no longer delivers clicks to onClick.
		if(sortrecommendation.length() == 0){
			if(curr_language == 0)
				btnSortRecommendation.setImageResource(R.drawable.sort_recommendation_off);
			else
				btnSortRecommendation.setImageResource(R.drawable.sort_recommendation_off_l);
			btnSortRecommendation.setEnabled(false);
		}
		if(sortmap.length() == 0){
			if(curr_language == 0)
				btnSortMap.setImageResource(R.drawable.sort_map_off);
			else
				btnSortMap.setImageResource(R.drawable.sort_map_off_l);
			btnSortMap.setEnabled(false);
		}
		if(sortnew.length() == 0){
			if(curr_language == 0)
				btnSortNew.setImageResource(R.drawable.sort_recommendation_off);
			else
				btnSortNew.setImageResource(R.drawable.sort_recommendation_off_l);
			btnSortNew.setEnabled(false);
		}			
		if(sortonlycoupon.length() == 0){
			if(curr_language == 0)
				btnSortOnlyCoupon.setImageResource(R.drawable.sort_onlycoupon_off);
			else
				btnSortOnlyCoupon.setImageResource(R.drawable.sort_onlycoupon_off_l);
			btnSortOnlyCoupon.setEnabled(false);
		}
		if(sortdistance.length() == 0){
			if(curr_language == 0)
				btnSortDistance.setImageResource(R.drawable.sort_distance_off);
			else
				btnSortDistance.setImageResource(R.drawable.sort_distance_off_l);
			btnSortDistance.setEnabled(false);
		}
    }

	@Override
	public void onClick(View v) {
		// Matches the clicked view by identity against the stored buttons. Each sort button maps
		// to exactly one hook together with its cached string.
		if(v == btnCancel)
			dismiss();
		else if(v == btnSortRecommendation)
			onSortRecommendation(sortrecommendation);
		else if(v == btnSortDistance)
			onSortDistance(sortdistance);
		else if(v == btnSortOnlyCoupon)
			onSortOnlyCoupon(sortonlycoupon);
		else if(v == btnSortMap)
			onSortMap(sortmap);
		else if(v == btnSortNew)
			onSortNew(sortnew);
	}

	
	
}
