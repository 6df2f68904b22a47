/*
 * Robolectric tests that reach the feedback, newspaper subscription, disclose and web-page screens
 * the way a user would, and check what each screen sends or shows. Each test first starts the
 * StubServer through AppTestSupport, then builds DalriDorMain or the target activity. It taps a
 * menu entry, turns the started Intent into a running activity with open(), types into fields and
 * taps. Results are read back from the latest toast, the JSON the server received,
 * SharedPreferences and the WebView shadow's last loaded address. Waits poll with timeouts because
 * the screens answer after background requests.
 */
package com.dalridor;

import static com.dalridor.AppTestSupport.bottomItem;
import static com.dalridor.AppTestSupport.findInWindows;
import static com.dalridor.AppTestSupport.nextStarted;
import static com.dalridor.AppTestSupport.texts;
import static com.dalridor.AppTestSupport.type;
import static com.dalridor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** Feedback, newspaper subscription, disclose and the web pages, reached from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

	/**
	 * Robolectric's setup() takes the activity through create, start, post-create, resume and
	 * visible, so its views exist and accept clicks when this returns.
	 */
	static DalriDorMain main() {
		return Robolectric.buildActivity(DalriDorMain.class).setup().get();
	}

	/**
	 * The first check makes a tap on the wrong menu entry fail here instead of building the wrong
	 * screen. Window focus is reported after setup, as it would be once a shown window gains it.
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
	}

	/** Opens the right menu and taps the entry. */
	static Intent rightItem(DalriDorMain main, int id) {
		main.findViewById(R.id.dalridor_rightmenu).performClick();
		// The entry is tapped only after the menu is showing and the view exists, since
		// findViewById would return null before that; five seconds is the limit.
		waitFor(() -> main.getSlidingMenu().isMenuShowing() && main.findViewById(id) != null, 5000);
		main.findViewById(id).performClick();
		// nextStarted gives the Intent the tap started, which callers pass to open().
		return nextStarted(main);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// An always-true condition with a zero timeout: the call is made only for the pass through
		// waitFor it causes after the click, not to wait for anything.
		waitFor(() -> true, 0);
	}

	/**
	 * Only the most recent toast is seen, so a stale one can still match; tests either wait for a
	 * specific text or reset ShadowToast first.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String loaded(Activity a, int id) {
		WebView web = (WebView) a.findViewById(id);
		// The page address is set after the activity's own work, so this polls up to ten seconds
		// for any load before reading it.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000);
		return shadowOf(web).getLastLoadedUrl();
	}

	// ---------------------------------------------------------------- feedback

	@Test
	public void feedbackRefusesAnEmptyTextThenSendsAndCloses() throws Exception {
		// Three submits in order: empty, blank, then real text; only the last may close the
		// screen.
		StubServer server = AppTestSupport.startServer();
		SuggestionFeedback f = open(SuggestionFeedback.class, rightItem(main(), R.id.rm_tv11));
		// With nothing typed, the suggestion_1 toast appears and the field remains editable.
		click(f, R.id.sf_iv_feed);
		waitFor(() -> string(R.string.suggestion_1).equals(toast()), 5000);
		assertTrue(f.findViewById(R.id.sf_et_submit).isEnabled());
		// Two spaces pass the first check but earn a different refusal, which is given ten seconds
		// to arrive; the field stays enabled and the screen stays open.
		type(f, R.id.sf_et_submit, "  ");
		click(f, R.id.sf_iv_feed);
		waitFor(() -> "反馈内容不能为空".equals(toast()), 10000);
		assertTrue(f.findViewById(R.id.sf_et_submit).isEnabled() && !f.isFinishing());
		type(f, R.id.sf_et_submit, "字体再大一点");
		click(f, R.id.sf_iv_feed);
		// Real text closes the screen, and the first element of the server's feedback array is
		// that text unchanged.
		waitFor(f::isFinishing, 10000);
		assertEquals("字体再大一点", server.received.getJSONArray("feedback").getString(0));
	}

	// ---------------------------------------------------------------- subscription

	static NewspaperSubscription fill(NewspaperSubscription s, String name, String tel, String address, String count) {
		// Fields one to four take name, phone, address and count; the submit tap comes last, so
		// every field is set when the checks run.
		type(s, R.id.newssub_et_1, name);
		type(s, R.id.newssub_et_2, tel);
		type(s, R.id.newssub_et_3, address);
		type(s, R.id.newssub_et_4, count);
		click(s, R.id.newssub_iv_sub);
		return s;
	}

	@Test
	public void subscriptionShowsTheIntroductionAndSendsTheForm() throws Exception {
		StubServer server = AppTestSupport.startServer();
		DalriDorMain main = main();
		// Bottom-menu item 5 opens NewspaperSubscription, matching the item order checked in
		// MainScreenTest.
		bottomItem(main, 5);
		NewspaperSubscription s = open(NewspaperSubscription.class, nextStarted(main));
		// The introduction text comes from the server, so the form is filled only after that text
		// is shown.
		waitFor(() -> text(s, R.id.newssub_tv_introduce).startsWith("全年订阅"), 10000);
		fill(s, "张三", "13800000000", "人民路1号", "2");
		waitFor(s::isFinishing, 10000);
		// The four values are joined into one string so a single assertion shows which field
		// differs; the amount is read with getInt.
		JSONObject got = server.received.getJSONArray("tiplines").getJSONObject(0);
		assertEquals("张三 13800000000 人民路1号 2",
				got.getString("name") + " " + got.getString("tel") + " " + got.getString("address") + " " + got.getInt("amount"));
	}

	@Test
	public void subscriptionChecksEachFieldAndShowsTheServersRefusal() throws Exception {
		StubServer server = AppTestSupport.startServer();
		NewspaperSubscription s = Robolectric.buildActivity(NewspaperSubscription.class).setup().get();
		// Each row is name, phone, address, count and the expected toast, with exactly one field
		// wrong: empty name, empty phone, a phone with a dash, empty address, empty count, then a
		// count that is not a number. A phone of "1" passes in every row, so the phone check
		// rejects the dashed form but not a short number.
		String[][] cases = { { "", "1", "a", "1", string(R.string.newssub_1_1) },
				{ "n", "", "a", "1", string(R.string.newssub_2_1) }, { "n", "138-0000", "a", "1", string(R.string.newssub_2_2) },
				{ "n", "1", "", "1", string(R.string.newssub_3_1) }, { "n", "1", "a", "", string(R.string.newssub_4_1) },
				{ "n", "1", "a", "two", string(R.string.newssub_4_2) } };
		for (String[] c : cases) {
			fill(s, c[0], c[1], c[2], c[3]);
			// Checked at once without waiting, so these refusals happen on the device before any
			// request.
			assertEquals(c[4], toast());
			assertTrue(s.findViewById(R.id.newssub_et_1).isEnabled());
		}
		// A count of 0 passes every on-screen check; the refusal toast comes later, the form stays
		// usable, and the server's tiplines array is still empty.
		fill(s, "n", "1", "a", "0");
		waitFor(() -> "请填写完整的订报信息".equals(toast()), 10000);
		assertTrue(s.findViewById(R.id.newssub_et_1).isEnabled());
		assertTrue(!s.isFinishing());
		assertEquals(0, server.received.getJSONArray("tiplines").length());
	}

	/** How many explain answers the app has received (ApiRequset logs each answer). */
	static long explains() {
		// An answer that leaves the text unchanged can't be seen on screen, so log lines carrying
		// the e_content key are counted instead; callers compare the count before and after
		// building a screen.
		return ShadowLog.getLogs().stream().filter(l -> String.valueOf(l.msg).contains("\"e_content\"")).count();
	}

	/** Subscription (dy) and disclose (bl) keep the server's text under its date. */
	@Test
	public void introductionIsCachedAndReplacedWhenItsDateChanges() {
		AppTestSupport.startServer();
		// Each row holds the activity, the view that shows its introduction, and the start of the
		// server's text.
		Object[][] screens = { { NewspaperSubscription.class, R.id.newssub_tv_introduce, "全年订阅" },
				{ Disclose.class, R.id.dc_tv_1, "欢迎向我们报料" } };
		for (Object[] screen : screens) {
			// The preferences file and both keys derive from the class's simple name, for example
			// NewspaperSubscription with keys NewspaperSubscriptionmsg and
			// NewspaperSubscriptionlastdateline.
			String name = ((Class<?>) screen[0]).getSimpleName();
			int id = (Integer) screen[1];
			SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
			// commit() writes synchronously, so the stored text and date line are in place before
			// the activity reads them during setup.
			sp.edit().putString(name + "msg", "旧说明").putString(name + "lastdateline", "1717200000").commit();
			long answers = explains();
			Activity same = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
			// Waiting for a new explain answer proves the server has replied, even though the text
			// should not change.
			waitFor(() -> explains() > answers, 10000);
			// A further 300 ms lets the reply be handled; without it, the old text could be
			// asserted before the handler had a chance to replace it.
			long handled = System.currentTimeMillis() + 300;
			waitFor(() -> System.currentTimeMillis() > handled, 1000);
			// The old text survives because the server's date line equals the stored one.
			assertEquals("旧说明", text(same, id));
			// A stored date line of "1" differs from the server's. The next screen therefore shows
			// the server's text and stores the server's date line, which is the value seeded
			// above.
			sp.edit().putString(name + "lastdateline", "1").commit();
			Activity changed = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
			waitFor(() -> text(changed, id).startsWith((String) screen[2]), 10000);
			assertEquals("1717200000", sp.getString(name + "lastdateline", null));
		}
	}

	// ---------------------------------------------------------------- disclose

	@Test
	public void discloseCallChoiceDialsTheDiscloseNumber() {
		AppTestSupport.startServer();
		DalriDorMain main = main();
		// Bottom-menu item 1 opens a popup rather than an activity, so its choices are found
		// through findInWindows.
		bottomItem(main, 1);
		waitFor(() -> findInWindows(R.id.disclose_call) != null, 5000);
		findInWindows(R.id.disclose_call).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + string(R.string.disclose_phone), call.getDataString());
	}

	/** Delivers the picker's answer to the activity that asked, as the system would. */
	static void answer(Activity a, int button, Intent data) {
		// The click makes the activity start the picker. The started Intent is taken and given
		// back with RESULT_OK and the data, and receiveResult routes it to onActivityResult as a
		// real return would.
		click(a, button);
		Intent asked = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, data);
	}

	@Test
	public void discloseUploadsTextPhotosAndVideoWithProgress() throws Exception {
		StubServer server = AppTestSupport.startServer();
		// Mounted storage lets the picker buttons through; without it they show sd_error, as
		// tested below. AppTestSupport.Media answers the media content URIs built below, whose
		// last segment is the encoded file path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(AppTestSupport.Media.class, "media");
		File dir = Environment.getExternalStorageDirectory();
		DalriDorMain main = main();
		bottomItem(main, 1);
		waitFor(() -> findInWindows(R.id.disclose_app) != null, 5000);
		findInWindows(R.id.disclose_app).performClick();
		Disclose d = open(Disclose.class, nextStarted(main));
		waitFor(() -> text(d, R.id.dc_tv_1).startsWith("欢迎向我们报料"), 10000);

		// Four picked photos of 100, 200, 300 and 400 bytes, so their order can be read back from
		// the sizes the server receives.
		for (int i = 1; i <= 4; i++) {
			File photo = new File(dir, "p" + i + ".jpg");
			Files.write(photo.toPath(), new byte[100 * i]);
			answer(d, R.id.dc_btn_select, new Intent().setData(Uri.parse("content://media/external/images/media/"
					+ Uri.encode(photo.getPath()))));
		}
		// The camera photo, 500 bytes, is written to the file named by the output URI's last
		// segment before the result is returned with no data.
		click(d, R.id.dc_btn_takephoto);
		Intent camera = shadowOf(d).getNextStartedActivity();
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getLastPathSegment()).toPath(), new byte[500]);
		shadowOf(d).receiveResult(camera, Activity.RESULT_OK, null);
		// After four picked photos and one from the camera, a further pick is refused with
		// max_image_disclose and starts nothing.
		click(d, R.id.dc_btn_select);
		assertEquals(string(R.string.max_image_disclose), toast());
		assertNull(shadowOf(d).getNextStartedActivity());
		File folder = new File(dir, "Android/media/com.example.app");
		folder.mkdirs();
		File video = new File(folder, "clip.3gp");
		Files.write(video.toPath(), new byte[700]);
		answer(d, R.id.dc_btn_video, new Intent().setData(Uri.parse("content://media/external/video/media/"
				+ Uri.encode(video.getPath()))));
		// A picked .3gp video gets an .mp4 file of the same name beside it in the same folder.
		assertTrue("only the extension changes", new File(folder, "clip.mp4").exists());

		type(d, R.id.dc_et_write, "路口积水");
		type(d, R.id.phone_et, "13900000000");
		click(d, R.id.dc_iv_sub);
		waitFor(d::isFinishing, 10000);
		assertEquals("报料成功，感谢您提供的新闻线索", toast());
		JSONObject got = server.received.getJSONArray("disclose").getJSONObject(0);
		// Sizes come back in pick order with the camera photo last: 100 to 400, then 500, followed
		// by the 700-byte video.
		assertEquals("路口积水 13900000000 [100,200,300,400,500] [700]", got.getString("b_content") + " "
				+ got.getString("b_phone") + " " + got.get("image_sizes") + " " + got.get("video_sizes"));
		// The flow must also have written a log line starting with the policy() marker.
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> String.valueOf(l.msg).startsWith("---------------> policy()")));
	}

	@Test
	public void discloseKeepsItsPhotoThroughRecreationTakesFileUrisAndKeepsTheFormAfterAFailure() throws Exception {
		StubServer server = AppTestSupport.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(AppTestSupport.Media.class, "media");
		// The controller is kept so the same activity can be recreated later.
		ActivityController<Disclose> controller = Robolectric.buildActivity(Disclose.class).setup();
		click(controller.get(), R.id.dc_btn_takephoto);
		Uri out = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// AccountsTest.picture writes an image where the camera was told to save.
		AccountsTest.picture(new File(out.getLastPathSegment()), 2000);
		// the system recreates the screen while the camera is open
		Disclose d = controller.recreate().get();
		// The result goes straight to the recreated instance with request code 1, so the photo
		// path chosen before recreation must have survived it.
		d.onActivityResult(1, Activity.RESULT_OK, null);
		int shown = ((BitmapDrawable) d.findViewById(R.id.dc_iv_photo).getBackground()).getBitmap().getWidth();
		// The shown background bitmap must be narrower than twice the screen width.
		assertTrue("a preview, not the full photo: " + shown, shown < 2 * d.getResources().getDisplayMetrics().widthPixels);
		File video = new File(Environment.getExternalStorageDirectory(), "clip.3gp");
		Files.write(video.toPath(), new byte[700]);
		answer(d, R.id.dc_btn_video, new Intent().setData(Uri.fromFile(video)));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "clip.mp4").exists());

		// With the server stopped, submitting must fail without losing what was typed.
		server.stop();
		type(d, R.id.dc_et_write, "路口积水");
		type(d, R.id.phone_et, "13900000000");
		// Cleared first so the err_network wait can't match an earlier toast.
		ShadowToast.reset();
		click(d, R.id.dc_iv_sub);
		waitFor(() -> string(R.string.err_network).equals(toast()), 10000);
		assertFalse(d.isFinishing());
		assertEquals("路口积水", text(d, R.id.dc_et_write));
		assertTrue(d.findViewById(R.id.dc_iv_sub).isEnabled());
	}

	@Test
	public void discloseNeedsTextPhoneAndTheSdCard() throws Exception {
		StubServer server = AppTestSupport.startServer();
		Disclose d = Robolectric.buildActivity(Disclose.class).setup().get();
		// Checks run in order, text first and then phone, and each refusal is shown at once.
		click(d, R.id.dc_iv_sub);
		assertEquals(string(R.string.disclose_unempty), toast());
		type(d, R.id.dc_et_write, "路口积水");
		click(d, R.id.dc_iv_sub);
		assertEquals(string(R.string.disclose_phone_unempty), toast());
		// Storage is left unmounted here, so the picker is refused and nothing starts.
		click(d, R.id.dc_btn_select);
		assertEquals(string(R.string.sd_error), toast());
		assertNull(shadowOf(d).getNextStartedActivity());
		assertEquals(0, server.received.getJSONArray("disclose").length());
	}

	// ---------------------------------------------------------------- web pages

	@Test
	public void aboutShowsItsText() {
		AppTestSupport.startServer();
		About a = open(About.class, rightItem(main(), R.id.rm_tv12));
		// The page is loaded as data with a base URL, and its content is three strings joined by
		// two line breaks each.
		String page = shadowOf((WebView) a.findViewById(R.id.about_webview_content)).getLastLoadDataWithBaseURL().data;
		assertEquals(string(R.string.about_tetimes) + "<br><br>" + string(R.string.about_tetimes_1) + "<br><br>"
				+ string(R.string.about_tetimes_2), page);
	}

	@Test
	public void lifeServiceFromTheLeftMenuLoadsTheServiceAddress() {
		AppTestSupport.startServer();
		DalriDorMain main = main();
		main.findViewById(R.id.dalridor_leftmenu).performClick();
		waitFor(() -> main.getSlidingMenu().isMenuShowing(), 5000);
		View plv = main.findViewById(R.id.plv);
		ListView list = (ListView) ((ViewGroup) plv).getChildAt(((ViewGroup) plv).getChildCount() - 1);
		// The services list is the last child of the plv container, and it must hold more than two
		// rows before position 2 can be tapped.
		waitFor(() -> list.getAdapter().getCount() > 2, 10000);
		list.performItemClick(null, 2, 2);
		LifeService l = open(LifeService.class, nextStarted(main));
		assertEquals("http://www.news-site.example/life/2.html", loaded(l, R.id.forum_webview_newspaper));
		LifeService secure = open(LifeService.class, new Intent(l, LifeService.class).putExtra("url", "https://www.news-site.example/life/3.html"));
		assertEquals("https://www.news-site.example/life/3.html", loaded(secure, R.id.forum_webview_newspaper));
	}

	@Test
	public void forumLoadsItsAddress() {
		AppTestSupport.startServer();
		DalriDorMain main = main();
		// Bottom-menu item 4 opens Forum.
		bottomItem(main, 4);
		Forum f = open(Forum.class, nextStarted(main));
		assertEquals("http://bbs.newsforum.example/content.php", loaded(f, R.id.forum_webview_newspaper));
		// The page's WebView must have password saving turned off.
		assertFalse("no password kept by the page", ((WebView) f.findViewById(R.id.forum_webview_newspaper)).getSettings().getSavePassword());
	}

	@Test
	public void weiboLoadsTheAddressTheServerGives() {
		AppTestSupport.startServer();
		DalriDorMain main = main();
		// Bottom-menu item 3 opens DalridorWeibo, whose address comes from the server.
		bottomItem(main, 3);
		DalridorWeibo w = open(DalridorWeibo.class, nextStarted(main));
		assertEquals("http://m.weibo.com/exampleaccount/home", loaded(w, R.id.twb_webview_weibo));
	}

	@Test
	public void digitalNewspaperListsThePapersAndOpensOne() {
		AppTestSupport.startServer();
		DalriDorMain main = main();
		bottomItem(main, 2);
		DigitalNewspaper d = open(DigitalNewspaper.class, nextStarted(main));
		ListView list = (ListView) d.findViewById(R.id.dn_listview);
		// Two papers arrive from the server; tapping the second opens LifeService with that
		// paper's page.
		waitFor(() -> list.getAdapter().getCount() == 2, 10000);
		assertEquals("[日报, 晚报]", texts(list).toString());
		list.performItemClick(list.getChildAt(1), 1, 1);
		LifeService l = open(LifeService.class, nextStarted(d));
		assertEquals("http://www.news-site.example/epaper/evening.html", loaded(l, R.id.forum_webview_newspaper));
	}
}
