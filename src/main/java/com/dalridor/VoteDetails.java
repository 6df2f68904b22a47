/*
 * Shows a poll attached to a news item, and either lets the user cast a vote or animates the
 * result bars. onStart starts a worker thread that fetches the poll into the shared vote field and
 * posts message codes to the handler. The handler runs on the main thread, hides the loading
 * window and, on a successful status, calls initValues. initValues shows option buttons when the
 * poll type is "ING" and result bars otherwise. A button click calls putVote, which needs a stored
 * login, submits on another thread, marks the poll "ED" and posts the same success code. The bars
 * grow by one percent per 20 ms tick posted by a helper thread.
 */
package com.dalridor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalridor.APIBean.Vote;
import com.dalridor.APIbusiness.APIBusiness;
import com.dalridor.base.request.ApiRequset;
import com.dalridor.fragment.DetailFragment;
import com.dalridor.utils.AsyncImageLoader;
import com.dalridor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票详情 ：
 * 列出投票选项，并选择投票结果，投票完成后展示投票结果
 * */
public class VoteDetails extends Activity implements View.OnClickListener{
	/**
	 * Loading popup anchored to the back icon; message 4 shows it and the start of every handled
	 * message hides it.
	 */
	private DetailFragment.LoadingWindow lw;
	public static final String INTENT_NEWS_ID = "newsId";
	public static final String INTENT_OPTION_ID="optionId";
	/**
	 * Set from the intent; -1 means no news id was passed, so requests use optionId with the extra
	 * "1" argument and the header click does nothing.
	 */
	private int newsId;
	/**
	 * Defaults to 0 when absent; it is only sent to the server when newsId is -1.
	 */
	private int optionId;
	private ImageView newsImage;
	private TextView titleTV;
	private TextView timeTV;
	private TextView contentTV;
	private TextView participationTV;
	private Toast toast;
	private AsyncImageLoader asyncImageLoader;
	private RelativeLayout newsR;
	private TextView promptTV;
	
	private LinearLayout voteOptineLL;
	private Button option1;
	private Button option2;
	private Button option3;
	private Button option4;
	private Button option5;
	private Button option6;
	private Button option7;
	
	private LinearLayout voteInfoLL;
	
	/**
	 * Pixels per percent of a result bar: two thirds of the screen width divided by 100 with
	 * integer division, so a 1080 px screen gives 720/100 = 7 and a full 100% bar is 700 px.
	 */
	private int stup;
	private RelativeLayout voteR;
	
	/**
	 * Written by the fetch and submit threads and read on the main thread once message 1 arrives.
	 */
	private Vote vote;
	/**
	 * Three parallel lists that initOptionInfoView fills in option order with each shown option's
	 * bar view, percent label and target percent; index i in one list matches index i in the
	 * others.
	 */
	private List<View> percentViews = new ArrayList<View>();
	private List<TextView> percentTextViews = new ArrayList<TextView>();
	private List<Integer> percentValue = new ArrayList<Integer>();
	/**
	 * Largest target percent; the animation stops once updateCount reaches it.
	 */
	private int maxPercent = 0;
	/**
	 * Current animation step, which is also the percent that every still-growing bar displays.
	 */
	private int updateCount = 0;
	
	/**
	 * Keeps the tick thread looping; the handler clears it when the last bar is full.
	 */
	private boolean isUpdataOptionInfoView = false;
	
	/**
	 * Filled by isLogin; uid becomes null when no login is stored, and that value is sent with the
	 * fetch.
	 */
	String uid = "";
	String username = "";
	
	/**
	 * Decodes the codes posted by worker threads: 0 fetch failed, 1 data ready, 2 vote submit
	 * failed, 3 animation tick, 4 show loading.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, the 20 ms ticks included, first hides the loading window, so message
			// 4 is posted before the request and message 1 after it.
			if(lw!=null&&lw.isShown()){
				lw.dismiss();
			}
			if (msg.what == 0) {// 网络请求错误
				showToast(VoteDetails.this, getResources().getString(R.string.err_network),Toast.LENGTH_SHORT);
				// Without poll data the screen has nothing to show, so it closes.
				onBackPressed();
			} else if (msg.what == 1) {

				// The null checks skip drawing when no poll object or status block came back.
				if (vote != null) {
					if(vote.getUniversal()!=null){
						// 表示请求已经成功，这里可以成功更新数据了，（刷新页面）
						if (vote.getUniversal().getStatus() == 1) {
							initValues();
						// 表示请求已经成功，但是没有更新数据成功。则把错误信息返回给用户
						} else {
							showToast(VoteDetails.this, vote.getUniversal().getMessage(), Toast.LENGTH_SHORT);
							return;
						}
					}
				}
			}else if(msg.what == 2){
				// A submit failure only warns; the screen stays on the option buttons.
				showToast(VoteDetails.this, getResources().getString(R.string.err_network),Toast.LENGTH_SHORT);
			}else if(msg.what==3){
				// Grows the bars one step per tick while any bar is below its target; once
				// updateCount reaches maxPercent the flag is cleared and the tick thread leaves
				// its loop.
				if(maxPercent > updateCount)
					updataOptionInfoView();
				else
					isUpdataOptionInfoView = false;
			}else if (msg.what == 4) {
				lw.show();
			}
		}
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.votedetail);
		newsId = getIntent().getIntExtra(INTENT_NEWS_ID, -1);
		optionId = getIntent().getIntExtra(INTENT_OPTION_ID, 0);
		asyncImageLoader = new AsyncImageLoader(this);
		findViewById(R.id.vd_iv_back).setOnClickListener(this);
		voteR = (RelativeLayout) findViewById(R.id.vote_rl);
		voteR.setOnClickListener(this);
		
		newsR = (RelativeLayout) findViewById(R.id.news_rl);
		newsImage = (ImageView) findViewById(R.id.item_news_iv);
		titleTV = (TextView) findViewById(R.id.news_title_tv);
		timeTV = (TextView) findViewById(R.id.news_date_tv);
		participationTV = (TextView) findViewById(R.id.news_count_tv);
		contentTV = (TextView) findViewById(R.id.vd_tv_4);
		promptTV = (TextView) findViewById(R.id.vd_tv_5);
		
		voteOptineLL = (LinearLayout) findViewById(R.id.option_ll1);
		voteInfoLL = (LinearLayout) findViewById(R.id.option_ll2);
		lw = new DetailFragment.LoadingWindow(this, findViewById(R.id.vd_iv_back));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible again, for example when returning from
		// NewsContent, so the poll is fetched and redrawn.
		reqVoteInfo();
	}
	
	/**
	 * Lays out the header and fills it from vote, then chooses between option buttons and result
	 * bars; the handler calls it only after a status-1 response.
	 */
	private void initValues(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		stup = screenWidth*2/3 /100;
		// The header takes the right two thirds of the width and a quarter of the width in height;
		// the thumbnail fills the left third less 10 px margins, so a 1080 px screen gives a 340 x
		// 250 image.
		RelativeLayout.LayoutParams newsRParam = new RelativeLayout.LayoutParams(screenWidth * 2 / 3,
				screenWidth / 4);
		newsRParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayout.LayoutParams newsImageParam = new RelativeLayout.LayoutParams(screenWidth / 3 - 20,
				screenWidth / 4 - 20);
		newsImageParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		newsImageParam.setMargins(10, 10, 10, 10);
		RelativeLayout.LayoutParams tvParam = new RelativeLayout.LayoutParams(screenWidth, 2);
		tvParam.setMargins(0, 0, 0, 5);
		tvParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		voteR.updateViewLayout(newsR, newsRParam);
		voteR.updateViewLayout(this.newsImage, newsImageParam);
		// A non-null return is drawn at once; otherwise the default background stays until the
		// callback supplies the image for newsImage.
		Bitmap thumbImage = asyncImageLoader.loadBitmap(vote.getNews().getnImage(), new AsyncImageLoader.ImageCallback() {
			@SuppressWarnings("deprecation")
			@Override
			public void imageLoaded(Bitmap imageDrawable, ImageView imageView, String imageUrl) {
				if (imageDrawable != null) {
					imageView.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
				}
			}
		}, newsImage);
		if (thumbImage != null)
			newsImage.setBackgroundDrawable(new BitmapDrawable(thumbImage));
		else
			newsImage.setBackgroundResource(R.drawable.deflistitembg);
		
		titleTV.setText(vote.getNews().getnTitle());
		timeTV.setText(vote.getNews().getnDateLine());
		contentTV.setText(vote.getNews().getnOutLine());
		participationTV.setText(vote.getOptionResult().getCountUID()
				+ getResources().getString(R.string.participation));
		promptTV.setVisibility(View.VISIBLE);
		findViewById(R.id.item_news_iv_line).setVisibility(View.VISIBLE);
		
		Log.e("", "-----------〉vote.getVoteType()  " + vote.getVoteType());
		// Only the open type "ING" offers buttons; every other type, including the "ED" set after
		// voting, shows results.
		if("ING".equals(vote.getVoteType())){
			voteOptineLL.setVisibility(View.VISIBLE);
			voteInfoLL.setVisibility(View.GONE);
			promptTV.setText(getResources().getString(R.string.votedetail_1));
			// i numbers only the options that are shown, so if option 2 is empty, button 3 is
			// labelled "2." yet still sends option 3, because onClick maps by button id.
			int i = 1;
			String option;
			this.option1 = (Button)findViewById(R.id.btn_1);
			this.option2 = (Button)findViewById(R.id.btn_2);
			this.option3 = (Button)findViewById(R.id.btn_3);
			this.option4 = (Button)findViewById(R.id.btn_4);
			this.option5 = (Button)findViewById(R.id.btn_5);
			this.option6 = (Button)findViewById(R.id.btn_6);
			this.option7 = (Button)findViewById(R.id.btn_7);
			option = vote.getOptionResult().getOption1();
			if(!StringUtils.isEmpty(option)){
				option1.setVisibility(View.VISIBLE);
				option1.setText(i++ + ". " + option);
				option1.setOnClickListener(this);
			}
			option = vote.getOptionResult().getOption2();
			if(!StringUtils.isEmpty(option)){
				option2.setVisibility(View.VISIBLE);
				option2.setText(i++ + ". " + option);
				option2.setOnClickListener(this);
			}
			option = vote.getOptionResult().getOption3();
			if(!StringUtils.isEmpty(option)){
				option3.setVisibility(View.VISIBLE);
				option3.setText(i++ + ". " + option);
				option3.setOnClickListener(this);
			}
			option = vote.getOptionResult().getOption4();
			if(!StringUtils.isEmpty(option)){
				option4.setVisibility(View.VISIBLE);
				option4.setText(i++ + ". " + option);
				option4.setOnClickListener(this);
			}
			option = vote.getOptionResult().getOption5();
			if(!StringUtils.isEmpty(option)){
				option5.setVisibility(View.VISIBLE);
				option5.setText(i++ + ". " + option);
				option5.setOnClickListener(this);
			}
			option = vote.getOptionResult().getOption6();
			if(!StringUtils.isEmpty(option)){
				option6.setVisibility(View.VISIBLE);
				option6.setText(i++ + ". " + option);
				option6.setOnClickListener(this);
			}
			option = vote.getOptionResult().getOption7();
			if(!StringUtils.isEmpty(option)){
				option7.setVisibility(View.VISIBLE);
				option7.setText(i++ + ". " + option);
				option7.setOnClickListener(this);
			}
		}else{
			// "END" gets its own prompt; any other non-ING type, such as "ED", gets the other one.
			if("END".equals(vote.getVoteType()))
				promptTV.setText(getResources().getString(R.string.votedetail_3));
			else
				promptTV.setText(getResources().getString(R.string.votedetail_2));
			
			initOptionInfoView();
			// One step is drawn at once so the bars start moving before the first tick.
			updataOptionInfoView();
			
		}
	}
	
	/**
	 * Turns vote counts into whole percents that add up to 100 across the shown options, stores
	 * them with their views, and starts the tick thread. Each percent is count*100/total, rounded
	 * down, and each later option is cut so the running sum never passes 100.
	 */
	private void initOptionInfoView(){
		// A reload starts the bars again from the new results.
		percentViews.clear();
		percentTextViews.clear();
		percentValue.clear();
		updateCount = 0;
		voteOptineLL.setVisibility(View.GONE);
		voteInfoLL.setVisibility(View.VISIBLE);
		
		// countTotal is the participant count; when it is 0 every bar targets 0% and the division
		// is skipped.
		int countTotal = vote.getOptionResult().getCountUID();
		int count = 0;
		int currentPercent;
		int i = 1 ;
		String option1= vote.getOptionResult().getOption1();
		if(!StringUtils.isEmpty(option1)){
			findViewById(R.id.option1_ll).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.option_tv1)).setText(i++ + ". " + option1);
			
			percentViews.add(findViewById(R.id.v1));
			percentTextViews.add((TextView)findViewById(R.id.percent_tv1));
			if(countTotal > 0 ){
				Log.i("",vote.getOptionResult().getOption1Num() + " ----- " + countTotal);
				currentPercent = (vote.getOptionResult().getOption1Num() *100 )/countTotal;
				if(currentPercent>100)
					currentPercent = 100;
				else if (currentPercent<0)
					currentPercent = 0;
			}else{
				currentPercent = 0;
			}
			count += currentPercent;
			// Option 1 resets maxPercent, and it is the only option clamped to 0..100.
			maxPercent = currentPercent;
			percentValue.add(new Integer(currentPercent));
		}
		String option2= vote.getOptionResult().getOption2();
		if(!StringUtils.isEmpty(option2)){
			findViewById(R.id.option2_ll).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.option_tv2)).setText(i++ + ". " + option2);
			
			percentViews.add(findViewById(R.id.v2));
			percentTextViews.add((TextView)findViewById(R.id.percent_tv2));
			if(countTotal > 0 ){
				currentPercent = (vote.getOptionResult().getOption2Num() *100 )/countTotal;
			}else{
				currentPercent = 0;
			}
			
			// Cuts this option if it would push the sum past 100; for example, count 90 and a raw
			// 15 give 10, and count becomes 100.
			if(count + currentPercent <= 100){
				count += currentPercent;
			}else{
				currentPercent = 100-count;
				count = 100;
			}
			maxPercent = maxPercent > currentPercent ? maxPercent :currentPercent;
			percentValue.add(new Integer(currentPercent));
		}
		String option3= vote.getOptionResult().getOption3();
		if(!StringUtils.isEmpty(option3)){
			findViewById(R.id.option3_ll).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.option_tv3)).setText(i++ + ". " + option3);
			
			percentViews.add(findViewById(R.id.v3));
			percentTextViews.add((TextView)findViewById(R.id.percent_tv3));
			if(countTotal > 0 ){
				currentPercent = (vote.getOptionResult().getOption3Num() *100 )/countTotal;
			}else{
				currentPercent = 0;
			}
			if(count + currentPercent <= 100){
				count += currentPercent;
			}else{
				currentPercent = 100-count;
				count = 100;
			}
			maxPercent = maxPercent > currentPercent ? maxPercent :currentPercent;
			percentValue.add(new Integer(currentPercent));
		}
		String option4= vote.getOptionResult().getOption4();
		if(!StringUtils.isEmpty(option4)){
			findViewById(R.id.option4_ll).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.option_tv4)).setText(i++ + ". " + option4);
			
			percentViews.add(findViewById(R.id.v4));
			percentTextViews.add((TextView)findViewById(R.id.percent_tv4));
			if(countTotal > 0 ){
				currentPercent = (vote.getOptionResult().getOption4Num() *100 )/countTotal;
			}else{
				currentPercent = 0;
			}
			if(count + currentPercent <= 100){
				count += currentPercent;
			}else{
				currentPercent = 100-count;
				count = 100;
			}
			maxPercent = maxPercent > currentPercent ? maxPercent :currentPercent;
			percentValue.add(new Integer(currentPercent));
		}
		String option5= vote.getOptionResult().getOption5();
		if(!StringUtils.isEmpty(option5)){
			findViewById(R.id.option5_ll).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.option_tv5)).setText(i++ + ". " + option5);
			
			percentViews.add(findViewById(R.id.v5));
			percentTextViews.add((TextView)findViewById(R.id.percent_tv5));
			if(countTotal > 0 ){
				currentPercent = (vote.getOptionResult().getOption5Num() *100 )/countTotal;
			}else{
				currentPercent = 0;
			}
			if(count + currentPercent <= 100){
				count += currentPercent;
			}else{
				currentPercent = 100-count;
				count = 100;
			}
			maxPercent = maxPercent > currentPercent ? maxPercent :currentPercent;
			percentValue.add(new Integer(currentPercent));
		}
		String option6= vote.getOptionResult().getOption6();
		if(!StringUtils.isEmpty(option6)){
			findViewById(R.id.option6_ll).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.option_tv6)).setText(i++ + ". " + option6);
			
			percentViews.add(findViewById(R.id.v6));
			percentTextViews.add((TextView)findViewById(R.id.percent_tv6));
			if(countTotal > 0 ){
				currentPercent = (vote.getOptionResult().getOption6Num() *100 )/countTotal;
			}else{
				currentPercent = 0;
			}
			if(count + currentPercent <= 100){
				count += currentPercent;
			}else{
				currentPercent = 100-count;
				count = 100;
			}
			maxPercent = maxPercent > currentPercent ? maxPercent :currentPercent;
			percentValue.add(new Integer(currentPercent));
		}
		String option7= vote.getOptionResult().getOption7();
		if(!StringUtils.isEmpty(option7)){
			findViewById(R.id.option7_ll).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.option_tv7)).setText(i++ + ". " + option7);
			
			percentViews.add(findViewById(R.id.v7));
			percentTextViews.add((TextView)findViewById(R.id.percent_tv7));
			if(countTotal > 0 ){
				int option7Percent = (vote.getOptionResult().getOption7Num() *100 )/countTotal;
			}
			// 最后一个选项取剩余的百分比
			if(countTotal != 0){
				currentPercent = 100-count;
			}else{
				currentPercent = 0;
			}
			
			maxPercent = maxPercent > currentPercent ? maxPercent :currentPercent;
			percentValue.add(new Integer(currentPercent));
		}else if(countTotal > 0 && count < 100 && percentValue.size() > 0){
			// 百分比整除后还有余数时，把余数补给最后一个选项，使总和为100%
			int lastIndex = percentValue.size()-1;
			int lastPercent = percentValue.get(lastIndex) + 100 - count;
			if(!StringUtils.isEmpty(vote.getOptionResult().getOption6())){
				percentValue.set(lastIndex, lastPercent);
			}else if(!StringUtils.isEmpty(vote.getOptionResult().getOption5())){
				percentValue.set(lastIndex, lastPercent);
			}else if(!StringUtils.isEmpty(vote.getOptionResult().getOption4())){
				percentValue.set(lastIndex, lastPercent);
			}else if(!StringUtils.isEmpty(vote.getOptionResult().getOption3())){
				percentValue.set(lastIndex, lastPercent);
			}else if(!StringUtils.isEmpty(vote.getOptionResult().getOption2())){
				percentValue.set(lastIndex, lastPercent);
			}else if(!StringUtils.isEmpty(vote.getOptionResult().getOption1())){
				percentValue.set(lastIndex, lastPercent);
			}
			maxPercent = maxPercent > lastPercent ? maxPercent :lastPercent;
			
		}
		// Posts a tick every 20 ms until the flag is cleared, so a 100% bar takes about two
		// seconds; all view changes happen in the handler, not on this thread.
		new Thread( new Runnable() {
			
			public void run() {
				isUpdataOptionInfoView = true;
				while (isUpdataOptionInfoView) {
					handler.sendEmptyMessage(3);
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	
	/**
	 * Advances one percent. Each bar whose target is at least updateCount gets width
	 * stup*updateCount and that label; bars past their target keep their last width, and 0% bars
	 * just show 0%. With stup 7 and targets 34 and 66, the first bar stops at 238 px on step 34
	 * and the second reaches 462 px on step 66.
	 */
	private void updataOptionInfoView(){
		updateCount++;
		
		for(int i = 0 ; i < percentValue.size(); i++){
			if(updateCount <= percentValue.get(i)){
				percentViews.get(i).setLayoutParams(new LinearLayout.LayoutParams(stup*updateCount,LinearLayout.LayoutParams.MATCH_PARENT));
				percentTextViews.get(i).setText(updateCount + "%");
			}else if (percentValue.get(i) == 0){
				percentTextViews.get(i).setText("0%");
			}
		}
		
	}
	
	

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vote_rl:
			// Opens the article only when the poll came by newsId and its news data has loaded.
			if (newsId != -1 && vote != null && vote.getNews() != null) {
				Intent i = new Intent(this, NewsContent.class);
				i.putExtra("newsurl", vote.getNews().getnContent());
				i.putExtra("newsid", vote.getNews().getId());
				i.putExtra("newsrep", vote.getNews().getnReplies());
				i.putExtra("newstitle", vote.getNews().getnTitle());
				startActivity(i);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			}
			break;

		case R.id.vd_iv_back:
			onBackPressed();
			break;
		// Button ids map straight to server option numbers 1 to 7, whatever number the button
		// label shows.
		case R.id.btn_1:
			putVote(1);
			break;
		case R.id.btn_2:
			putVote(2);
			break;
		case R.id.btn_3:
			putVote(3);
			break;
		case R.id.btn_4:
			putVote(4);
			break;
		case R.id.btn_5:
			putVote(5);
			break;
			
		case R.id.btn_6:
			putVote(6);
			break;
		case R.id.btn_7:
			putVote(7);
			break;
		}
	}

	/**
	 * Sends the chosen option if a login is stored; otherwise it shows the login popup and sends
	 * nothing, so the vote needs another tap after logging in.
	 */
	private void putVote(final int selectedOption){
		//检查并登陆
		if(!isLogin()){
			LoginWindow lw =new LoginWindow(VoteDetails.this, this.titleTV);
			lw.show();
		}else{
			new Thread(new Runnable() {
				
				public void run() {
					// Same choice of API variant as reqVoteInfo: the news id, or the option id
					// with "1".
					if (newsId != -1) {
						vote = APIBusiness.putVote(String.valueOf(newsId),uid ,String.valueOf(selectedOption),
								new ApiRequset.FailListener() {
									
									public void fail() {
										handler.sendEmptyMessage(2);
									}
								});
						// Marking the poll "ED" makes initValues draw the result bars instead of
						// the buttons when message 1 arrives.
						vote.setVoteType("ED");
						handler.sendEmptyMessage(1);
					}else{
						vote = APIBusiness.putVote(String.valueOf(optionId),"1",uid ,String.valueOf(selectedOption),
								new ApiRequset.FailListener() {
									
									public void fail() {
										handler.sendEmptyMessage(2);
									}
								});
						vote.setVoteType("ED");
						handler.sendEmptyMessage(1);
					}
				}
			}).start();
		}
	}
	
	
	/**
	 * Counts as logged in only when the stored uid is not -1 and the username is not empty. As a
	 * side effect it sets the uid and username fields, and sets uid to null otherwise.
	 */
	boolean isLogin(){
		boolean isLogined = false;
		SharedPreferences userSP =  getSharedPreferences("user_info", Context.MODE_PRIVATE);
		uid = String.valueOf(userSP.getInt("uid", -1));
		username = userSP.getString("username", "");
		if(!uid.equals("-1")&&!username.equals("")){
			isLogined = true;
			Log.i("","-----uid:"+uid);
		}else{
			Log.i("","-----------------> uid to null");
			uid = null;
		}
		return isLogined;
	}

	private void reqVoteInfo(){
		// Called for its side effect on uid; the fetch runs even when logged out, with a null uid.
		isLogin(); 
		Log.i("","uid:"+uid);
		new Thread(new Runnable() {
			
			public void run() {
				// Shows the loading window before the request; message 1 after it hides the window
				// again.
				handler.sendEmptyMessage(4);
				if (newsId != -1) {
					vote = APIBusiness.getVoteInfo(String.valueOf(newsId),
							uid, new ApiRequset.FailListener() {
								public void fail() {
									handler.sendEmptyMessage(0);
								}
							});
					// Posted once the call returns, even when the fail listener has already posted
					// 0.
					handler.sendEmptyMessage(1);
				}else{
					vote = APIBusiness.getVoteInfo(String.valueOf(optionId),
							uid,"1", new ApiRequset.FailListener() {
								public void fail() {
									handler.sendEmptyMessage(0);
								}
							});
					handler.sendEmptyMessage(1);
				}
				
			}
		}).start();
	}
	
	
	/**
	 * Also used by the back icon and by fetch failure, so every exit slides out to the right.
	 */
	public void onBackPressed() {// 覆写back按钮实现返回页面时要实现动画
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * Reuses one Toast so a new message replaces the text on screen instead of queuing behind it.
	 */
	void showToast(Context context, String msg, int length) {
		if (toast == null) {
			toast = Toast.makeText(context, msg, length);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
	
}
