/*
 * Robolectric tests of DalriDorMain as a user drives it. They cover tab clicks and swipes that
 * turn pages or open the sliding menus, and news and life-service lists that show cache, refresh
 * and load more. They also cover the right and bottom menus, column customising and push clicks.
 * The static helpers here are shared with MainScreenRulesTest: they launch the screen, read
 * preferences, take the next started Intent, find lists inside containers, and simulate touches
 * and Back, with settle() letting the main looper's animations finish. Each test starts the
 * StubServer first and checks started Intents, view states and saved preferences.
 */
package com.dalridor;

import static com.dalridor.AppTestSupport.bottomItem;
import static com.dalridor.AppTestSupport.findInWindows;
import static com.dalridor.AppTestSupport.texts;
import static com.dalridor.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.dalridor.adapter.MainPagerAdapter;
import com.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubserver.StubServer;

/** The main screen's jobs as a user reaches them: tabs, news lists, the three menus, columns, push. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** A cached first page of the headline column: 缓存头条 in the gallery, 缓存新闻 in the list. */
	static final String CACHE = "{'status':1,'message':'','pagesize':10,'total':'1/1','data':{'list':[{'n_id':1,"
			+ "'n_title':'缓存头条','n_content':'','n_image':''},{'n_id':2,'n_title':'缓存新闻','n_content':'','n_image':''}]}}";

	static DalriDorMain launch() {
		// setup() brings the activity to the resumed, visible state without waiting for any
		// request.
		return Robolectric.buildActivity(DalriDorMain.class).setup().get();
	}

	static SharedPreferences prefs(String name) {
		// Mode 0 is MODE_PRIVATE, and the files the app uses are read and seeded here by name.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	static Intent next(Activity activity) {
		// Takes the Intent off the shadow's queue, so a second call returns the next one or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	static ListView listIn(View view) {
		// Descends through first children until it reaches a ListView; a first-child chain that
		// ends in a plain view throws ClassCastException.
		while (!(view instanceof ListView))
			view = ((ViewGroup) view).getChildAt(0);
		return (ListView) view;
	}

	static ListView newsList(DalriDorMain main, int page) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.dalridor_viewpager);
		// The page index is the ViewPager adapter's position, and that item's view holds the list.
		return listIn(((MainPagerAdapter) pager.getAdapter()).getItem(page).getView());
	}

	static ViewGroup tabs(Activity main) {
		// The tab views are the children of the scrollable tab view's first child, one per column.
		return (ViewGroup) ((ViewGroup) main.findViewById(R.id.dalridor_scrollabletabview)).getChildAt(0);
	}

	/** A finger moved across the view (its own coordinates) in a fifth of a second, held, lifted. */
	static void drag(View view, float x0, float y0, float x1, float y1) {
		// Ten moves 20 ms apart spread the distance evenly; going from 300 to 20, the fifth move
		// is at 160. A last move to the end point at 400 ms holds the finger still before the lift
		// at 420 ms.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x1, y1, 0));
		settle();
	}

	/** Lets the animations started (menu slide, page scroll, list spring-back) run to their end. */
	static void settle() {
		// Advances the main looper by 500 ms of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static void back(Activity activity) {
		// Both down and up are sent, since Back is handled on a full press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	static DalriDorMain withRightMenu() {
		final DalriDorMain main = launch();
		main.findViewById(R.id.dalridor_rightmenu).performClick();
		// Returns only once the right menu is fully showing, so its entries can be tapped.
		waitFor(() -> main.getSlidingMenu().isMenuShowing(), 5000);
		return main;
	}

	/** The text shown by this view in any window, or null. */
	static String text(int id) {
		TextView view = (TextView) findInWindows(id);
		return view == null ? null : view.getText().toString();
	}

	static void pull(ListView list) {
		// The drag goes to the list's parent, from near the top down 290 pixels, which is the pull
		// that refreshes.
		drag((View) list.getParent(), 100, 10, 100, 300);
	}

	static boolean checked(ListView list, int position) {
		// The position is an adapter position, turned into a child index by subtracting the first
		// visible position, so the row must be on screen.
		return ((CheckedTextView) list.getChildAt(position - list.getFirstVisiblePosition())).isChecked();
	}

	@Test
	public void tabsAndSwipesTurnPagesAndTheMenuSideFollows() {
		AppTestSupport.startServer();
		DalriDorMain main = launch();
		SlidingMenu menu = main.getSlidingMenu();
		ViewPager pager = (ViewPager) main.findViewById(R.id.dalridor_viewpager);
		View window = main.getWindow().getDecorView();
		// Tab 6 selects page 6; a right-to-left swipe then moves to page 7, and the tab selection
		// follows.
		tabs(main).getChildAt(6).performClick();
		assertEquals(6, pager.getCurrentItem());
		drag(window, 300, 300, 20, 300);
		assertEquals(7, pager.getCurrentItem());
		assertTrue(tabs(main).getChildAt(7).isSelected());
		assertFalse(tabs(main).getChildAt(6).isSelected());
		// Page 7 is the last, so another such swipe opens the right menu instead of turning the
		// page.
		drag(window, 300, 300, 20, 300);
		assertTrue("the last page swipes the right menu open", menu.isMenuShowing());
		assertEquals(SlidingMenu.RIGHT, menu.getMode());
		back(main);
		assertFalse(menu.isMenuShowing());
		// Two left-to-right swipes go from 7 to 5, because middle pages only turn.
		drag(window, 20, 300, 300, 300);
		drag(window, 20, 300, 300, 300);
		assertEquals("middle pages swipe, no menu", 5, pager.getCurrentItem());
		assertFalse(menu.isMenuShowing());
		main.findViewById(R.id.dalridor_leftmenu).performClick();
		waitFor(menu::isMenuShowing, 5000);
		assertEquals(SlidingMenu.LEFT, menu.getMode());
		back(main);
		main.findViewById(R.id.dalridor_rightmenu).performClick();
		waitFor(menu::isMenuShowing, 5000);
		assertEquals(SlidingMenu.RIGHT, menu.getMode());
		back(main);
		// On page 0, a left-to-right swipe opens the left menu.
		tabs(main).getChildAt(0).performClick();
		drag(window, 20, 300, 300, 300);
		assertTrue("the first page swipes the left menu open", menu.isMenuShowing());
		assertEquals(SlidingMenu.LEFT, menu.getMode());
		// The first Back closes the menu, the second shows the exit prompt, and a third straight
		// after it finishes the screen.
		back(main);
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void newsListShowsItsCacheRefreshesLoadsMoreAndOpensArticles() {
		AppTestSupport.startServer();
		// A fresh refreshtime keeps the cache on screen until the pull.
		prefs("cachedatas").edit().putString("3", CACHE).commit();
		prefs("refreshtime").edit().putLong("3", System.currentTimeMillis()).commit();
		DalriDorMain main = launch();
		final ListView list = newsList(main, 0);
		assertTrue(texts(list).contains("缓存新闻"));

		pull(list);
		waitFor(() -> texts(list).contains("头条新闻 第4条"), 10000);
		Gallery gallery = (Gallery) list.findViewById(R.id.topimg_gallery);
		ViewGroup dots = (ViewGroup) list.findViewById(R.id.item_news_linearlayout1);
		// The gallery has three top stories. Selecting index 1 lights only the second dot, read as
		// a non-null bitmap on each dot's drawable.
		assertEquals(3, gallery.getCount());
		gallery.setSelection(1);
		waitFor(() -> true, 0);
		boolean[] on = new boolean[dots.getChildCount()];
		for (int i = 0; i < on.length; i++)
			on[i] = ((BitmapDrawable) ((ImageView) dots.getChildAt(i)).getDrawable()).getBitmap() != null;
		assertArrayEquals(new boolean[] { false, true, false }, on);
		gallery.performItemClick(gallery.getSelectedView(), 1, 0);
		Intent article = next(main);
		assertEquals(NewsContent.class.getName(), screen(article));
		// Gallery item 1 opens id 302; list row 2 opens id 304, with its title and article address
		// as extras.
		assertEquals(302, article.getIntExtra("newsid", 0));
		list.performItemClick(null, 2, 0);
		article = next(main);
		assertEquals(304, article.getIntExtra("newsid", 0));
		assertEquals("头条新闻 第4条", article.getStringExtra("newstitle"));
		assertEquals("http://www.news-site.example/article.php?n_id=304", article.getStringExtra("newsurl"));

		// Scrolling to the end loads page 2, the footer page 3; then the server has no more.
		int firstPage = list.getCount();
		// Drags upwards until the last row of the first page is visible.
		while (list.getFirstVisiblePosition() + list.getChildCount() < firstPage)
			drag((View) list.getParent(), 100, 300, 100, 20);
		// Reaching the end loads page 2, and tapping the footer loads page 3 with one more row.
		// The next tap gets the no-more toast, and the footer row then shows the same text.
		waitFor(() -> list.getCount() == 1 + 23 + 2 - 3, 10000);
		list.performItemClick(null, list.getCount() - 1, 0);
		waitFor(() -> list.getCount() == 1 + 24 + 2 - 3, 10000);
		list.performItemClick(null, list.getCount() - 1, 0);
		waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()), 10000);
		list.setSelection(list.getCount() - 1);
		waitFor(() -> texts(list).contains("没有更多了"), 5000);
	}

	@Test
	public void leftMenuShowsWeatherAndLifeServicesThatRefreshLoadMoreAndOpen() {
		AppTestSupport.startServer();
		final DalriDorMain main = launch();
		main.findViewById(R.id.dalridor_leftmenu).performClick();
		final ListView list = listIn(main.findViewById(R.id.plv));
		// The services list has 12 rows, and the weather header shows its wind text once both
		// answers are in.
		waitFor(() -> list.getCount() == 12 && texts(main.findViewById(R.id.lm_relativelayout1)).contains("东南风3级"), 10000);
		// Row 11 loads more, giving 14; row 13 then gets the no-more toast.
		list.performItemClick(null, 11, 0);
		waitFor(() -> list.getCount() == 14, 10000);
		list.performItemClick(null, 13, 0);
		waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()), 10000);
		list.performItemClick(null, 12, 0);
		Intent service = next(main);
		assertEquals(LifeService.class.getName(), screen(service));
		// Row 12 opens LifeService with an address that has no scheme.
		assertEquals("www.news-site.example/life/12.html", service.getStringExtra("url"));
		Robolectric.buildActivity(LifeService.class, service).setup();
		pull(list); // back to the hidden refresh row at the top
		pull(list);
		waitFor(() -> list.getCount() == 12, 10000);
	}

	@Test
	public void rightMenuItemsOpenTheirScreensAndSwitchSettings() {
		AppTestSupport.startServer();
		DalriDorMain main = withRightMenu();
		// The version shown is the installed one.
		assertEquals("1.0.0", ((TextView) main.findViewById(R.id.rm_13_2)).getText().toString());
		int[] items = { R.id.rm_tv2, R.id.rm_tv3, R.id.rm_tv11, R.id.rm_tv12 };
		Class<?>[] screens = { AccountManage.class, MyFavorite.class, SuggestionFeedback.class, About.class };
		for (int i = 0; i < items.length; i++) {
			main.findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), screen(next(main)));
		}
		// Without a login, the discuss entry starts nothing and offers a login button instead,
		// which opens AccountManage. With a uid saved in user_info, the entry opens MyDiscuss.
		main.findViewById(R.id.rm_tv4).performClick();
		assertNull(next(main));
		findInWindows(R.id.login).performClick();
		assertEquals(AccountManage.class.getName(), screen(next(main)));
		prefs("user_info").edit().putInt("uid", 1).putString("username", "reader").commit();
		main.findViewById(R.id.rm_tv4).performClick();
		assertEquals(MyDiscuss.class.getName(), screen(next(main)));

		main.findViewById(R.id.rm_tv7).performClick();
		// Turning push off must hold both in PushManager and in settings, checked on a fresh
		// launch.
		assertFalse("off, and the next start leaves it off", PushManager.isPushEnabled(launch())
				|| prefs("settings").getBoolean("push", true));
		main.findViewById(R.id.rm_tv7).performClick();
		assertTrue(PushManager.isPushEnabled(main) && prefs("settings").getBoolean("push", false));
		main.findViewById(R.id.rm_tv8).performClick();
		assertFalse(prefs("settings").getBoolean("image", true));
		main.findViewById(R.id.rm_tv8).performClick();
		assertTrue(prefs("settings").getBoolean("image", false));
		// rm_10_4 stores font size 0 and rm_10_2 stores 2, while the default read back when the
		// key is unset is 1.
		main.findViewById(R.id.rm_10_4).performClick();
		assertEquals(0, prefs("settings").getInt("fontsize", 1));
		main.findViewById(R.id.rm_10_2).performClick();
		assertEquals(2, prefs("settings").getInt("fontsize", 1));
	}

	@Test
	public void offlineDownloadShowsItsProgressAndClearingRemovesIt() {
		StubServer server = AppTestSupport.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Two saved columns, 28 and 25.
		prefs("columns").edit().putString("custom_ids", "28,25,").putString("custom_names", "国内,人文,").commit();
		DalriDorMain main = withRightMenu();
		synchronized (server) { // as on a device, the window is up before the first item is in
			main.findViewById(R.id.rm_tv6).performClick();
			waitFor(() -> findInWindows(R.id.dialogoffline_probar) != null, 5000);
		}
		ProgressBar bar = (ProgressBar) findInWindows(R.id.dialogoffline_probar);
		waitFor(() -> "离线下载完成".equals(text(R.id.dialogoffline_tv_status)), 30000);
		// The bar's maximum and final progress are both 14, counted as 8 + 6.
		assertEquals(8 + 6, bar.getMax());
		assertEquals(8 + 6, bar.getProgress());
		File offline = new File(main.getExternalCacheDir(), "offline");
		assertTrue(new File(offline, "2801.html").exists() && new File(offline, "a2506.png").exists());
		// The dialog closes by itself after finishing.
		waitFor(() -> findInWindows(R.id.dialogoffline_probar) == null, 5000);

		main.findViewById(R.id.rm_tv6_1).performClick();
		// Clearing removes the whole offline folder.
		waitFor(() -> "离线数据已清除".equals(text(R.id.dialogofflineclear_tv_status)), 5000);
		assertFalse(offline.exists());
	}

	@Test
	public void updateCheckOffersTheNewVersionAndDownloadsIt() {
		AppTestSupport.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DalriDorMain main = withRightMenu();
		main.findViewById(R.id.rm_13).performClick();
		// A checking popup shows first and is gone by the time the offer dialog appears.
		assertEquals("检查更新", text(R.id.dialogofflineclear_tv_status));
		waitFor(() -> findInWindows(R.id.dialogupdate_btn_update) != null, 10000);
		assertEquals("发现新版本 1.1.0", text(R.id.dialogupdate_tv_status));
		assertNull("the checking popup is gone", findInWindows(R.id.dialogofflineclear_tv_status));
		findInWindows(R.id.dialogupdate_btn_update).performClick();
		// The download ends by starting an install Intent for an apk whose file is 4096 bytes
		// long.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
		Intent install = next(main);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("the stub's apk", 4096, new File(install.getData().getPath()).length());
	}

	@Test
	public void bottomMenuItemsOpenTheirScreens() {
		AppTestSupport.startServer();
		DalriDorMain main = launch();
		main.findViewById(R.id.dalridor_btn_bottommenu).performClick();
		waitFor(() -> findInWindows(R.id.silding) != null && findInWindows(R.id.silding).getWidth() > 0, 5000);
		ViewGroup menu = (ViewGroup) findInWindows(R.id.silding);
		// Each item is measured as high as the menu itself.
		assertEquals("items as high as the menu", menu.getHeight(), menu.getChildAt(0).getMeasuredHeight());
		findInWindows(R.id.sid_hand_btn).performClick();
		Class<?>[] screens = { DigitalNewspaper.class, DalridorWeibo.class, Forum.class,
				NewspaperSubscription.class, NewsSearch_v2.class, VoteList.class };
		// Items 2 to 7 start the listed screens in order, and each screen is also built from its
		// Intent.
		for (int item = 2; item <= 7; item++) {
			bottomItem(main, item);
			Intent intent = next(main);
			assertEquals(screens[item - 2].getName(), screen(intent));
			Robolectric.buildActivity(screens[item - 2].asSubclass(Activity.class), intent).setup();
		}
		// Item 1 opens a popup whose call choice dials the number in the tel: address.
		bottomItem(main, 1);
		findInWindows(R.id.disclose_call).performClick();
		Intent call = next(main);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:12345678", call.getDataString());
		bottomItem(main, 1);
		findInWindows(R.id.disclose_app).performClick();
		assertEquals(Disclose.class.getName(), screen(next(main)));
	}

	@Test
	public void columnCustomTogglesColumnsAndRestartsTheMainScreenWithThem() {
		AppTestSupport.startServer();
		DalriDorMain main = launch();
		main.findViewById(R.id.dalridor_btn_customtop).performClick();
		// Opening column customising finishes the main screen, which ColumnCustom later restarts.
		assertTrue(main.isFinishing());
		ColumnCustom custom = Robolectric.buildActivity(ColumnCustom.class, next(main)).setup().get();
		// With the server up, the defaults are saved under ids in the server's order.
		waitFor(() -> prefs("columns").getString("ids", "").equals("3,7,28,13,16,25,22,19,"), 10000);
		final ListView list = listIn(custom.findViewById(R.id.cc_linearlayout_plvcontainer));
		waitFor(() -> list.getChildCount() > 2, 5000);
		// Row 1 is the headline column and stays checked despite the tap; row 2, column 7, becomes
		// unchecked.
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, 2, 0);
		waitFor(() -> true, 0);
		assertTrue("the headline stays", checked(list, 1));
		assertFalse(checked(list, 2));
		assertTrue(checked(list, 3));
		custom.findViewById(R.id.cc_iv_back).performClick();
		// Leaving saves the remaining ids under custom_ids with 7 removed, and restarts the main
		// screen with seven tabs and seven pages.
		assertEquals("3,28,13,16,25,22,19,", prefs("columns").getString("custom_ids", ""));
		DalriDorMain restarted = Robolectric.buildActivity(DalriDorMain.class, next(custom)).setup().get();
		assertEquals("[头条, 国内, 国际, 财经, 人文, 综艺, 体育]", texts(tabs(restarted)).toString());
		assertEquals(7, ((ViewPager) restarted.findViewById(R.id.dalridor_viewpager)).getAdapter().getCount());
	}

	static Intent pushClick(String content) {
		// The broadcast is a notification click carrying the article as custom-content JSON. The
		// article is started from the application context, so its Intent is read from the
		// application's shadow.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK")
				.putExtra("extra_extra_custom_content", content));
		waitFor(() -> true, 0);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void pushNotificationClickOpensItsArticleOnceInPlaceOfTheOpenOne() {
		AppTestSupport.startServer();
		Intent article = pushClick("{'n_id':302,'n_title':'地铁新线路今日开通试运营',"
				+ "'n_content':'http://www.news-site.example/article.php?n_id=302','n_replies':1}");
		assertEquals(NewsContent.class.getName(), screen(article));
		assertEquals(302, article.getIntExtra("newsid", 0));
		assertEquals("地铁新线路今日开通试运营", article.getStringExtra("newstitle"));
		assertEquals("http://www.news-site.example/article.php?n_id=302", article.getStringExtra("newsurl"));
		NewsContent open = Robolectric.buildActivity(NewsContent.class, article).setup().get();
		// A second click while an article is open starts the new article and finishes the open
		// one, and only one Intent is started.
		assertEquals(701, pushClick("{'n_id':701,'n_title':'t','n_content':'http://www.news-site.example/article.php?n_id=701',"
				+ "'n_replies':0}").getIntExtra("newsid", 0));
		assertTrue(open.isFinishing());
		assertNull("one article, not two", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
