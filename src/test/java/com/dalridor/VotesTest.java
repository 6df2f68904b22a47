/*
 * Drives the vote screens against the stub server. VoteList is reached from the main screen's
 * bottom menu, and VoteDetails is built straight from an intent. Votes are cast either by pressing
 * an option button or, as another device would, through APIBusiness.putVote. Each test starts the
 * server first, and the counts it asserts assume the server's starting data. logIn writes the same
 * user_info entries a login saves, so a test can skip UserLogin.
 */
package com.dalridor;

import static com.dalridor.AppTestSupport.bottomItem;
import static com.dalridor.AppTestSupport.findInWindows;
import static com.dalridor.AppTestSupport.nextStarted;
import static com.dalridor.AppTestSupport.texts;
import static com.dalridor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.TextView;

import com.dalridor.APIBean.Vote;
import com.dalridor.APIbusiness.APIBusiness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

/** Votes (job 22): the list from the bottom menu, the details, casting a vote. */
@RunWith(RobolectricTestRunner.class)
public class VotesTest {

	/** The image view shows the stub server's 160x120 image, not the 80x60 placeholder. */
	static void assertImage(View iv) {
		// Waits up to 10000 for the background to become a bitmap 160 wide. The placeholder is 80
		// wide, so the width alone tells the two apart.
		waitFor(() -> iv.getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) iv.getBackground()).getBitmap().getWidth() == 160, 10000);
	}

	/** VoteDetails as a VoteList row opens it. */
	static VoteDetails details(int newsId, int voteId) {
		return Robolectric.buildActivity(VoteDetails.class, new Intent(RuntimeEnvironment.getApplication(),
				VoteDetails.class).putExtra("newsId", newsId).putExtra("optionId", voteId)).setup().get();
	}

	/** The user_info entries a login saves and VoteDetails reads. */
	static void logIn(int uid, String name) {
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit().putInt("uid", uid)
				.putString("username", name).commit();
	}

	/** A vote cast elsewhere (another device), through the app's own request. */
	static Vote voteElsewhere(String newsId, String uid, String option) {
		// The error callback fails the test, so a network failure here never passes silently. The
		// returned Vote holds the server's answer, whether the vote was accepted or refused.
		return APIBusiness.putVote(newsId, uid, option, () -> fail("network"));
	}

	static String shown(VoteDetails d, int id) {
		// Returns the subtree's texts as one list string, such as [1. 储蓄, 20%, ...], so a whole
		// row of options compares in a single assertion.
		return texts(d.findViewById(id)).toString();
	}

	@Test
	public void voteFromTheBottomMenu() {
		AppTestSupport.startServer();
		DalriDorMain main = Robolectric.buildActivity(DalriDorMain.class).setup().windowFocusChanged(true).get();
		// Item 7 of the bottom menu must start VoteList.
		bottomItem(main, 7);
		Intent toList = nextStarted(main);
		assertEquals(VoteList.class.getName(), toList.getComponent().getClassName());

		VoteList list = Robolectric.buildActivity(VoteList.class, toList).setup().get();
		// ing holds the votes still open and ed the finished ones. The wait needs both filled,
		// since each is filled from the server's answer.
		ViewGroup ing = list.findViewById(R.id.voteing_ll), ed = list.findViewById(R.id.voted_ll);
		waitFor(() -> ing.getChildCount() > 0 && ed.getChildCount() > 0, 10000);
		System.out.println("== VoteList: " + texts(list.getWindow().getDecorView()));
		assertEquals("[市民投票选出最喜爱的城市公园, 4人参与]", texts(ing).toString());
		assertEquals("[年度最佳理财方式调查结果公布, 5人参与]", texts(ed).toString());
		assertImage(ing.findViewById(R.id.item_news_iv));
		// The first open vote's row opens VoteDetails, whose intent is then taken with
		// nextStarted.
		ing.getChildAt(0).performClick();

		VoteDetails details = Robolectric.buildActivity(VoteDetails.class, nextStarted(list)).setup().get();
		View ll1 = details.findViewById(R.id.option_ll1);
		waitFor(() -> ll1.getVisibility() == View.VISIBLE, 10000);
		System.out.println("== VoteDetails: " + texts(details.getWindow().getDecorView()));
		assertEquals("[1. 莲花山公园, 2. 深圳湾公园, 3. 仙湖植物园]", texts(ll1).toString());
		assertImage(details.findViewById(R.id.item_news_iv));
		// No user is logged in yet, so pressing option 2 brings up a window whose login button
		// leads to AccountManage instead of casting the vote.
		details.findViewById(R.id.btn_2).performClick();
		findInWindows(R.id.login).performClick();
		assertEquals(AccountManage.class.getName(), nextStarted(details).getComponent().getClassName());

		// UserLogin is built directly, standing for the page AccountManage leads to. A successful
		// login finishes it, which is what the wait below watches for.
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		((EditText) login.findViewById(R.id.ul_et_1)).setText("reader");
		((EditText) login.findViewById(R.id.ul_et_2)).setText("123456");
		login.findViewById(R.id.ul_btn_login).performClick();
		waitFor(login::isFinishing, 10000);

		// The same button is pressed again, now logged in. Option 2 goes from 2 of 4 votes to 3 of
		// 5, so the counts 1, 3, 1 show as 20%, 60%, 20%.
		details.findViewById(R.id.btn_2).performClick();
		View ll2 = details.findViewById(R.id.option_ll2);
		waitFor(() -> texts(ll2).contains("60%"), 10000);
		System.out.println("== VoteDetails, voted: " + texts(details.getWindow().getDecorView()));
		assertEquals("[1. 莲花山公园, 20%, 2. 深圳湾公园, 60%, 3. 仙湖植物园, 20%]", texts(ll2).toString());
		assertTrue(texts(details.getWindow().getDecorView()).contains("5人参与"));
		details.findViewById(R.id.vote_rl).performClick();
		Intent toNews = nextStarted(details);
		assertEquals(NewsContent.class.getName(), toNews.getComponent().getClassName());
		// The box links to news 301, the news id the vote was opened with.
		assertEquals(301, toNews.getIntExtra("newsid", 0));
	}

	@Test
	public void resultsOfAFinishedVoteAndOfOneThisUserVotedIn() {
		AppTestSupport.startServer();
		// Vote 1601 has ended, so only the results row shows. Its counts stand in the ratio
		// 1:2:1:1, which shows as 20%, 40%, 20%, 20%.
		VoteDetails end = details(1601, 2);
		waitFor(() -> end.findViewById(R.id.option_ll2).getVisibility() == View.VISIBLE, 10000);
		waitFor(() -> shown(end, R.id.option_ll2).contains("40%"), 10000);
		assertEquals(View.GONE, end.findViewById(R.id.option_ll1).getVisibility());
		assertEquals("投票已结束", ((TextView) end.findViewById(R.id.vd_tv_5)).getText().toString());
		assertEquals("[1. 储蓄, 20%, 2. 基金, 40%, 3. 股票, 20%, 4. 保险, 20%]", shown(end, R.id.option_ll2));

		// 2 of 6 each: 33% + 33% and the rest (34%) to the last option, so they add up to 100.
		logIn(1, "reader");
		// User 2 votes for option 1 and then this user (uid 1) for option 3. The counts become 2,
		// 2, 2, and VoteDetails opens in its already-voted state.
		voteElsewhere("301", "2", "1");
		voteElsewhere("301", "1", "3");
		VoteDetails ed = details(301, 1);
		waitFor(() -> shown(ed, R.id.option_ll2).contains("34%"), 10000);
		assertEquals(View.GONE, ed.findViewById(R.id.option_ll1).getVisibility());
		assertEquals("您已投票，当前结果", ((TextView) ed.findViewById(R.id.vd_tv_5)).getText().toString());
		assertEquals("[1. 莲花山公园, 33%, 2. 深圳湾公园, 33%, 3. 仙湖植物园, 34%]", shown(ed, R.id.option_ll2));
		assertTrue(shown(ed, R.id.vote_rl).contains("6人参与"));
	}

	@Test
	public void aRefusedVoteShowsTheServersMessageAndKeepsTheButtons() {
		AppTestSupport.startServer();
		logIn(1, "reader");
		VoteDetails ing = details(301, 1);
		waitFor(() -> ing.findViewById(R.id.option_ll1).getVisibility() == View.VISIBLE, 10000);
		// User 1 votes elsewhere after the screen has opened with its buttons shown, so the press
		// below is refused by the server.
		voteElsewhere("301", "1", "1");
		ing.findViewById(R.id.btn_3).performClick();
		waitFor(() -> "您已经投过票了".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// A refused vote leaves the option buttons in place.
		assertEquals(View.VISIBLE, ing.findViewById(R.id.option_ll1).getVisibility());
		// The server refuses both votes but still answers with counts. For 301 it gives 5 voters
		// split 2, 2, 1: the starting 1, 2, 1 plus user 1's earlier vote for option 1. For 1601 it
		// gives status 0 and the ended message.
		Vote again = voteElsewhere("301", "1", "2"), over = voteElsewhere("1601", "1", "1");
		assertEquals(0, over.getUniversal().getStatus());
		assertEquals("投票已结束", over.getUniversal().getMessage());
		assertEquals("[5, 2, 2, 1]", Arrays.toString(new int[] { again.getOptionResult().getCountUID(),
				again.getOptionResult().getOption1Num(), again.getOptionResult().getOption2Num(),
				again.getOptionResult().getOption3Num() }));
	}

	@Test
	public void theNewsBoxWaitsForTheVoteToLoad() {
		StubServer server = AppTestSupport.startServer();
		VoteDetails d;
		// The details are built and the news box pressed while this thread holds the server
		// object's monitor. The box is pressed before the vote has loaded and must start nothing.
		synchronized (server) {
			d = details(301, 1);
			d.findViewById(R.id.vote_rl).performClick();
		}
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void withoutTheServerTheListAndTheDetailsReportTheNetwork() {
		// The server is started and stopped at once, so every request from the screens fails.
		AppTestSupport.startServer().stop();
		VoteList list = Robolectric.buildActivity(VoteList.class).setup().get();
		waitFor(() -> "网络不给力，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(0, ((ViewGroup) list.findViewById(R.id.voteing_ll)).getChildCount());
		// Clears the list's toast, so the next wait sees the toast from VoteDetails, which must
		// also finish itself.
		ShadowToast.reset();
		VoteDetails d = details(301, 1);
		waitFor(() -> d.isFinishing() && "网络不给力，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()), 10000);
	}
}
