/*
 * Collects a coupon title, a person count and a promotion type in a title-less dialog and passes
 * them to onCoupon. onCreate picks the layout from the language setting, wires both buttons and
 * fills the two spinners from array resources. onClick checks the input and turns the person
 * spinner position into a count. Only then does it call onCoupon and dismiss the dialog.
 */
package co.kr.draveno.cmon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.draveno.cmon.R;
import co.kr.draveno.cmon.util.ResourceManager;

public class CreateCouponDialog extends Dialog implements OnClickListener{

	Context mContext;
	
	EditText editTitle;
	Spinner spinPerson, spinPromotion;
	TextView btnCancel, btnOK;
	ArrayAdapter<CharSequence> arrayPromotion, arrayPerson;
	
	public CreateCouponDialog(Context context) {
		super(context);
		mContext = context;
	}
	/**
	 * Empty hook that does nothing unless overridden. It receives the raw title text, a person
	 * count that is a multiple of ten, and the promotion spinner's zero-based position.
	 */
	public void onCoupon(String title, int person, int promotion){}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of the layout selection below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Language 0 uses the default layout and any other value uses the _lao layout. Both
		// layouts must declare the same view ids, because the lookups below are shared.
		if(ResourceManager.getLanguage(mContext) == 0)
			setContentView(R.layout.view_createcoupon_dialog);
		else
			setContentView(R.layout.view_createcoupon_dialog_lao);
		editTitle = findViewById(R.id.editTitle);
		spinPerson = findViewById(R.id.spinPerson);
		spinPromotion = findViewById(R.id.spinPromotion);
		btnCancel = findViewById(R.id.btnCancel);
		btnOK = findViewById(R.id.btnOK);
		
		btnCancel.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		
		
		arrayPromotion = ArrayAdapter.createFromResource(mContext, R.array.coupontype, android.R.layout.simple_spinner_item);
		arrayPromotion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinPromotion.setAdapter(arrayPromotion);
		spinPromotion.setSelection(0);
		
		arrayPerson = ArrayAdapter.createFromResource(mContext, R.array.couponperson, android.R.layout.simple_spinner_item);
		arrayPerson.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinPerson.setAdapter(arrayPerson);
		spinPerson.setSelection(0);
		
	}

	@Override
	public void onClick(View v) {
		if(v == btnOK){
			// length counts characters, so a title made only of spaces passes this check.
			if(editTitle.length() > 0){
				// The position maps to a count in steps of ten: position 0 gives 10 and position 2
				// gives 30. With no selection the position is -1, so person becomes 0 and the
				// toast below is shown instead.
				int person = (spinPerson.getSelectedItemPosition() + 1) * 10;
				if(person > 0){
					onCoupon(editTitle.getText().toString(), person, spinPromotion.getSelectedItemPosition());
					dismiss();
				}
				else
					Toast.makeText(mContext, "person is 0", Toast.LENGTH_SHORT).show();
					
			}
			else
				Toast.makeText(mContext, "enter content", Toast.LENGTH_SHORT).show();
		}
		else if(v == btnCancel)
			dismiss();
	}
	

}
