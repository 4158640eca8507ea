/*
 * Edits free text in a title-less dialog, prefilled with the text given to the constructor.
 * Non-empty text is passed to onContent and the dialog then closes. Button captions follow the
 * language setting, and Cancel closes the dialog without calling the hook.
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

public class MultilineEditDialog extends Dialog implements OnClickListener{

	Context mContext;
	
	EditText editContent;
	TextView btnCancel, btnOK;
	String content;
	
	public MultilineEditDialog(Context context) {
		super(context);
		mContext = context;
	}
	public MultilineEditDialog(Context context, String content) {
		super(context);
		mContext = context;
		this.content = content;
	}
	/**
	 * Empty hook that receives the edited text; it does nothing unless overridden.
	 */
	public void onContent(String title){}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_edit_multiline_dialog);
		editContent = findViewById(R.id.editContent);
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
		
		// With the one-argument constructor, content is null, and setText(null) leaves the field
		// empty.
		editContent.setText(content);
	}

	@Override
	public void onClick(View v) {
		if(v == btnOK){
			// Only emptiness is checked, so whitespace-only text is accepted. Empty text keeps the
			// dialog open and shows a toast.
			if(editContent.length() > 0){
				onContent(editContent.getText().toString());
				dismiss();
			}
			else
				Toast.makeText(mContext, "enter content", Toast.LENGTH_SHORT).show();
		}
		else if(v == btnCancel)
			dismiss();
	}
	

}
