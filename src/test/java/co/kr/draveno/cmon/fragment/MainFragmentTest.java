/*
 * Robolectric tests of the launcher screen that build MainActivity through its lifecycle and then
 * poll with waitUntil until the adapter of the MainFragment in R.id.fragmentMain shows an expected
 * number of headers. The first test checks the full grid. The second makes every request get the
 * reply "{}" and resumes the screen so the grid shrinks to the ad header, then destroys the screen
 * and waits a second with no assertion.
 */
package co.kr.draveno.cmon.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import co.kr.draveno.cmon.MainActivity;
import co.kr.draveno.cmon.R;
import co.kr.draveno.cmon.ServerTestSupport;
import co.kr.draveno.cmon.SigninActivity;
import co.kr.draveno.cmon.util.ServerInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest extends ServerTestSupport {

	/** The launcher shows the home grid from MainRecommendation and opens sign-in on top. */
	@Test
	public void mainShowsRecommendationsAndOpensSignin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Robolectric records the intent that setup started, so this reads it without opening
		// SigninActivity.
		assertEquals(SigninActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		MainFragment fragment = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
		// The grid fills some time after setup, so its count is polled before the header count is
		// read.
		waitUntil(() -> fragment.adapter.getCount() > 0);
		// the ad header and one section for each of the nine categories
		assertEquals(10, fragment.adapter.getNumHeaders());
	}

	/** A reply without its arrays leaves only the ad header; one that comes once the screen is gone is dropped. */
	@Test
	public void repliesTheGridCannotUse() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainFragment fragment = (MainFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
		waitUntil(() -> fragment.adapter.getNumHeaders() == 10);
		// From here every request gets an empty JSON object, which has none of the grid's arrays.
		answerEverything(200, "{}");
		controller.pause().resume();
		// The pause and resume make the fragment ask again; with the "{}" reply only the ad header
		// stays, so the count drops from 10 to 1.
		waitUntil(() -> fragment.adapter.getNumHeaders() == 1);

		ServerInfo.SERVERADDR = server.getAddress();
		controller.pause().resume().pause().stop().destroy();
		// Gives any reply still on its way a second to arrive after destroy; this step passes as
		// long as nothing throws.
		loadFor(Duration.ofSeconds(1));
	}
}
