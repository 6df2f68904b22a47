/*
 * Tests the rules that account handling relies on, running the real activities under Robolectric
 * against the stub server. The logIn, row, names, users and toastAfter helpers come from
 * AccountsTest. The tests cover refusing an account that is already stored, ignoring a second
 * login tap, switching after the current account is deleted, and keeping the comma-separated lists
 * in the user_info preferences aligned by position.
 */
package com.dalridor;

import static com.dalridor.AccountsTest.logIn;
import static com.dalridor.AccountsTest.names;
import static com.dalridor.AccountsTest.row;
import static com.dalridor.AccountsTest.toastAfter;
import static com.dalridor.AccountsTest.users;
import static com.dalridor.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;

import com.dalridor.base.db.bean.AccountLists;
import com.dalridor.utils.AccountMoreUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The rules the account jobs rest on: the stored-account check and the parallel account lists. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	/**
	 * Each test starts a fresh stub server and mounts external storage, which the avatar files
	 * need.
	 */
	@Before
	public void setUp() {
		AppTestSupport.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void anAccountAlreadyStoredIsRefusedByNameEmailOrMobile() {
		logIn("reader");
		AccountManage m = logIn("13800138000");
		// These three inputs match stored accounts by an upper-cased name, by the first account's
		// email and by the second account's mobile. Each must be refused on a fresh login screen.
		for (String account : new String[] { "READER", "reader@example.com", "13800138000" }) {
			UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
			type(login, R.id.ul_et_1, account);
			type(login, R.id.ul_et_2, "123456");
			assertEquals("该账号已添加", toastAfter(login.login::performClick));
		}
		// Names carry a trailing space because the stored lists keep one after each entry. The
		// list is unchanged, so no refused login added an account.
		assertEquals(Arrays.asList("reader ", "张三 "), names(m));
	}

	@Test
	public void aDoubleTapOnLoginAddsTheAccountOnce() throws Exception {
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		type(login, R.id.ul_et_1, "reader");
		type(login, R.id.ul_et_2, "123456");
		assertEquals("登录成功", toastAfter(() -> {
			login.login.performClick();
			login.login.performClick();
		}));
		// The pause lets any second background login finish. nextStarted then takes the first
		// account screen, and one idle pass shows that no second screen was started.
		Thread.sleep(500);
		AppTestSupport.nextStarted(login);
		AppTestSupport.waitFor(() -> true, 0);
		assertNull("one login, one account screen", shadowOf(login).getNextStartedActivity());
		// Exactly one id stored proves the second tap added nothing.
		assertEquals("1", users().getString("accountids", ""));
	}

	@Test
	public void deletingTheCurrentAccountSwitchesToTheOneLeft() {
		logIn("reader");
		AccountManage m = logIn("13800138000");
		m.findViewById(R.id.am_iv_edit).performClick();
		row(m, 1, R.id.image1).performClick();
		// The deleted row is the current account, the second one logged in. Afterwards uid 1 must
		// be current, with islogin holding only "1".
		row(m, 1, R.id.deleteButton).performClick();
		assertEquals(1, users().getInt("uid", 0));
		assertEquals("1", users().getString("islogin", ""));
		assertEquals(View.VISIBLE, row(m, 0, R.id.login_iv_choice).getVisibility());
		assertEquals(View.VISIBLE, row(m, 0, R.id.image1).getVisibility());
	}

	@Test
	public void deletingAnotherAccountKeepsTheShownAvatarsDrawable() {
		logIn("reader");
		AccountManage m = logIn("13800138000");
		m.findViewById(R.id.am_iv_edit).performClick();
		row(m, 0, R.id.image1).performClick();
		row(m, 0, R.id.deleteButton).performClick();
		assertEquals(Arrays.asList("张三 "), names(m));
		// The remaining row's avatar bitmap must not be recycled when another row is removed.
		assertFalse(((BitmapDrawable) row(m, 0, R.id.login_iv_userhead).getBackground()).getBitmap().isRecycled());
	}

	/**
	 * commit writes synchronously, so the activity built next reads these values.
	 */
	static void store(String key, String value) {
		users().edit().putString(key, value).commit();
	}

	@Test
	public void removingAndSwitchingKeepTheParallelListsInStep() {
		// three stored accounts, the middle one current; " " holds a slot with no value
		store("accountids", "1,2,3");
		// Each list holds one entry per account, matched by position, and every entry ends with a
		// space. With ids 1,2,3 the names are "a ", "b " and "c ".
		store("accountnames", "a ,b ,c ");
		store("accountemails", "a@x.com , ,c@x.com ");
		store("accountmobile", " ,139 , ");
		store("accounthead", " , , ");
		store("islogin", "0,1,0");
		AccountManage m = Robolectric.buildActivity(AccountManage.class).setup().get();
		List<AccountLists> all = m.getUsers();
		// Removing the current middle account leaves no current account, so uid drops to -1.
		AccountMoreUtils.removeAccount(m, all.get(1));
		assertEquals(-1, users().getInt("uid", 0));
		// all.get(2) comes from the list read before the removal, so this switches to uid 3, which
		// now sits at index 1. The checks that follow prove every list shifted in step.
		AccountMoreUtils.ChangeAccount(m, all.get(2));
		all = m.getUsers();
		assertEquals(2, all.size());
		assertEquals(3, all.get(1).getUid());
		assertEquals("c ", all.get(1).getUsername());
		assertEquals("c@x.com ", all.get(1).getEmail());
		assertEquals(" ", all.get(1).getMobile());
		assertFalse(all.get(0).isLogin());
		assertTrue(all.get(1).isLogin());
		assertEquals(3, users().getInt("uid", 0));
		assertEquals("c ", users().getString("username", ""));
	}
}
