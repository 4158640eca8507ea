/*
 * A progress dialog with a fixed title and message that the user cannot cancel.
 */
package co.kr.draveno.cmon.util;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadProgressDialog extends ProgressDialog {
	public LoadProgressDialog(Context context) {
		super(context);
		setCancelable(false);
		setTitle("Loading");
		setMessage("Please wait");
	}
}
