/*
 * Robolectric tests drive the reading screens end to end against a local HTTP server started
 * through AppTestSupport: article view, comment list and posting, favourites, sharing, the user's
 * own comments, keyword and web search, and offline download. The helpers build activities with
 * the same intent extras the app uses, seed comments through APIBusiness, fake a login by writing
 * the user_info preferences, and replay finger drags so that pull-to-refresh and load-more go
 * through real touch handling. Each test starts the server before building any activity, because
 * activities begin loading during setup. waitFor polls until asynchronous results land. Some tests
 * hold the server's monitor so that its answers are held back while a list is being laid out.
 */
package com.dalridor;

import static com.dalridor.AppTestSupport.bottomItem;
import static com.dalridor.AppTestSupport.findInWindows;
import static com.dalridor.AppTestSupport.nextStarted;
import static com.dalridor.AppTestSupport.texts;
import static com.dalridor.AppTestSupport.waitFor;
import static com.dalridor.MainScreenRulesTest.layOutWhileLoading;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dalridor.APIbusiness.APIBusiness;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.a.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.StubServer;

/** Jobs 9 to 15: article, comments, favourites, share, my comments, search, offline reading. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
	/**
	 * Prefix of every article address, with the numeric id appended. For example, article 304
	 * loads SITE + 304, which the tests compare with the WebView's last loaded URL and with saved
	 * favourite and intent URLs.
	 */
	static final String SITE = "http://www.news-site.example/article.php?n_id=";

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Depth-first search in child order that returns the first matching view whose isShown is
	 * true, or null if none matches. Because hidden views are skipped, a search inside a ViewPager
	 * or an activity finds the list that is actually on screen. Most callers use the result
	 * without a null check.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v) && v.isShown())
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}

	/** A finger drag over v by (dx, dy), held still before lifting (no fling). */
	static void drag(View v, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// The drag is centred on the view. The start sits half the vertical distance above the
		// centre, so a downward drag of 800 on a view 1000 high runs from y=100 to y=900.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f - dy / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 16 ms apart spread the distance evenly, so the gesture passes the touch slop
		// and reads as a scroll.
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		// A final move to the same point 900 ms after the down event brings the tracked velocity
		// to about zero, so the lift that follows does not start a fling.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 910, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// The zero-timeout waitFor with an always-true condition is this file's way of settling
		// after an action before the caller checks anything.
		waitFor(() -> true, 0);
	}

	/** Swipes down to the top, then pulls. Like a user, it lets the last load finish first. */
	static void pullToRefresh(PullToRefreshListView plv) {
		// Sleeps briefly so that a load still running finishes before the gesture, as a user's
		// pause would.
		SystemClock.sleep(300);
		// Drags down by 80% of the height until the inner list cannot scroll up any further. The
		// 300-pixel pull that follows then starts from the top, where it pulls the refresh header
		// instead of scrolling. If the list never reaches the top, the loop does not end.
		while (find(plv, ListView.class).canScrollVertically(-1))
			drag(plv, 0, plv.getHeight() * 0.8f);
		drag(plv, 0, 300);
	}

	/** Swipes up until the last row shows; the list then reports its last item. */
	static void scrollToEnd(PullToRefreshListView plv) {
		// The do-while always drags at least once, even when the last row is already visible. That
		// drag is what asks the list to load its next page.
		ListView list = find(plv, ListView.class);
		SystemClock.sleep(300);
		do
			drag(plv, 0, -plv.getHeight() * 0.8f);
		while (list.getLastVisiblePosition() < list.getCount() - 1);
	}

	static WebView web(Activity a) {
		return find(a.getWindow().getDecorView(), WebView.class);
	}

	static List<String> shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Logged in as UserLogin leaves it after the stub's seed account reader (uid 1). */
	static void login() {
		// commit writes synchronously, so activities built afterwards see the login. uid 1 and the
		// name "reader" match the addComments calls that seed this user's comments elsewhere in
		// the file.
		app().getSharedPreferences("user_info", 0).edit().putInt("uid", 1).putString("username", "reader")
				.putString("email", "reader@example.com").putString("accountids", "1")
				.putString("accountnames", "reader").putString("accountemails", "reader@example.com")
				.putString("islogin", "1").commit();
	}

	/** An article as a news row opens it. */
	static NewsContent article(int id, String title, int replies) {
		// The article page reads these four extras. setup runs create, start and resume, so the
		// WebView has already been handed its URL when this returns.
		Intent i = new Intent(app(), NewsContent.class).putExtra("newsurl", SITE + id).putExtra("newsid", id)
				.putExtra("newsrep", replies).putExtra("newstitle", title);
		return Robolectric.buildActivity(NewsContent.class, i).setup().get();
	}

	static DalriDorMain main() {
		return Robolectric.buildActivity(DalriDorMain.class).setup().get();
	}

	/** Opens the main screen's right menu and taps one of its entries. */
	static void rightMenu(DalriDorMain main, int entry) {
		// The menu entries are only tappable once the sliding menu is open, so the tap waits up to
		// 5 s for it to show.
		main.findViewById(R.id.dalridor_rightmenu).performClick();
		waitFor(() -> main.getSlidingMenu().isMenuShowing(), 5000);
		main.findViewById(entry).performClick();
	}

	/**
	 * Each comment must come back with status 1. The texts are numbered from 1 to n, so n=10
	 * yields ten distinct rows.
	 */
	static void addComments(int newsId, int uid, String user, int n) {
		for (int i = 1; i <= n; i++)
			assertEquals(1, APIBusiness.addComment(newsId + "", uid + "", user, "评论" + i, null).getStatus());
	}

	static void click(int id) {
		// findInWindows also searches dialog and popup windows, which is how the comment, share
		// and login windows are reached.
		findInWindows(id).performClick();
		waitFor(() -> true, 0);
	}

	static void write(String text) {
		((EditText) findInWindows(R.id.comwin_et_write)).setText(text);
	}

	// ---------------------------------------------------------------- 9. article

	@Test
	public void articleOpensFromANewsRowWithItsCommentsPageAndCloses() {
		AppTestSupport.startServer();
		DalriDorMain main = main();
		// The list has loaded once this row title appears. Position 2 of that list is article 304,
		// as the URL check below confirms.
		waitFor(() -> shown(main).contains("头条新闻 第4条"), 10000);
		find(main.getWindow().getDecorView(), ListView.class).performItemClick(null, 2, 0);
		// Builds the article from the intent the main screen started, so the extras under test are
		// the app's own.
		NewsContent article = Robolectric.buildActivity(NewsContent.class, nextStarted(main)).setup().get();
		WebView web = web(article);
		assertEquals(SITE + 304, shadowOf(web).getLastLoadedUrl());
		// With no font size chosen in the right menu, the zoom stays at 100.
		assertEquals(100, web.getSettings().getTextZoom());
		article.findViewById(R.id.content_btn_comm).performClick();
		assertEquals(1, article.getViewPager().getCurrentItem());
		waitFor(() -> shown(article).contains("暂无评论"), 5000);
		// The first back press returns from the comments page to the article page, and only the
		// second finishes the activity.
		article.onBackPressed();
		assertEquals(0, article.getViewPager().getCurrentItem());
		article.onBackPressed();
		assertTrue(article.isFinishing());

		NewsContent swiped = article(304, "头条新闻 第4条", 0);
		// A 250-pixel rightward drag on the pager's first page finishes the article, just as back
		// does there.
		drag(swiped.getViewPager(), 250, 0);
		assertTrue(swiped.isFinishing());
	}

	@Test
	public void articleTakesTheRightMenusFontSizeAndNoImageModeOnAMobileNetworkOnly() {
		AppTestSupport.startServer();
		DalriDorMain main = main();
		// The two taps choose a font size and turn on no-image mode. Each article built afterwards
		// reads the current settings, so the first gets 150 and images blocked.
		rightMenu(main, R.id.rm_10_4);
		main.findViewById(R.id.rm_tv8).performClick();
		WebView web = web(article(301, "t", 0));
		assertEquals(150, web.getSettings().getTextZoom());
		assertTrue(web.getSettings().getBlockNetworkImage());
		main.findViewById(R.id.rm_10_2).performClick();
		assertEquals(75, web(article(301, "t", 0)).getSettings().getTextZoom());
		// off the mobile network, images load whatever the setting
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the mobile network's info cleared, the no-image setting no longer applies, so a new
		// article loads images.
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(web(article(301, "t", 0)).getSettings().getBlockNetworkImage());
	}

	// ---------------------------------------------------------------- 10. comments

	@Test
	public void commentsListRefreshLoadMoreAndPostWhenLoggedIn() {
		AppTestSupport.startServer();
		// The ten comments here, the server's own two on article 301 and the one posted below make
		// 13. The button's "12" comes from the newsrep extra, not from the server.
		addComments(301, 2, "张三", 10);
		login();
		NewsContent article = article(301, "市民投票选出最喜爱的城市公园", 12);
		assertEquals("12", ((android.widget.Button) article.findViewById(R.id.content_btn_comm)).getText().toString());
		article.findViewById(R.id.content_btn_comm).performClick();
		PullToRefreshListView plv = find(article.getViewPager(), PullToRefreshListView.class);
		ListView list = find(plv, ListView.class);
		// Counts are header + rows + footer. The first page holds ten rows, so it shows 1 + 10 +
		// 1.
		waitFor(() -> list.getCount() == 1 + 10 + 1, 5000);

		article.findViewById(R.id.content_tv_comm).performClick();
		write("好文章，支持！");
		click(R.id.comwin_btn_ok);
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 5000);

		// The refresh brings the new comment onto the first page. The load-more that follows then
		// fills the list to 13 rows, after which a further load adds nothing and the count stays
		// at 15.
		pullToRefresh(plv);
		waitFor(() -> shown(article).contains("好文章，支持！"), 5000);
		scrollToEnd(plv);
		waitFor(() -> list.getCount() == 1 + 13 + 1, 5000);
		scrollToEnd(plv);
		waitFor(() -> shown(article).contains("没有更多了"), 5000);
		assertEquals(1 + 13 + 1, list.getCount());
		// The posted comment must also appear in the user's own comment list.
		MyDiscuss mine = Robolectric.buildActivity(MyDiscuss.class).setup().get();
		waitFor(() -> shown(mine).contains("好文章，支持！"), 5000);
	}

	@Test
	public void commentsReportANetworkFailureOnTheirPage() {
		// The server is stopped straight away, so every request fails.
		AppTestSupport.startServer().stop();
		NewsContent article = article(301, "t", 2);
		article.findViewById(R.id.content_btn_comm).performClick();
		pullToRefresh(find(article.getViewPager(), PullToRefreshListView.class));
		waitFor(() -> "网络不给力，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// The failure toast appears, but the empty-list placeholder stays. Tapping its row,
		// position 1, neither changes the page nor throws.
		assertTrue(shown(article).contains("暂无评论"));
		find(find(article.getViewPager(), PullToRefreshListView.class), ListView.class).performItemClick(null, 1, 0);
		assertTrue(shown(article).contains("暂无评论"));
	}

	@Test
	public void readingListsLaidOutWhileAPageLoadsKeepWorking() {
		StubServer server = AppTestSupport.startServer();
		addComments(301, 2, "张三", 3); // with the stub's own two, five
		NewsContent article = article(301, "t", 5);
		article.findViewById(R.id.content_btn_comm).performClick();
		PullToRefreshListView plv = find(article.getViewPager(), PullToRefreshListView.class);
		ListView comments = find(plv, ListView.class);
		waitFor(() -> comments.getCount() == 1 + 5 + 1, 5000);
		// These nine make 14 in total: a full first page of ten after the refresh, then four more
		// from the footer.
		addComments(301, 2, "张三", 9);
		synchronized (server) { // each answer waits until the list is being laid out
			pullToRefresh(plv);
		}
		layOutWhileLoading(comments);
		waitFor(() -> comments.getCount() == 1 + 10 + 1, 5000);
		synchronized (server) {
			// Position 11 is the footer after the header and ten rows, and tapping it loads the
			// next page.
			comments.performItemClick(null, 11, 0);
		}
		layOutWhileLoading(comments);
		waitFor(() -> comments.getCount() == 1 + 14 + 1, 5000);

		login();
		addComments(701, 1, "reader", 15);
		MyDiscuss mine = Robolectric.buildActivity(MyDiscuss.class).setup().get();
		ListView myList = find(mine.getWindow().getDecorView(), ListView.class);
		// This list pages by 15, so 15 seeded comments fill the first page. Position 16 is its
		// footer, and the next page brings the total to 17.
		waitFor(() -> myList.getCount() == 1 + 15 + 1, 5000);
		synchronized (server) {
			myList.performItemClick(null, 16, 0);
		}
		layOutWhileLoading(myList);
		waitFor(() -> myList.getCount() == 1 + 17 + 1, 5000);

		NewsSearch search = Robolectric.buildActivity(NewsSearch.class).setup().get();
		PullToRefreshListView results = find(search.getWindow().getDecorView(), PullToRefreshListView.class);
		ListView list = find(results, ListView.class);
		((EditText) search.findViewById(R.id.ns_et_search)).setText("头条新闻");
		// Results have a header but no footer row, and pages hold ten, so the second page makes 1
		// + 20.
		waitFor(() -> list.getCount() == 1 + 10, 5000);
		synchronized (server) {
			scrollToEnd(results);
		}
		layOutWhileLoading(list);
		waitFor(() -> list.getCount() == 1 + 20, 5000);
	}

	@Test
	public void postingACommentAsksLoggedOutUsersToLogInAndIgnoresAnEmptyOne() {
		AppTestSupport.startServer();
		NewsContent article = article(302, "地铁新线路今日开通试运营", 1);
		article.findViewById(R.id.content_tv_comm).performClick();
		// With an empty text, OK does nothing. The window stays open and no login dialog appears.
		click(R.id.comwin_btn_ok);
		assertTrue(findInWindows(R.id.comwin_btn_ok).isShown());
		assertNull(findInWindows(R.id.login));
		write("我也想说两句");
		click(R.id.comwin_btn_ok);
		// With text but no login, OK opens the login dialog instead of posting, so the server
		// still holds a single comment for 302.
		assertNotNull(findInWindows(R.id.login));
		assertEquals(1, APIBusiness.getCommentList("302", null).getCommentList().size());
	}

	// ---------------------------------------------------------------- 11. favourites

	@Test
	public void favouritesAddRemoveAndEditInMyFavorite() {
		AppTestSupport.startServer();
		// Each tap on the favourite button toggles that article. Values are stored in three
		// preference strings, each entry followed by "@fav", in the order they were added.
		for (int id : new int[] { 1301, 301, 302 })
			article(id, "新闻" + id, 0).findViewById(R.id.content_btn_addfav).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// removing 301 keeps 1301, whose id ends the same way
		article(301, "新闻301", 0).findViewById(R.id.content_btn_addfav).performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		android.content.SharedPreferences fav = app().getSharedPreferences("myfav", 0);
		// Removing 301 must match whole entries. A plain removal of "301@fav" would also strip the
		// tail of "1301@fav".
		assertEquals("1301@fav302@fav", fav.getString("id", ""));
		assertEquals("新闻1301@fav新闻302@fav", fav.getString("title", ""));
		assertEquals(SITE + "1301@fav" + SITE + "302@fav", fav.getString("url", ""));

		DalriDorMain main = main();
		rightMenu(main, R.id.rm_tv3);
		MyFavorite mine = Robolectric.buildActivity(MyFavorite.class, nextStarted(main)).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.mf_listview);
		assertEquals(List.of("我的收藏", "新闻1301", "新闻302"), shown(mine));
		// Rows are in stored order, so position 1 is article 302.
		list.performItemClick(null, 1, 0);
		assertEquals(302, nextStarted(mine).getIntExtra("newsid", 0));

		mine.findViewById(R.id.mf_iv_edit).performClick();
		// In edit mode a tap removes a row from the display only.
		list.performItemClick(null, 0, 0);
		waitFor(() -> true, 0);
		assertEquals(List.of("我的收藏", "新闻302"), shown(mine));
		// Back in edit mode drops the pending removal and leaves edit mode without finishing the
		// activity.
		mine.onBackPressed();
		waitFor(() -> true, 0);
		assertEquals(List.of("我的收藏", "新闻1301", "新闻302"), shown(mine));
		assertFalse(mine.isFinishing());

		mine.findViewById(R.id.mf_iv_edit).performClick();
		list.performItemClick(null, 0, 0);
		// Tapping edit a second time commits the removal, so only 302 is left in the preferences.
		mine.findViewById(R.id.mf_iv_edit).performClick();
		assertEquals("302@fav", fav.getString("id", ""));
		assertEquals("新闻302@fav", fav.getString("title", ""));
	}

	// ---------------------------------------------------------------- 12. share

	@Test
	public void shareToWeiboHandsOnTheTextAndWeChatReportsItMissing() {
		AppTestSupport.startServer();
		NewsContent article = article(301, "市民投票选出最喜爱的城市公园", 2);
		String text = "市民投票选出最喜爱的城市公园," + SITE + 301;
		Object[][] weibos = { { R.id.csw_btn_sina, SHARE_MEDIA.SINA, "分享到新浪微博" },
				{ R.id.csw_btn_tweb, SHARE_MEDIA.TENCENT, "分享到腾讯微博" } };
		for (Object[] w : weibos) {
			// Authorises the share target up front, so posting goes straight to sending.
			UMServiceFactory.setOauth(article, (SHARE_MEDIA) w[1], "42");
			article.findViewById(R.id.content_btn_share).performClick();
			click((Integer) w[0]);
			// Each share button opens the comment window with a title for its target and a text
			// prefilled as the article title, a comma and the article URL.
			assertEquals(w[2], texts(findInWindows(R.id.comwin_tv_title)).get(0));
			assertEquals(text, ((EditText) findInWindows(R.id.comwin_et_write)).getText().toString());
			click(R.id.comwin_btn_ok);
			// After OK, the last entry of c.posts must be the share target followed by ":" and the
			// text.
			assertEquals(w[1] + ":" + text, c.posts.get(c.posts.size() - 1));
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		}
		for (int wx : new int[] { R.id.csw_btn_wx1, R.id.csw_btn_wx2 }) {
			// Clearing the toasts means the assertion below sees only the toast from this tap.
			ShadowToast.reset();
			article.findViewById(R.id.content_btn_share).performClick();
			click(wx);
			assertEquals("未安装分享所需的客户端", ShadowToast.getTextOfLatestToast());
		}
	}

	// ---------------------------------------------------------------- 13. my comments

	@Test
	public void myCommentsFromTheServerCachedRefreshedLoadMoreAndOpenTheArticle() {
		StubServer server = AppTestSupport.startServer();
		addComments(701, 1, "reader", 15);
		DalriDorMain main = main();
		rightMenu(main, R.id.rm_tv4);
		// Logged out, the my-comments entry opens the login dialog. After cancel and login, the
		// same entry starts MyDiscuss instead.
		assertNotNull(findInWindows(R.id.login));
		click(R.id.cancel);
		login();
		main.findViewById(R.id.rm_tv4).performClick();
		Intent toMine = nextStarted(main);
		assertEquals(MyDiscuss.class.getName(), toMine.getComponent().getClassName());

		MyDiscuss mine = Robolectric.buildActivity(MyDiscuss.class, toMine).setup().get();
		PullToRefreshListView plv = find(mine.getWindow().getDecorView(), PullToRefreshListView.class);
		ListView list = find(plv, ListView.class);
		// Fifteen seeded comments fill the first page. The load-more brings the total to 17.
		waitFor(() -> list.getCount() == 1 + 15 + 1, 5000);
		scrollToEnd(plv);
		waitFor(() -> list.getCount() == 1 + 17 + 1, 5000);
		addComments(1601, 1, "reader", 1);
		pullToRefresh(plv);
		// A refresh puts the newest comment, on article 1601, first, so position 1 opens 1601 with
		// its URL.
		waitFor(() -> shown(mine).contains("年度最佳理财方式调查结果公布"), 5000);
		list.performItemClick(null, 1, 0);
		Intent toArticle = nextStarted(mine);
		assertEquals(1601, toArticle.getIntExtra("newsid", 0));
		assertEquals(SITE + 1601, toArticle.getStringExtra("newsurl"));

		server.stop();
		// With the server stopped, a new screen built from the same intent must show the same
		// first ten texts from its cache.
		MyDiscuss cached = Robolectric.buildActivity(MyDiscuss.class, toMine).setup().get();
		waitFor(() -> true, 0);
		assertEquals(shown(mine).subList(0, 10), shown(cached).subList(0, 10));
		PullToRefreshListView cachedList = find(cached.getWindow().getDecorView(), PullToRefreshListView.class);
		pullToRefresh(cachedList);
		waitFor(() -> "网络不给力，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()), 5000);
		find(cachedList, ListView.class).performItemClick(null, 1, 0);
		// After the refresh fails, the cached rows still carry their article ids and open them.
		assertEquals("the cached rows still open", 1601, nextStarted(cached).getIntExtra("newsid", 0));
	}

	// ---------------------------------------------------------------- 14. search

	@Test
	public void webSearchFromTheBottomMenuLoadsTheServersAddress() {
		AppTestSupport.startServer();
		DalriDorMain main = main();
		bottomItem(main, 6);
		// Bottom item 6 starts the web search screen. The screen is given window focus before the
		// test waits for its page address.
		NewsSearch_v2 search = Robolectric.buildActivity(NewsSearch_v2.class, nextStarted(main)).setup()
				.windowFocusChanged(true).get();
		WebView web = (WebView) search.findViewById(R.id.wv);
		waitFor(() -> "http://www.news-portal.example/search.php".equals(shadowOf(web).getLastLoadedUrl()), 5000);
	}

	@Test
	public void newsSearchFindsByKeywordLoadsMoreAndOpensAnArticle() {
		AppTestSupport.startServer();
		NewsSearch search = Robolectric.buildActivity(NewsSearch.class).setup().get();
		PullToRefreshListView plv = find(search.getWindow().getDecorView(), PullToRefreshListView.class);
		ListView list = find(plv, ListView.class);
		// Tapping search with an empty box sends no query, and the list never gets an adapter.
		search.findViewById(R.id.ns_iv_search).performClick();
		SystemClock.sleep(300);
		waitFor(() -> true, 0);
		assertNull(list.getAdapter());

		((EditText) search.findViewById(R.id.ns_et_search)).setText("头条新闻");
		waitFor(() -> list.getCount() == 1 + 10, 5000);
		scrollToEnd(plv);
		waitFor(() -> list.getCount() == 1 + 20, 5000);
		scrollToEnd(plv);
		waitFor(() -> list.getCount() == 1 + 22, 5000);
		scrollToEnd(plv);
		waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()), 5000);
		list.performItemClick(null, 1, 0);
		assertEquals(303, nextStarted(search).getIntExtra("newsid", 0));
	}

	@Test
	public void aSearchWhileResultsShowKeepsThemOpenableAndPagesTheQueryShown() {
		StubServer server = AppTestSupport.startServer();
		NewsSearch search = Robolectric.buildActivity(NewsSearch.class).setup().get();
		PullToRefreshListView plv = find(search.getWindow().getDecorView(), PullToRefreshListView.class);
		ListView list = find(plv, ListView.class);
		EditText box = (EditText) search.findViewById(R.id.ns_et_search);
		box.setText("头条新闻");
		waitFor(() -> list.getCount() == 1 + 10, 5000);
		// While the lock holds back the repeat search's answer, the rows already shown must still
		// open their articles, and a new query is typed.
		synchronized (server) { // the same search again, its answer held back
			search.findViewById(R.id.ns_iv_search).performClick();
			SystemClock.sleep(300);
			list.performItemClick(null, 1, 0);
			assertEquals(303, nextStarted(search).getIntExtra("newsid", 0));
			box.setText("体育新闻"); // typed while that search runs
		}
		SystemClock.sleep(300);
		waitFor(() -> true, 0);
		scrollToEnd(plv);
		waitFor(() -> list.getCount() == 1 + 20, 5000);
		// The load-more after release pages the query whose results are on screen, so no row from
		// the newly typed query may appear.
		assertFalse(texts(list).toString().contains("体育"));
	}

	// ---------------------------------------------------------------- 15. offline reading

	@Test
	public void offlineDownloadLetsAnArticleBeReadWithItsImagesWithoutTheNetwork() throws Exception {
		StubServer server = AppTestSupport.startServer();
		// Offline download writes to external storage, so storage must report as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DalriDorMain main = main();
		rightMenu(main, R.id.rm_tv6);
		// The download runs through every article and its images, hence the 60-second limit on the
		// completion text.
		waitFor(() -> findInWindows(R.id.dialogoffline_tv_status) != null
				&& texts(findInWindows(R.id.dialogoffline_tv_status)).contains("离线下载完成"), 60000);
		server.stop();

		WebView web = web(article(1902, "体育新闻 第2条", 0));
		File dir = new File(app().getExternalCacheDir(), "offline");
		// With the server down, the article loads from a file in the external cache's offline
		// directory, named by its id. Its HTML points at a local image file that must not be
		// empty.
		assertEquals("file://" + dir + "/1902.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(new String(Files.readAllBytes(new File(dir, "1902.html").toPath()), "UTF-8").contains("<img src=\"a1902.png\">"));
		assertTrue(new File(dir, "a1902.png").length() > 0);
	}
}
