/*
 * Robolectric tests of the timing, caching and failure rules behind the main screen, reusing
 * MainScreenTest's helpers through a static import. Tests seed SharedPreferences, start or stop
 * the StubServer and launch DalriDorMain. They then wait on list counts, toasts or stored values.
 * Where an answer must arrive at a chosen moment, the test holds the server's monitor while it
 * acts, as the inline comments note.
 */
package com.dalridor;

import static com.dalridor.AppTestSupport.findInWindows;
import static com.dalridor.AppTestSupport.texts;
import static com.dalridor.AppTestSupport.waitFor;
import static com.dalridor.MainScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.StubServer;

/** The rules the main screen's jobs rest on: Back timing, cache age, lists laid out while loading, weather retry, columns, update, offline. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenRulesTest {

	/**
	 * Leaves no server running: one is started so there is one to stop, and the system property
	 * keyed by StubServer's class name is then removed as well.
	 */
	static void stopServer() {
		AppTestSupport.startServer().stop();
		System.getProperties().remove(StubServer.class.getName());
	}

	@Test
	public void backAsksAgainAfterTwoSeconds() throws Exception {
		AppTestSupport.startServer();
		DalriDorMain main = launch();
		// The first Back shows the exit prompt. After 2.1 seconds the next Back counts as a first
		// press again, so the prompt reappears and the screen stays open.
		back(main);
		Thread.sleep(2100);
		ShadowToast.reset();
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void newsListRefreshesByItselfOnlyWhenItsCacheIsOlderThanTenMinutes() {
		AppTestSupport.startServer();
		prefs("cachedatas").edit().putString("3", CACHE).commit();
		// Column 3's cache is nine minutes old, under the ten-minute limit, so the headline list
		// keeps showing the cached entry.
		prefs("refreshtime").edit().putLong("3", System.currentTimeMillis() - 9 * 60000).commit();
		DalriDorMain main = launch();
		ListView otherColumn = newsList(main, 1);
		// Waiting for another column's news shows the server is answering, so the headline list
		// staying cached comes from the rule and not from a failure.
		waitFor(() -> texts(otherColumn).contains("深圳湾公园周末举办音乐节"), 10000);
		assertTrue(texts(newsList(main, 0)).contains("缓存新闻"));

		// At eleven minutes the cache is stale: the list refreshes by itself and refreshtime is
		// reset to within the last minute.
		prefs("refreshtime").edit().putLong("3", System.currentTimeMillis() - 11 * 60000).commit();
		ListView headlines = newsList(launch(), 0);
		waitFor(() -> texts(headlines).contains("头条新闻 第4条"), 10000);
		assertTrue(prefs("refreshtime").getLong("3", 0) > System.currentTimeMillis() - 60000);
	}

	/** For a second lays the list out again and again, one pixel shorter and back, while a page loads. */
	static void layOutWhileLoading(ListView list) {
		// The bottom alternates between its height and one pixel less, timed by the wall clock, so
		// layout passes keep coming while requests are in flight.
		int bottom = list.getBottom();
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end;)
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() == bottom ? bottom - 1 : bottom);
	}

	@Test
	public void listsLaidOutWhileAPageLoadsKeepWorking() {
		StubServer server = AppTestSupport.startServer();
		prefs("cachedatas").edit().putString("3", CACHE).commit();
		// A fresh refreshtime stops the headline list refreshing on its own, so only the pulls
		// below load it.
		prefs("refreshtime").edit().putLong("3", System.currentTimeMillis()).commit();
		DalriDorMain main = launch();
		main.findViewById(R.id.dalridor_leftmenu).performClick();
		ListView news = newsList(main, 0), services = listIn(main.findViewById(R.id.plv));
		waitFor(() -> services.getCount() == 12, 10000);
		pull(news);
		layOutWhileLoading(news);
		// After a refresh the news list has 13 rows. Tapping row 12 loads more, giving 23, and
		// tapping row 11 takes the services list from 12 to 14.
		waitFor(() -> news.getCount() == 13, 10000);
		news.performItemClick(null, 12, 0);
		layOutWhileLoading(news);
		waitFor(() -> news.getCount() == 23, 10000);
		services.performItemClick(null, 11, 0);
		layOutWhileLoading(services);
		waitFor(() -> services.getCount() == 14, 10000);
		pull(services); // back to the hidden refresh row at the top
		pull(services);
		layOutWhileLoading(services);
		// Two pulls refresh the services list back to its first 12 rows.
		waitFor(() -> services.getCount() == 12, 10000);
		prefs("columns").edit().putString("ids", "3,7,").putString("names", "头条,深圳,").commit();
		main.findViewById(R.id.dalridor_btn_customtop).performClick();
		ColumnCustom custom;
		synchronized (server) { // the server holds back its eight columns until the two saved ones show
			custom = Robolectric.buildActivity(ColumnCustom.class, next(main)).setup().get();
		}
		ListView columns = listIn(custom.findViewById(R.id.cc_linearlayout_plvcontainer));
		layOutWhileLoading(columns);
		// One header row plus eight columns.
		waitFor(() -> columns.getCount() == 1 + 8, 10000);
	}

	@Test
	public void aNewsRefreshEndingAfterTheMainScreenClosedStillSavesThePage() {
		StubServer server = AppTestSupport.startServer();
		prefs("cachedatas").edit().putString("3", CACHE).commit();
		prefs("refreshtime").edit().putLong("3", System.currentTimeMillis()).commit();
		ActivityController<DalriDorMain> controller = Robolectric.buildActivity(DalriDorMain.class).setup();
		synchronized (server) { // the answer comes once the screen is gone
			pull(newsList(controller.get(), 0));
			// The pause lets the request start before the screen is torn down. The answer can only
			// come after the monitor is released, once the activity is destroyed.
			SystemClock.sleep(300);
			controller.pause().stop().destroy();
		}
		// The new page still reaches the column 3 cache.
		waitFor(() -> prefs("cachedatas").getString("3", "").contains("头条新闻 第4条"), 10000);
	}

	@Test
	public void weatherIsRetriedAfterAFailureAndKeptForTheDay() {
		stopServer();
		DalriDorMain main = launch();
		View header = main.findViewById(R.id.lm_relativelayout1);
		// With no server, the weather fails with the network toast. Once the server is back, a
		// retry shows the weather within 25 seconds without relaunching.
		waitFor(() -> "网络不给力，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertFalse(texts(header).contains("多云转晴"));
		AppTestSupport.startServer();
		waitFor(() -> texts(header).contains("多云转晴"), 25000);

		stopServer();
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no server and no network, a new launch still shows the weather saved for today.
		assertTrue(texts(launch().findViewById(R.id.lm_relativelayout1)).contains("多云转晴"));
		String tomorrow = new SimpleDateFormat("MMdd").format(new Date(System.currentTimeMillis() + 86400000L));
		// A saved date other than today's MMdd value, here tomorrow's, stops the saved weather
		// from being shown.
		prefs("weather").edit().putString("date", tomorrow).commit();
		assertFalse(texts(launch().findViewById(R.id.lm_relativelayout1)).contains("多云转晴"));
	}

	@Test
	public void savedColumnsMakeTheTabsAndColumnCustomFallsBackToTheDefaults() {
		stopServer();
		// custom_ids and custom_names, in matching order with trailing commas, give the tabs.
		prefs("columns").edit().putString("custom_ids", "3,7,").putString("custom_names", "头条,深圳,").commit();
		DalriDorMain main = launch();
		assertEquals("[头条, 深圳]", texts(tabs(main)).toString());
		main.findViewById(R.id.dalridor_btn_customtop).performClick();
		ColumnCustom custom = Robolectric.buildActivity(ColumnCustom.class, next(main)).setup().get();
		waitFor(() -> "网络不给力，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()), 5000);
		ListView list = listIn(custom.findViewById(R.id.cc_linearlayout_plvcontainer));
		// With the server down, ColumnCustom shows its eight default columns under a header row.
		// Rows 1 and 2 are the saved columns 3 and 7 and are checked; row 3 is not.
		assertEquals(1 + 8, list.getCount());
		assertTrue(checked(list, 1) && checked(list, 2));
		assertFalse(checked(list, 3));
	}

	@Test
	public void updateCheckSaysUpToDateAndNeedsAnSdCardToDownload() {
		AppTestSupport.startServer();
		DalriDorMain main = withRightMenu();
		main.findViewById(R.id.rm_13).performClick();
		waitFor(() -> findInWindows(R.id.dialogupdate_btn_update) != null, 10000);
		findInWindows(R.id.dialogupdate_btn_update).performClick();
		// The server offers a newer version, but without a mounted card the download is refused
		// and nothing starts.
		assertEquals("SD卡不可用", ShadowToast.getTextOfLatestToast());
		assertNull(next(main));

		// Once the installed version equals the offered 1.1.0, the dialog says the app is current
		// and hides its buttons.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo("com.dalridor").versionName = "1.1.0";
		main.findViewById(R.id.rm_13).performClick();
		waitFor(() -> "当前已是最新版本".equals(text(R.id.dialogupdate_tv_message)), 10000);
		assertEquals(View.GONE, findInWindows(R.id.dialogupdate_linearlayout_btns).getVisibility());
	}

	@Test
	public void offlineDownloadNeedsAnSdCardAndStopsOnCancel() throws Exception {
		AppTestSupport.startServer();
		DalriDorMain main = withRightMenu();
		main.findViewById(R.id.rm_tv6).performClick();
		// Both offline actions need the card, and each refuses with its own toast.
		assertEquals("未检测到SD卡，无法离线下载", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.rm_tv6_1).performClick();
		assertEquals("未检测到SD卡，无法清除离线数据", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main.findViewById(R.id.rm_tv6).performClick();
		waitFor(() -> findInWindows(R.id.dialogoffline_btn_cancel) != null, 5000);
		findInWindows(R.id.dialogoffline_btn_cancel).performClick();
		// Cancel closes the progress dialog at once.
		assertNull(findInWindows(R.id.dialogoffline_probar));
		File offline = new File(main.getExternalCacheDir(), "offline");
		int saved = offline.exists() ? offline.list().length : 0;
		Thread.sleep(2000);
		// At most two new files appear in the two seconds after cancel, so the download has
		// stopped.
		assertTrue("at most the article under way of 77", (offline.exists() ? offline.list().length : 0) <= saved + 2);
	}
}
