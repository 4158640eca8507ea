/*
 * Exercises SigninActivity against the server that ServerTestSupport starts: email sign-in,
 * sign-in again from the saved login on resume, sign-up with its local checks, and the Facebook
 * web dialog. Each test builds a new activity, fills fields, presses a button and pumps the looper
 * with waitUntil until the activity finishes or a toast appears, then reads ServerInfo's session
 * and the preferences the activity wrote. login() opens the same "login" preferences the activity
 * reads, so a test can seed them before the activity is built.
 */
package co.kr.draveno.cmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import co.kr.draveno.cmon.util.ServerInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SigninActivityTest extends ServerTestSupport {

	static SharedPreferences login() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	/** Email sign-in gets a session, keeps the login, registers the push token and closes. */
	@Test
	public void signinRegistersTokenAndCloses() {
		SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
		signin.editEmail.setText(EMAIL);
		signin.editPW.setText(PASSWORD);
		signin.btnLogin.performClick();
		// The activity finishes only once the server has answered, so waiting for it also waits
		// for the session.
		waitUntil(signin::isFinishing);

		assertFalse(ServerInfo.getInstance().getSessionID().isEmpty());
		assertEquals(EMAIL, login().getString("email", ""));
		// A non-empty token under "gcmpref" shows the push token was registered.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("gcmpref", Context.MODE_PRIVATE)
				.getString("token", "").isEmpty());
	}

	/** The saved login signs in again on resume; a wrong one keeps the screen open. */
	@Test
	public void savedLoginSignsInOnResume() {
		// Saved before the activity is built, since resuming reads it; the wrong password gives
		// "login failed" and the screen stays open.
		login().edit().putString("email", EMAIL).putString("pw", "wrong").commit();
		SigninActivity refused = Robolectric.buildActivity(SigninActivity.class).setup().get();
		waitUntil(() -> "login failed".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refused.isFinishing());

		// Only the password changes; the email from the commit above is still saved.
		login().edit().putString("pw", PASSWORD).commit();
		SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
		waitUntil(signin::isFinishing);
	}

	/** Sign-up creates the account and signs it in. */
	@Test
	public void signupCreatesAccount() {
		SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
		signin.editSignupEmail.setText("new@cmon.la");
		signin.editSignupPW.setText("secret");
		signin.editSignupCPW.setText("secret");
		signin.btnSignUp.performClick();
		waitUntil(signin::isFinishing);
		assertFalse(ServerInfo.getInstance().getSessionID().isEmpty());
	}

	/** Sign-up wants a password over four characters, typed twice the same, and a well-formed email; a taken one is refused. */
	@Test
	public void signupChecks() {
		SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
		signin.editSignupEmail.setText(EMAIL);
		// "abcd" is four characters, not over four, so it is refused although both entries match.
		signin.editSignupPW.setText("abcd");
		signin.editSignupCPW.setText("abcd");
		signin.btnSignUp.performClick();
		assertEquals("incorrect password", ShadowToast.getTextOfLatestToast());

		signin.editSignupPW.setText("abcde");
		// The entries now differ ("abcde" and "abcd"), which gives the same toast.
		signin.btnSignUp.performClick();
		assertEquals("incorrect password", ShadowToast.getTextOfLatestToast());

		signin.editSignupCPW.setText("abcde");
		signin.editSignupEmail.setText("user@cmon");
		signin.btnSignUp.performClick();
		assertEquals("invalid email", ShadowToast.getTextOfLatestToast());

		// The email is well-formed but is the seeded account's, so the request reaches the server
		// and is refused; the screen stays open, and its toast is the fourth after the three local
		// refusals.
		signin.editSignupEmail.setText(EMAIL);
		signin.btnSignUp.performClick();
		waitUntil(() -> !signin.pd.isShowing());
		assertFalse(signin.isFinishing());
		// the server's reason
		assertEquals(4, ShadowToast.shownToastCount());
	}

	/** The Facebook dialog loads the sign-in page, which leads to a cmon:// address with a session. */
	@Test
	public void facebookSigninFollowsThePage() throws Exception {
		SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
		signin.btnSigninFacebook.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView webView = dialog.findViewById(R.id.webView);
		String page;
		// The page is fetched from its address directly, because Robolectric's WebView does not
		// load pages; "&amp;" is unescaped so the address matches the one a browser would follow.
		try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
			page = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("&amp;", "&");
		}
		// Stops at a quote, '<' or whitespace, so the address comes out whole from an attribute or
		// text.
		Matcher address = Pattern.compile("cmon://[^\"'<\\s]+").matcher(page);
		assertTrue(address.find());

		// Calling the client's override does what following the link would; true means the app
		// took it, closing the dialog and signing in.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, address.group()));
		assertFalse(dialog.isShowing());
		waitUntil(signin::isFinishing);
		// The session kept is the one named by session= at the end of the address.
		assertTrue(address.group().endsWith("session=" + ServerInfo.getInstance().getSessionID()));
		assertTrue(login().getBoolean("facebook", false));
	}
}
