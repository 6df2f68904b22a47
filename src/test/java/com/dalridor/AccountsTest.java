/*
 * Drives the account screens as a user reaches them under Robolectric: logging in, registering,
 * retrieving a password, managing accounts, changing the avatar, binding weibo accounts and the
 * login prompt. Responses come from the stub server that setUp starts. Screen-to-screen navigation
 * goes through next, which takes the intent an activity started and launches the target with it.
 * The app's toasts can come from background threads, so toastAfter idles the main looper until one
 * appears. The static helpers here are shared with AccountRulesTest.
 */
package com.dalridor;

import static com.dalridor.AppTestSupport.findInWindows;
import static com.dalridor.AppTestSupport.nextStarted;
import static com.dalridor.AppTestSupport.texts;
import static com.dalridor.AppTestSupport.type;
import static com.dalridor.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalridor.utils.ShareUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account jobs as a user reaches them: log in, register, retrieve password, manage, prompt. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The activity the given one started, launched as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// The started component is checked before launch, and the same intent is used so that its
		// extras reach the new activity.
		Intent i = nextStarted(from);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	static SharedPreferences users() {
		// Mode 0 opens the private user_info preferences, which hold the account lists and the
		// current uid.
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0);
	}

	/** The text of the toast the action shows (now or from a background thread). */
	static String toastAfter(Runnable action) {
		// Clearing first stops a toast from an earlier action from being taken as this action's
		// result. If no toast appears within 10 seconds, waitFor throws.
		ShadowToast.reset();
		action.run();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in through UserLogin and returns the AccountManage it opens. */
	static AccountManage logIn(UserLogin login, String account, String password) {
		type(login, R.id.ul_et_1, account);
		type(login, R.id.ul_et_2, password);
		assertEquals("登录成功", toastAfter(login.login::performClick));
		return next(login, AccountManage.class);
	}

	static AccountManage logIn(String account) {
		// Logs in with the password the stub server accepts for these test accounts.
		return logIn(Robolectric.buildActivity(UserLogin.class).setup().get(), account, "123456");
	}

	static ViewGroup rows(AccountManage m) {
		return (ViewGroup) m.findViewById(R.id.am_linear_login);
	}

	static View row(AccountManage m, int i, int id) {
		// Row i of the account list is looked up by child position, and then the view with the
		// given id is found inside it.
		return rows(m).getChildAt(i).findViewById(id);
	}

	static List<String> names(AccountManage m) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(m).getChildCount(); i++)
			out.add(((TextView) row(m, i, R.id.login_tv_1_1)).getText().toString());
		return out;
	}

	static DalriDorMain mainWithRightMenu() {
		// Sets isfirst to false in that preferences file before the main activity is built and
		// reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.dalridor.v1.0.1", 0).edit()
				.putBoolean("isfirst", false).commit();
		// The window must have focus before the right-menu button opens the sliding menu, and the
		// menu opens asynchronously, hence the wait.
		final DalriDorMain main = Robolectric.buildActivity(DalriDorMain.class).setup().windowFocusChanged(true).get();
		main.findViewById(R.id.dalridor_rightmenu).performClick();
		waitFor(() -> main.getSlidingMenu().isMenuShowing(), 10000);
		return main;
	}

	@Test
	public void logInFromTheRightMenuSavesTheAccountAndItsAvatar() {
		DalriDorMain main = mainWithRightMenu();
		findInWindows(R.id.rm_tv2).performClick();
		AccountManage manage = next(main, AccountManage.class);
		// With no stored account, the list shows only the not-logged-in row, and tapping it opens
		// the login screen.
		assertTrue(texts(rows(manage)).contains("未登录，点击登录"));
		rows(manage).getChildAt(0).performClick();
		UserLogin login = next(manage, UserLogin.class);
		// The checks run in a fixed order: empty account, then empty password, then wrong
		// password. Each field is filled only after its message appears.
		assertEquals("请输入账号", toastAfter(login.login::performClick));
		type(login, R.id.ul_et_1, "reader");
		assertEquals("请输入密码", toastAfter(login.login::performClick));
		type(login, R.id.ul_et_2, "bad");
		assertEquals("登录失败,密码错误", toastAfter(login.login::performClick));
		AccountManage after = logIn(login, "reader", "123456");
		assertEquals(Arrays.asList("reader "), names(after));
		assertEquals(1, users().getInt("uid", 0));
		assertEquals("1", users().getString("islogin", ""));
		// accounthead holds a file path when only one account is stored, and the downloaded avatar
		// must exist there.
		assertTrue(new File(users().getString("accounthead", "")).isFile());
		assertTrue(row(after, 0, R.id.login_iv_userhead).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void registerChecksFieldsRefusesATakenNameAndCreatesTheAccount() {
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		login.reg.performClick();
		UserRegister reg = next(login, UserRegister.class);
		// Registration reports the missing name first, then the missing mobile or email, then the
		// missing password, and then a taken name. Only the last form succeeds.
		assertEquals("请输入用户名", toastAfter(reg.reg::performClick));
		type(reg, R.id.ur_et_3, "reader");
		assertEquals("请输入手机号或邮箱", toastAfter(reg.reg::performClick));
		type(reg, R.id.ur_et_1, "new@example.com");
		assertEquals("请输入密码", toastAfter(reg.reg::performClick));
		type(reg, R.id.ur_et_2, "secret");
		assertEquals("该用户名已被注册", toastAfter(reg.reg::performClick));
		type(reg, R.id.ur_et_3, "newbie");
		assertEquals("注册成功", toastAfter(reg.reg::performClick));
		next(reg, AccountManage.class);
		logIn(Robolectric.buildActivity(UserLogin.class).setup().get(), "new@example.com", "secret");
		// Logging in by the new email stores the registered name, with the usual trailing space.
		assertEquals("newbie ", users().getString("username", ""));
	}

	@Test
	public void retrievePasswordAnswersKnownAndUnknownAccounts() {
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		login.forgetpwd.performClick();
		RetrievePassword rp = next(login, RetrievePassword.class);
		assertEquals("请输入手机或邮箱...", toastAfter(rp.find::performClick));
		type(rp, R.id.repwd_et_1, "nobody");
		assertEquals("该账号不存在", toastAfter(rp.find::performClick));
		// An unknown account leaves the screen open, while a known one finishes it after sending
		// the password.
		assertFalse(rp.isFinishing());
		type(rp, R.id.repwd_et_1, "13800138000");
		assertEquals("密码已发送到您的手机或邮箱", toastAfter(rp.find::performClick));
		assertTrue(rp.isFinishing());
	}

	@Test
	public void manageAddsSwitchesDeletesAndLogsOut() {
		AccountManage m = logIn("reader");
		m.addAccount.performClick();
		m = logIn(next(m, UserLogin.class), "13800138000", "123456");
		assertEquals(Arrays.asList("reader ", "张三 "), names(m));
		// The account logged in last becomes current, so its row shows the choice mark.
		assertEquals(View.VISIBLE, row(m, 1, R.id.login_iv_choice).getVisibility());
		rows(m).getChildAt(0).performClick();
		assertEquals(1, users().getInt("uid", 0));
		// Tapping the first row makes it current. islogin keeps one flag per account, in list
		// order.
		assertEquals("1,0", users().getString("islogin", ""));
		assertEquals(View.VISIBLE, row(m, 0, R.id.login_iv_choice).getVisibility());
		m.findViewById(R.id.am_iv_edit).performClick();
		row(m, 1, R.id.image1).performClick();
		row(m, 1, R.id.deleteButton).performClick();
		assertEquals(Arrays.asList("reader "), names(m));
		assertEquals("1", users().getString("accountids", ""));
		m.logout.performClick();
		assertTrue(texts(rows(m)).contains("未登录，点击登录"));
		assertEquals(-1, users().getInt("uid", 0));
		// The "x" default tells an empty value apart from a missing key: after logout the key is
		// still present, holding an empty string.
		assertEquals("", users().getString("accountids", "x"));
	}

	/**
	 * Writes a black PNG that is width wide and half as tall, creating the folder first.
	 */
	static File picture(File f, int width) throws Exception {
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, width / 2, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	static int avatarWidth(AccountManage m) {
		return ((BitmapDrawable) row(m, 0, R.id.login_iv_userhead).getBackground()).getBitmap().getWidth();
	}

	static byte[] serverAvatar() throws Exception {
		// Fetches the avatar the stub server now holds for uid 1, to compare it with the uploaded
		// bytes.
		try (InputStream in = new URL("http://forum.example/uc_server/avatar.php?uid=1&size=small").openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void changeAvatarFromGalleryAndCamera() throws Exception {
		// Registers the test media provider, so gallery uris resolve to the file path encoded in
		// their last segment.
		Robolectric.setupContentProvider(AppTestSupport.Media.class, "media");
		final AccountManage m = logIn("reader");
		// 160 is the width of the avatar served before any change.
		assertEquals(160, avatarWidth(m));
		File picked = picture(new File(m.getCacheDir(), "picked.png"), 48);
		row(m, 0, R.id.login_iv_userhead).performClick();
		findInWindows(R.id.select_photo_btn).performClick();
		final Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("头像上传成功", toastAfter(() -> shadowOf(m).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/"
						+ Uri.encode(picked.getPath()))))));
		assertEquals(48, avatarWidth(m));
		assertArrayEquals(Files.readAllBytes(picked.toPath()), serverAvatar());

		row(m, 0, R.id.login_iv_userhead).performClick();
		findInWindows(R.id.take_photo_btn).performClick();
		final Intent capture = shadowOf(m).getNextStartedActivityForResult().intent;
		// The camera intent's output uri names the file, through its last segment, that the camera
		// would write. The test writes a 64-wide picture there before returning RESULT_OK with no
		// data.
		File shot = picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()), 64);
		assertEquals("头像上传成功", toastAfter(() -> shadowOf(m).receiveResult(capture, Activity.RESULT_OK, null)));
		assertEquals(64, avatarWidth(m));
		assertArrayEquals(Files.readAllBytes(shot.toPath()), serverAvatar());

		// the camera cancelled: nothing is sent
		row(m, 0, R.id.login_iv_userhead).performClick();
		findInWindows(R.id.take_photo_btn).performClick();
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// A cancelled capture must not open the upload status dialog.
		assertNull("no upload starts", findInWindows(R.id.dialogofflineclear_tv_status));

		// a large picture is shown decoded at about 70 px
		File large = picture(new File(m.getCacheDir(), "large.png"), 1400);
		row(m, 0, R.id.login_iv_userhead).performClick();
		findInWindows(R.id.select_photo_btn).performClick();
		final Intent pickLarge = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals("头像上传成功", toastAfter(() -> shadowOf(m).receiveResult(pickLarge, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/" + Uri.encode(large.getPath()))))));
		// A 1400-wide picture is shown 140 wide, a tenth of its width.
		assertEquals(140, avatarWidth(m));
	}

	static int rightIcon(Button b) {
		// Index 2 of the compound drawables is the right-hand icon. The id it was created from
		// shows the bind state.
		return shadowOf(b.getCompoundDrawables()[2]).getCreatedFromResId();
	}

	@Test
	public void bindAndUnbindSinaAndTencent() {
		AccountManage m = Robolectric.buildActivity(AccountManage.class).setup().get();
		// Without a stored authorisation, tapping Sina binds through the service; the stub outcome
		// is a bind-failed toast, and the icon stays on bangding.
		assertEquals("绑定失败", toastAfter(m.shareSina::performClick));
		assertEquals(R.drawable.bangding, rightIcon(m.shareSina));
		UMServiceFactory.setOauth(m, SHARE_MEDIA.SINA, "sina-7");
		UMServiceFactory.setOauth(m, SHARE_MEDIA.TENCENT, "qq-7");
		// Authorisations stored before creation make a new screen start in the bound state for
		// both platforms.
		final AccountManage bound = Robolectric.buildActivity(AccountManage.class).setup().get();
		assertEquals(R.drawable.quxiao, rightIcon(bound.shareSina));
		assertEquals(R.drawable.quxiao, rightIcon(bound.shareTengxun));
		// On a bound platform, a tap unbinds it. A second tap binds it again, and the icon and the
		// stored authorisation follow each step.
		bound.shareSina.performClick();
		waitFor(() -> rightIcon(bound.shareSina) == R.drawable.bangding, 5000);
		assertFalse(ShareUtils.isOauthed(bound, SHARE_MEDIA.SINA));
		bound.shareSina.performClick();
		waitFor(() -> rightIcon(bound.shareSina) == R.drawable.quxiao, 5000);
		assertTrue(ShareUtils.isOauthed(bound, SHARE_MEDIA.SINA));
		bound.shareTengxun.performClick();
		waitFor(() -> rightIcon(bound.shareTengxun) == R.drawable.bangding, 5000);
		assertFalse(ShareUtils.isOauthed(bound, SHARE_MEDIA.TENCENT));
	}

	/** The prompt is up; its login button opens AccountManage. */
	static void promptOpensAccountManage(Activity from) {
		findInWindows(R.id.login).performClick();
		next(from, AccountManage.class);
		// Once AccountManage has opened, the prompt's window must be gone.
		assertNull(findInWindows(R.id.login));
	}

	@Test
	public void loginPromptFromMyCommentsCommentsAndVotes() {
		DalriDorMain main = mainWithRightMenu();
		findInWindows(R.id.rm_tv4).performClick();
		promptOpensAccountManage(main);

		NewsContent article = Robolectric.buildActivity(NewsContent.class, new Intent().putExtra("newsid", 301)
				.putExtra("newsurl", "http://www.news-site.example/article.php?n_id=301").putExtra("newstitle", "t"))
				.setup().get();
		article.findViewById(R.id.content_tv_comm).performClick();
		((EditText) findInWindows(R.id.comwin_et_write)).setText("好");
		findInWindows(R.id.comwin_btn_ok).performClick();
		promptOpensAccountManage(article);

		final VoteDetails vote = Robolectric.buildActivity(VoteDetails.class,
				new Intent().putExtra(VoteDetails.INTENT_NEWS_ID, 301)).setup().get();
		// The vote buttons appear only after the vote details load from the server.
		waitFor(() -> vote.findViewById(R.id.btn_1).getVisibility() == View.VISIBLE, 10000);
		vote.findViewById(R.id.btn_1).performClick();
		promptOpensAccountManage(vote);
	}
}
