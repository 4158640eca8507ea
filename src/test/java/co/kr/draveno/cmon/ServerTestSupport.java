package co.kr.draveno.cmon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import co.kr.draveno.cmon.util.ServerInfo;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cmonserver.CmonServer;

/**
 * Gives each test a fresh server stand-in, seeded from stubs/seed.json, and points the app at it.
 */
public abstract class ServerTestSupport {
	protected static final String EMAIL = "user@cmon.la";
	protected static final String PASSWORD = "cmon1234";

	protected CmonServer server;

	@Before
	public void startServer() throws IOException {
		server = CmonServer.start(new File("stubs/seed.json"));
		ServerInfo.SERVERADDR = server.getAddress();
		ServerInfo.PLACESEARCHADDR = server.getPlaceSearchAddress();
		ServerInfo.getInstance().setSessionID(null);
		ServerInfo.getInstance().setLatestLocation(null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds: AQuery answers from its own threads. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			loadFor(Duration.ofMillis(20));
		}
	}

	protected static void loadFor(Duration duration) {
		long end = System.currentTimeMillis() + duration.toMillis();
		do {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		} while (System.currentTimeMillis() < end);
	}

	/** Opens the activity that the intent names, as the system would, and returns it resumed. */
	protected static <T extends Activity> T open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(activityClass, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity the given one started, opened. */
	protected static <T extends Activity> T openNext(Activity activity) {
		return open(shadowOf(activity).getNextStartedActivity());
	}

	/** Presses the positive button of the alert dialog shown last; its listener runs on the next loop. */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs the seeded account in on the server and keeps its session, as SigninActivity does. */
	protected void signIn() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.getAddress() + "Signin").openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(("id=user%40cmon.la&pw=" + PASSWORD).getBytes("UTF-8"));
		String cookie = connection.getHeaderField("Set-Cookie");
		ServerInfo.getInstance().setSessionID(cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';')));
	}
}
