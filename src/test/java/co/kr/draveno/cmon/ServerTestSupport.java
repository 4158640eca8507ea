/*
 * Base class for Robolectric tests: before each test it starts CmonServer from stubs/seed.json,
 * points ServerInfo's addresses at it, clears the session and location, and collects what AQuery
 * catches; after each test it stops the servers and fails the test if anything was collected. The
 * static helpers act as the system and the user would: open and openNext build activities from
 * started intents, returnResult and pickPicture answer result requests, and waitUntil and loadFor
 * pump the main looper while AQuery's threads answer. fetch and signIn talk to the server directly
 * with the session kept in ServerInfo, so signIn must run before any fetch that needs a signed-in
 * account.
 */
package co.kr.draveno.cmon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import co.kr.draveno.cmon.entity.ItemEntity;
import co.kr.draveno.cmon.util.ServerInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import cmonserver.CmonServer;

import com.androidquery.util.AQUtility;
import com.sun.net.httpserver.HttpServer;

/**
 * Gives each test a fresh server stand-in, seeded from stubs/seed.json, and points the app at it.
 */
public abstract class ServerTestSupport {
	/**
	 * Must match the account in stubs/seed.json; signIn sends this email percent-encoded by hand,
	 * so changing EMAIL alone leaves signIn on the old address.
	 */
	protected static final String EMAIL = "user@cmon.la";
	protected static final String PASSWORD = "cmon1234";

	protected CmonServer server;
	/**
	 * Set only by answerEverything, and stopped in stopServer only when set.
	 */
	HttpServer other;
	/** What AQuery caught and only logged, such as an app callback that threw and so never ran to its end. */
	final List<Throwable> reported = new CopyOnWriteArrayList<Throwable>();

	@Before
	public void startServer() throws IOException {
		// A fresh server for every test keeps one test's posts and accounts out of the next.
		server = CmonServer.start(new File("stubs/seed.json"));
		ServerInfo.SERVERADDR = server.getAddress();
		ServerInfo.PLACESEARCHADDR = server.getPlaceSearchAddress();
		// Session and location sit in a singleton that outlives a test; clearing them makes every
		// test start signed out and with no position.
		ServerInfo.getInstance().setSessionID(null);
		ServerInfo.getInstance().setLatestLocation(null);
		// Errors go to the list instead of only the log, so stopServer can fail a test whose
		// callback threw.
		AQUtility.setExceptionHandler((thread, e) -> reported.add(e));
	}

	@After
	public void stopServer() {
		server.stop();
		if (other != null)
			other.stop(0);
		// Checked after both servers are stopped, so they close even when this assertion fails.
		assertTrue("AQuery reported " + reported, reported.isEmpty());
	}

	/** Points the app at a second server on this machine that answers every request with the status and body given, as the stand-in never does. */
	protected void answerEverything(int status, String body) throws IOException {
		// Port 0 lets the system pick a free port, read back below for SERVERADDR.
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			// The length sent is the UTF-8 byte count, which differs from the string length once
			// the body holds non-ASCII characters.
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		other.start();
		ServerInfo.SERVERADDR = "http://127.0.0.1:" + other.getAddress().getPort() + "/CMONServer/";
	}

	/** Runs the main looper until the condition holds: AQuery answers from its own threads. */
	protected static void waitUntil(BooleanSupplier condition) {
		// Ten seconds of wall time; each round pumps for about 20 ms, so the condition is checked
		// about every 20 ms until it holds or the AssertionError is thrown.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			loadFor(Duration.ofMillis(20));
		}
	}

	protected static void loadFor(Duration duration) {
		long end = System.currentTimeMillis() + duration.toMillis();
		// do-while makes even a zero duration run one round; the sleep lets AQuery's threads post
		// their answers, and idleFor then advances the looper's clock 20 ms and runs what is due,
		// delayed posts included. For example, 100 ms runs about five rounds.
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
		// getNextStartedActivity removes the intent from the queue, so each started activity can
		// be opened only once.
		return open(shadowOf(activity).getNextStartedActivity());
	}

	/** Presses the positive button of the question on screen once it shows; its listener runs on the next loop. */
	protected static void confirm() {
		// The question may appear only after a server answer, so the looper is pumped until it
		// shows.
		waitUntil(() -> question() != null);
		question().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog question() {
		// ProgressDialog extends AlertDialog, so it is excluded, or a progress dialog on screen
		// would be taken for the question; the first showing one is returned, null when none.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing())
				return (AlertDialog) dialog;
		return null;
	}

	/** Opens the item screen for an item id and waits for the item to load. */
	protected static ItemViewActivity openItem(int id) {
		ItemViewActivity view = Robolectric.buildActivity(ItemViewActivity.class,
				new Intent().putExtra("entity", item(id))).setup().get();
		// item(id) carries an empty title, so a non-empty one marks the load as done.
		waitUntil(() -> view.entity.getTitle().length() > 0);
		return view;
	}

	/** An item as a list hands it on: its id, with the rest still to load. */
	protected static ItemEntity item(int id) {
		try {
			return ItemEntity.fromJSONObject(new JSONObject().put("id", id).put("title", ""));
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** A tap on the view: down, up, and the wait that confirms it is a single tap. */
	protected static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at the same point make a short press; the 400 ms pump outlasts
		// the 300 ms double-tap timeout, so a gesture detector settles on a single tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		loadFor(Duration.ofMillis(400));
	}

	/** Answers the gallery pick the activity started last with a picture, through the media store's DATA column. */
	protected static void pickPicture(Activity activity) {
		String path = new File("stubs/images/item_room.png").getAbsolutePath();
		Uri uri = Uri.parse("content://gallery/picture/1");
		// Every column name maps to index 0 and every string read returns the file's path, so
		// whatever column the app reads, it gets the path; close has nothing to release.
		shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String column) {
				return 0;
			}

			@Override
			public String getString(int column) {
				return path;
			}

			@Override
			public void close() {
			}
		});
		// The answer goes to the next unconsumed result request, so the gallery pick must be the
		// latest one still waiting.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** Hands the result of the finished activity back to the one that started it with the request. */
	protected static void returnResult(Activity caller, Intent request, Activity finished) {
		// A screen that did not close fails here instead of handing back an unset result.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The device reports a position, and the app's first screen starts and reads it. */
	protected static void startMainAt(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The last known GPS position is set before MainActivity is built, so its setup can read
		// it.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Asks the server directly, with the app's session, as another screen of the app would. */
	protected static String fetch(String path) throws IOException {
		return fetch(path, null);
	}

	/** As fetch(path), posting the form when there is one. */
	protected static String fetch(String path, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(ServerInfo.getAddress(path)).openConnection();
		connection.setRequestProperty("Cookie", "JSESSIONID=" + ServerInfo.getInstance().getSessionID());
		// setDoOutput turns the request into a POST with the form as body; without a form it stays
		// a GET.
		if (form != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(form.getBytes("UTF-8"));
		}
		try (InputStream in = connection.getInputStream()) {
			// The "\\A" delimiter makes the whole stream one token; an empty body throws
			// NoSuchElementException, and an error status already throws IOException from
			// getInputStream.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	protected static JSONObject get(String path) throws Exception {
		return new JSONObject(fetch(path));
	}

	/** Signs the seeded account in on the server and keeps its session, as SigninActivity does. */
	protected void signIn() throws IOException {
		// Uses server's own address rather than ServerInfo's, so it still reaches CmonServer after
		// answerEverything has pointed the app elsewhere.
		HttpURLConnection connection = (HttpURLConnection) new URL(server.getAddress() + "Signin").openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(("id=user%40cmon.la&pw=" + PASSWORD).getBytes("UTF-8"));
		String cookie = connection.getHeaderField("Set-Cookie");
		// Keeps the cookie's value between its first '=' and first ';': "JSESSIONID=abc; Path=/"
		// yields "abc"; a cookie without ';' throws here.
		ServerInfo.getInstance().setSessionID(cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';')));
	}
}
