/*
 * Walks the app's start on Robolectric against the stub server. Each test builds an activity,
 * takes the intent it started with nextStarted, and builds the next activity from that intent. The
 * first test pages the Guide gallery to its end, then checks the main screen's tabs, the update
 * offer and the weather text in the left menu. The second test marks the first run as done, so
 * Splash skips Guide.
 */
package com.dalridor;

import static com.dalridor.AppTestSupport.nextStarted;
import static com.dalridor.AppTestSupport.texts;
import static com.dalridor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.TextView;

import com.dalridor.base.listview.ScrollableTabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * The start as a user makes it: Splash, Guide on the first run, then the main screen with the
 * stub server's columns, news and weather. README's start command runs this class: it prints what
 * each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	/**
	 * Prints every text found under the activity's decor view, so a run of the test shows what
	 * each screen holds.
	 */
	static void show(String name, Activity activity) {
		System.out.println("== " + name + ": " + texts(activity.getWindow().getDecorView()));
	}

	@Test
	public void firstRunGoesThroughGuideToTheMainScreen() {
		AppTestSupport.startServer();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		show("Splash", splash);
		Intent toGuide = nextStarted(splash);
		assertEquals(Guide.class.getName(), toGuide.getComponent().getClassName());

		Guide guide = Robolectric.buildActivity(Guide.class, toGuide).setup().get();
		Gallery gallery = guide.gallery;
		// Starts at 1 because the gallery already shows page 0 when Guide opens. The assertion
		// after the loop needs DalriDorMain to have been started once every page has been
		// selected.
		for (int page = 1; page < gallery.getCount(); page++) {
			System.out.println("== Guide: page " + page + " of " + gallery.getCount());
			gallery.setSelection(page);
			waitFor(() -> true, 0);
		}
		Intent toMain = nextStarted(guide);
		assertEquals(DalriDorMain.class.getName(), toMain.getComponent().getClassName());

		// The window is given focus as it would be once the screen appears on a device.
		final DalriDorMain main = Robolectric.buildActivity(DalriDorMain.class, toMain).setup()
				.windowFocusChanged(true).get();
		ScrollableTabView tabs = (ScrollableTabView) main.findViewById(R.id.dalridor_scrollabletabview);
		List<String> tabTexts = texts(tabs);
		assertEquals(8, tabTexts.size());
		assertEquals("头条", tabTexts.get(0));
		// Waits, for at most 10000, until the window shows more than 20 texts. At that point the
		// server's news has filled the main screen beyond the eight tab titles.
		waitFor(() -> texts(main.getWindow().getDecorView()).size() > 20, 10000);
		show("DalriDorMain", main);
		// The update dialog sits in its own window, outside main's decor view, so it is found with
		// findInWindows. Its status text must end with the offered version, 1.1.0.
		TextView update = (TextView) AppTestSupport.findInWindows(R.id.dialogupdate_tv_status);
		System.out.println("== update offer: " + texts(update.getRootView()));
		assertTrue(update.getText().toString().endsWith("1.1.0"));
		main.findViewById(R.id.dalridor_leftmenu).performClick();
		// The left menu must be open and the weather text loaded before the screen is printed.
		waitFor(() -> main.getSlidingMenu().isMenuShowing()
				&& texts(main.getWindow().getDecorView()).contains("多云转晴"), 10000);
		show("DalriDorMain, left menu", main);
	}

	@Test
	public void laterRunsGoStraightToTheMainScreen() {
		AppTestSupport.startServer();
		// Setting isfirst to false in the app's com.dalridor.v1.0.1 preferences marks the first
		// run as done, so Splash starts DalriDorMain instead of Guide.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.dalridor.v1.0.1", 0).edit()
				.putBoolean("isfirst", false).commit();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals(DalriDorMain.class.getName(), nextStarted(splash).getComponent().getClassName());
	}
}
