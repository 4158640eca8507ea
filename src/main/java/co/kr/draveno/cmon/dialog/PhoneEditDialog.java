/*
 * Edits a phone number in a title-less dialog, prefilled with the number given to the constructor.
 * OK passes any non-empty text to onPhoneNumber and closes the dialog; Cancel just closes it. The
 * button captions follow the language setting.
 */
package co.kr.draveno.cmon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.draveno.cmon.R;
import co.kr.draveno.cmon.util.ResourceManager;

public class PhoneEditDialog extends Dialog implements OnClickListener{

	Context mContext;
	
	EditText editPhone;
	TextView btnCancel, btnOK;
	String phone;
	
	public PhoneEditDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	public PhoneEditDialog(Context context, String phone) {
		super(context);
		mContext = context;
		this.phone = phone;
	}
	
	/**
	 * Empty hook that receives the entered text as typed; it does nothing unless overridden.
	 */
	public void onPhoneNumber(String phone){}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTitle(mContext.getString(R.string.title_phone_dialog));
		setContentView(R.layout.view_edit_phone_dialog);
		editPhone = findViewById(R.id.editPhone);
		// Filled right after the lookup. The one-argument constructor leaves phone null, which
		// shows an empty field.
		editPhone.setText(phone);
		btnCancel = findViewById(R.id.btnCancel);
		btnOK = findViewById(R.id.btnOK);
		// Language 0 uses the default captions and any other value uses the _lao strings.
		if(ResourceManager.getLanguage(mContext) == 0){
			btnOK.setText(R.string.common_ok);
			btnCancel.setText(R.string.common_cancel);
		}
		else{
			btnOK.setText(R.string.common_ok_lao);	
			btnCancel.setText(R.string.common_cancel_lao);	
			}				
		
		btnCancel.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if(v == btnOK){
			// Only emptiness is checked here, with no format check; anything the field accepts is
			// passed on.
			if(editPhone.length() > 0){
				onPhoneNumber(editPhone.getText().toString());
				dismiss();
			}
			else
				Toast.makeText(mContext, "enter content", Toast.LENGTH_SHORT).show();
		}
		else if(v == btnCancel)
			dismiss();
	}
	

}
