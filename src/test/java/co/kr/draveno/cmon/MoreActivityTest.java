/*
 * Robolectric tests of the More and My screens and of push messages: info pages, the language
 * switch, rating, logout, GCM delivery and the redirect to sign-in on 401. The language stored by
 * ResourceManager is shared application state, so once a test sets it, every activity built later
 * in that test uses it. deliver runs the whole push path by hand: the broadcast, the started
 * service intent, then onHandleIntent on a built service.
 */
package co.kr.draveno.cmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import co.kr.draveno.cmon.util.ResourceManager;
import co.kr.draveno.cmon.util.ServerInfo;

import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest extends ServerTestSupport {

	/**
	 * The Robolectric application, which the preferences, broadcasts and notification manager
	 * below all use.
	 */
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static boolean isLao(CharSequence text) {
		// Text counts as Lao when any code point lies in the Unicode Lao block, U+0E80 to U+0EFF;
		// a single Lao letter is enough.
		return text.codePoints().anyMatch(c -> c >= 0x0E80 && c <= 0x0EFF);
	}

	/** The six info pages open from More and My, with title and text in the chosen language. */
	@Test
	public void infoPagesInBothLanguages() {
		// The screens are built after the language is set, so each pass shows that language's
		// pages.
		for (int language = 0; language <= 1; language++) {
			ResourceManager.setLanguage(app(), language);
			MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
			MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
			for (View button : Arrays.asList(more.btnAboutus, more.btnFAQ, more.btnContactus, more.btnTerms,
					more.btnPrivacy, my.btnNotice)) {
				button.performClick();
				// The page is taken from the activity that owns the button: More for five of the
				// buttons and My for the notice.
				ActionbarActivity page = openNext((Activity) button.getContext());
				// The page's text is the first child of its content view.
				TextView text = (TextView) ((android.view.ViewGroup) page.contentView).getChildAt(0);
				assertTrue(page.getTitle().length() > 0 && text.getText().length() > 0);
				// Title and text must be Lao exactly when language 1 is set.
				assertEquals(language == 1, isLao(page.getTitle()));
				assertEquals(language == 1, isLao(text.getText()));
			}
		}
	}

	/** Setting stores the chosen language and starts the app again, so every screen uses it. */
	@Test
	public void settingChoosesTheLanguage() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.btnSetting.performClick();
		SettingActivity setting = openNext(more);
		// Position 1 picks Lao, the stored value checked below.
		setting.listItem.performItemClick(null, 1, 1);
		assertTrue(setting.isFinishing());
		assertEquals(1, ResourceManager.getLanguage(app()));
		Intent restart = shadowOf(setting).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());

		FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		// A screen built after the switch already uses the Lao title string.
		assertEquals(app().getString(R.string.title_favorite_lao), favorites.getTitle().toString());
	}

	/** Rate us opens the app's page in the store. */
	@Test
	public void rateUsOpensTheStorePage() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.btnRateus.performClick();
		Intent store = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=co.kr.draveno.cmon", store.getDataString());
	}

	/** Logging out clears the saved login and the session and opens sign-in. */
	@Test
	public void logout() {
		// Seeds a saved login and a session, so logout has something to clear.
		app().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putString("email", EMAIL).putString("pw", PASSWORD).commit();
		ServerInfo.getInstance().setSessionID("abc");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.btnLogout.performClick();

		assertTrue(more.isFinishing());
		// The password is emptied, not removed; the default null would mean a missing key.
		assertEquals("", app().getSharedPreferences("login", Context.MODE_PRIVATE).getString("pw", null));
		assertEquals("", ServerInfo.getInstance().getSessionID());
		assertEquals(SigninActivity.class.getName(),
				shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	/** A GCM message reaches the receiver, the service shows a notification, and it opens the main screen. */
	@Test
	public void pushMessageShowsNotification() throws Exception {
		// The payload goes in URL-encoded under the jobj extra.
		Notification notification = deliver(new Intent().putExtra("jobj",
				URLEncoder.encode("{\"type\":\"notice\",\"message\":\"New coupons near you\"}", "UTF-8")));
		assertEquals("New coupons near you", shadowOf(notification).getContentText());
		// The notification's PendingIntent holds the MainActivity intent it will start.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntents()[0];
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
	}

	/** Only plain messages with a readable payload are shown. */
	@Test
	public void otherMessagesShowNothing() throws Exception {
		// A deleted_messages type is dropped even though its encoded payload is a readable empty
		// object; an unreadable payload is dropped as well.
		assertEquals(null, deliver(new Intent().putExtra("message_type", "deleted_messages").putExtra("jobj", "%7B%7D")));
		assertEquals(null, deliver(new Intent().putExtra("jobj", "not json")));
	}

	static Notification deliver(Intent message) {
		// The GCM receive action, restricted to this app's package, is what reaches
		// GcmBroadcastReceiver.
		app().sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName()));
		// Broadcasts are dispatched on the main looper, so idling it runs onReceive.
		shadowOf(Looper.getMainLooper()).idle();
		Intent work = shadowOf(app()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), work.getComponent().getClassName());
		// The service is built and its handler called directly; no background thread runs it here.
		GcmIntentService service = Robolectric.buildService(GcmIntentService.class, work).create().get();
		service.onHandleIntent(work);
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns the first notification, or null when the service showed none.
		return shadowOf(notifications).getAllNotifications().isEmpty() ? null
				: shadowOf(notifications).getAllNotifications().get(0);
	}

	/** Screens that need a user go back to sign-in when the server answers 401. */
	@Test
	public void withoutSessionScreensOpenSignin() {
		for (Class<? extends Activity> screen : Arrays.asList(FavoriteActivity.class, MyCouponActivity.class,
				MyShopActivity.class, MyinfoActivity.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			// The screen learns of the 401 only when the server answers, so the test waits until
			// sign-in has been started.
			waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
			assertEquals(SigninActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			assertTrue(activity.isFinishing());
		}

		ItemViewActivity view = openItem(1);
		// Favoriting an item needs a session, even though viewing it does not.
		view.btnFavorite.performClick();
		waitUntil(view::isFinishing);
		assertEquals(SigninActivity.class.getName(),
				shadowOf(view).getNextStartedActivity().getComponent().getClassName());
	}
}
