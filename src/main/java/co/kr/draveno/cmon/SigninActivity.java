/*
 * Signs a user in by email and password, by a new email signup, or through a Facebook page shown
 * in a WebView, then registers the device's GCM push token with the server and closes the screen.
 * Every success path ends the same way: it stores the session ID in ServerInfo, reads a cached
 * token through getGCMToken, falls back to registerInBackground when no usable token exists, and
 * calls sendTokenToServer, whose callbacks call finish. Credentials saved in the "login"
 * preferences let onResume repeat the last sign-in without input. The shared LoadProgressDialog is
 * shown before each network step and dismissed in that step's callback.
 */
package co.kr.draveno.cmon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import co.kr.draveno.cmon.util.LoadProgressDialog;
import co.kr.draveno.cmon.util.ResourceManager;
import co.kr.draveno.cmon.util.ServerInfo;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class SigninActivity extends Activity implements
		android.view.View.OnClickListener {

	ImageView btnSigninFacebook;
	ImageView btnLogin;
	ImageView btnForget;
	ImageView btnSignUp;

	EditText editEmail;
	EditText editPW;
	EditText editSignupEmail;
	EditText editSignupPW;
	EditText editSignupCPW;
	
	LoadProgressDialog pd;
	Dialog webviewDialog;
	/**
	 * Holds "email", "pw" and "facebook" from the last successful sign-in; onResume reads them to
	 * sign in again automatically.
	 */
	SharedPreferences prefrences;
	/**
	 * Created in onCreate; registerInBackground creates it again if it is null.
	 */
	GoogleCloudMessaging gcm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Language 0 selects the default layout and any other value the Lao layout; whichever
		// layout loads must contain every view ID looked up below.
		if(ResourceManager.getLanguage(this) == 0)
			setContentView(R.layout.activity_signin);
		else
			setContentView(R.layout.activity_signin_lao);
			
		getWindow().setBackgroundDrawableResource(R.drawable.signin_bg);

		prefrences = getSharedPreferences("login", Context.MODE_PRIVATE);
		
		btnSigninFacebook = (ImageView)findViewById(R.id.btnSigninFacebook);
		btnLogin = (ImageView)findViewById(R.id.btnLogin);
		btnSignUp = (ImageView)findViewById(R.id.btnSignup);

		editEmail = (EditText)findViewById(R.id.editEmail);
		editPW = (EditText)findViewById(R.id.editPW);
		editSignupEmail = (EditText)findViewById(R.id.editSignupEmail);
		editSignupPW = (EditText)findViewById(R.id.editSignupPW);
		editSignupCPW = (EditText)findViewById(R.id.editSignupCPW);
		
		btnLogin.setOnClickListener(this);
		btnSignUp.setOnClickListener(this);
		btnSigninFacebook.setOnClickListener(this);
		
		// The shared AQuery used by doLogin and doSignup; sendTokenToServer builds its own
		// instead.
		aq = new AQuery(this);
		pd = new LoadProgressDialog(this);
		gcm = GoogleCloudMessaging.getInstance(this);
	}

	AQuery aq;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The Facebook flag takes priority over a stored email and password, and when neither is
		// stored nothing happens. Because this runs on every resume, coming back to this activity
		// repeats the saved sign-in each time.
		if(prefrences.getBoolean("facebook", false)){
			doFacebookSignin();
		} else if (prefrences.getString("email", "").length() > 0 &&
				prefrences.getString("pw", "").length() > 0){
			doLogin(prefrences.getString("email", ""), prefrences.getString("pw", ""));
		}
	}
	
	@Override
	public void onClick(View v) {

		if(v == btnLogin){
			if(editEmail.getText().length() > 0 && editPW.getText().length() > 0){
				doLogin(editEmail.getText().toString(), editPW.getText().toString());
			}
		}
		else if(v == btnSignUp){
			
			// editSignupPW.length() counts the typed characters, so a password needs at least 5 of
			// them: "abcd" (4) is rejected, "abcde" passes. The password checks run before the
			// email format check.
			if(editSignupPW.length() <= 4 || !editSignupPW.getText().toString().equals(editSignupCPW.getText().toString())){
				Toast.makeText(this, "incorrect password", Toast.LENGTH_SHORT).show();
			} else if(!checkEmailFormat(editSignupEmail.getText().toString())){
				Toast.makeText(this, "invalid email", Toast.LENGTH_SHORT).show();
			} else {
				doSignup(editSignupEmail.getText().toString(), editSignupPW.getText().toString());
			}
			
		}
		else if(v == btnSigninFacebook){
			doFacebookSignin();
		}
	}
	
	private void doFacebookSignin() {
		// Each call builds a new full-screen dialog, and the field keeps the latest one so the
		// WebView client can dismiss it.
		webviewDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_NoActionBar);
		webviewDialog.setContentView(R.layout.dialog_webview);
		webviewDialog.setCancelable(true);
		
		WebView webView = (WebView)webviewDialog.findViewById(R.id.webView);
		webView.loadUrl(ServerInfo.getAddress("facebooksignin.jsp"));
        webView.setFocusable(true);
        webView.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;

                if (url.startsWith("cmon://")) {
                	webviewDialog.dismiss();
                	
                	processFacebookLogin(Uri.parse(url));
                    result = true;
                }
                return result;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown on every page start and hidden on every page finish, so each redirect
                // inside the Facebook flow shows the progress dialog again.
                pd.show();
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pd.dismiss();
            }
        });
        
        webviewDialog.show();
	}
	
	private void processFacebookLogin(Uri uri){
		// A result of "1" means success with a session parameter, and "-1" means failure with an
		// optional reason. Any other value, including a missing parameter, gives the generic login
		// failure.
		String result = uri.getQueryParameter("result");
		
		if("1".equals(result)){
			String session = uri.getQueryParameter("session");

			ServerInfo.getInstance().setSessionID(session);
			
			SharedPreferences.Editor editPref = prefrences.edit();
			// Only the flag is stored and no credentials, so the next onResume reopens the WebView
			// instead of calling doLogin.
			editPref.putBoolean("facebook", true);
			editPref.commit();
			
			String regID = getGCMToken();
			
			if(regID.isEmpty()){
				registerInBackground();
			} else {
				sendTokenToServer(regID);
			}
		}
		else if("-1".equals(result)){
			String reason  = uri.getQueryParameter("reason");
			if(reason != null && reason.length() > 0)
				Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, "signup failed", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "login failed", Toast.LENGTH_SHORT).show();
		}
	}
	
	private boolean checkEmailFormat(String email){
		String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
		Pattern p = Pattern.compile(ePattern);
		Matcher m = p.matcher(email);
		
		return m.matches();
	}
	
	private void doSignup(final String id, final String pw){
		pd.show();
		
		String url = ServerInfo.getAddress("Signup");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("pw", pw);
		
		
		aq.ajax(url, params,JSONObject.class, new AjaxCallback<JSONObject>(){
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				
				pd.dismiss();
				
				// A null object means the request or the JSON parsing failed, so status.getError()
				// supplies the message.
				if(object == null)
				{
					Toast.makeText(SigninActivity.this, status.getError(), Toast.LENGTH_LONG).show();
				}
				else
				{
					// Defaults to 1, so a response without an integer "error" field is handled as
					// a failure.
					int error =1;
					try {
						error = object.getInt("error");
					} catch (JSONException e) {
						
					}
					
					if(error == 0)
					{
						List<Cookie> cookieList = status.getCookies();
						
						// The session ID comes from the response's JSESSIONID cookie, and if
						// several such cookies arrive the last one wins. Unlike doLogin, the ID is
						// not cleared first, so without that cookie the previous session ID stays.
						for(Cookie cookie : cookieList){
							if(cookie.getName().equals("JSESSIONID"))
								ServerInfo.getInstance().setSessionID(cookie.getValue());
						}
						
						String regID = getGCMToken();
						
						if(regID.isEmpty()){
							registerInBackground();
						} else {
							sendTokenToServer(regID);
						}
						
					}
					else
					{
						try {
							String reason = object.getString("reason");
							Toast.makeText(SigninActivity.this, reason, Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
			}
			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				
				pd.dismiss();
				Toast.makeText(SigninActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	private void doLogin(final String id, final String pw){
		
		String url = ServerInfo.getAddress("Signin");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("pw", pw);
		pd.show();
		
		aq.ajax(url, params,JSONObject.class, new AjaxCallback<JSONObject>(){
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				
				try{
				
					if(object != null){
						// getInt throws when "error" or "result" is missing or not an integer. The
						// catch below turns that into the generic message, and pd is still
						// dismissed afterwards.
						int error = object.getInt("error");
						
						if(error == 0){
							int result = object.getInt("result");
							
							if(result == 1){
								
								// Cleared first so that a response without a JSESSIONID cookie
								// leaves an empty session rather than an older one.
								ServerInfo.getInstance().setSessionID("");
								List<Cookie> cookieList = status.getCookies();
								
								for(Cookie cookie : cookieList){
									if(cookie.getName().equals("JSESSIONID"))
										ServerInfo.getInstance().setSessionID(cookie.getValue());
								}
								
								SharedPreferences.Editor editPref = prefrences.edit();
								// The credentials are saved only after the server accepts them, so
								// onResume replays a pair that has worked. The facebook flag is
								// reset so that onResume does not reopen the Facebook flow.
								editPref.putString("email", id);
								editPref.putString("pw", pw);
								editPref.putBoolean("facebook", false);
								editPref.commit();
								
								String regID = getGCMToken();
								
								if(regID.isEmpty()){
									registerInBackground();
								} else {
									sendTokenToServer(regID);
								}
								
								
							} else {
								Toast.makeText(SigninActivity.this, "login failed", Toast.LENGTH_SHORT).show();
							}
						} else {
							// Any nonzero "error" value is reported as a network error, whatever
							// the value is.
							Toast.makeText(SigninActivity.this, "network error", Toast.LENGTH_SHORT).show();
						}
					} else
						Toast.makeText(SigninActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
				
				} catch(Exception e){
					Toast.makeText(SigninActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
				}
				
				pd.dismiss();
				
			}
			
			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				Toast.makeText(SigninActivity.this, message, Toast.LENGTH_SHORT).show();
				pd.dismiss();
			}
		});

	}
	
	private void registerInBackground() {
		 
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			
			@Override
			protected void onPreExecute() {
				pd.show();
			}
			
            @Override
            protected String doInBackground(Void... params) {
                String regid = "";
                try {
                	
                	if (gcm == null) {
     	               gcm = GoogleCloudMessaging.getInstance(SigninActivity.this);
     	            }
                    // gcm.register blocks, which is why it runs in doInBackground. An IOException
                    // leaves an empty ID, and onPostExecute treats that as a failure.
                    regid = gcm.register("YOUR_GCM_SENDER_ID");
                    // Persist the regID - no need to register again.
                    SharedPreferences sharedPref = getSharedPreferences("gcmpref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedPref.edit();
                    edit.putString("token", regid);
                    // The app version is saved with the token so that getGCMToken can reject the
                    // token after an update.
                    edit.putInt("appver", getAppVersion());
                    edit.commit();
                    
                } catch (IOException ex) {
                    regid = "";
                }
                return regid;
            }

            @Override
            protected void onPostExecute(String msg) {
            	pd.dismiss();
            	// An empty ID ends the flow here without calling finish, so the user stays on this
            	// screen even though a session ID is already set.
            	if(msg.isEmpty()){
            		Toast.makeText(SigninActivity.this, "token register failed", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	
                sendTokenToServer(msg);
            }
		};
		
		task.execute(null, null, null);
	 }
	
	private void sendTokenToServer(String token){
		
		// The request sends the current session ID as a JSESSIONID cookie, which ties the token to
		// the signed-in session on the server.
		AQuery aq = new AQuery(this);
		
		ServerInfo.getAddress("RegisterDevice");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(){
			public void callback(String url, JSONObject object, AjaxStatus status) {
				pd.dismiss();
				// Any response ends the activity, whatever its content. failure also ends it after
				// a toast, so the screen always closes once a token request completes.
				finish();
			}
			
			@Override
			public void failure(int code, String message) {
				Toast.makeText(SigninActivity.this, "token register failed", Toast.LENGTH_SHORT).show();
				pd.dismiss();
				finish();
			}
		};
		
		cb.cookie("JSESSIONID", ServerInfo.getInstance().getSessionID());
		aq.ajax(ServerInfo.getAddress("RegisterDevice"), params, JSONObject.class, cb);
		// Shown after the request is queued; both callbacks dismiss it.
		pd.show();
	}
	
	private String getGCMToken(){
		String regID = "";
		
		SharedPreferences sharedPref = getSharedPreferences("gcmpref", Context.MODE_PRIVATE);
		regID = sharedPref.getString("token", "");
		if (regID.isEmpty()) {
			return "";
		} else {
			// a token registered by another app version is treated as missing
			int registered = sharedPref.getInt("appver", -1);
			int currentVersion = getAppVersion();
			if (registered != currentVersion) {
				return "";
			}
		}
		
		return regID;
	}
	
	private int getAppVersion() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// -2 differs from the -1 default read in getGCMToken, so a failed lookup does not
			// match a missing stored version.
			return -2;
		}
	}
}
