/*
 * Builds the manifest's launcher activity from the package manager's launch intent, pumps the
 * looper four seconds for server answers and pictures, then builds the activity it started next
 * and pumps one second more. show prints each screen's title and visible texts, with hints in
 * brackets for empty fields, then draws the decor view into a bitmap saved as PNG under target/.
 * NATIVE graphics mode makes the drawing real, and the fixed qualifiers keep the screen size the
 * same every run.
 */
package co.kr.draveno.cmon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric is the app's host here. It starts the server stand-in, opens the manifest's
 * launcher activity and the sign-in screen that it opens on top, prints what each shows and writes
 * a screenshot of each to target/. Not part of the test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ServerTestSupport {

	@Test
	public void start() throws Exception {
		// does the native graphics' buffer and codec work once on this thread before AQuery's threads decode pictures
		Bitmap warm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		warm.copyPixelsToBuffer(IntBuffer.allocate(1));
		byte[] picture = Files.readAllBytes(Paths.get("stubs/images/item_room.png"));
		BitmapFactory.decodeByteArray(picture, 0, picture.length);
		warm.compress(Bitmap.CompressFormat.PNG, 100, new ByteArrayOutputStream());
		// The launcher comes from the manifest through the package manager, so a change of
		// launcher activity needs no change here.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// Four seconds lets the first screen's server calls and pictures arrive before it is
		// drawn.
		loadFor(Duration.ofSeconds(4));
		show(main, "start-main.png");

		// Takes the next started activity; if the first screen started none this is null and the
		// build below throws.
		Intent next = shadowOf(main).getNextStartedActivity();
		Activity signin = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		loadFor(Duration.ofSeconds(1));
		show(signin, "start-signin.png");
	}

	static void show(Activity activity, String png) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		printTexts(root);
		// The decor view's size follows the qualifiers: 360x640 dp at xhdpi's density of 2 gives
		// 720x1280 px; a zero-size view would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream creates no directories, so target/ must already exist.
		File file = new File("target", png);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screenshot: " + file.getAbsolutePath());
	}

	static void printTexts(View view) {
		// isShown is false for a hidden view or one under a hidden ancestor, so a hidden subtree
		// is skipped whole.
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// EditText is a TextView, so an empty field prints its hint in brackets instead.
			if (text.getText().length() > 0)
				System.out.println("   " + text.getText());
			else if (text.getHint() != null)
				System.out.println("   [" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
