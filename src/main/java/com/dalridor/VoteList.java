/*
 * Shows two lists of vote options as tappable rows that open VoteDetails: one list is fetched with
 * argument 1, the other with -1. init starts a worker thread that requests both lists one after
 * the other and stores them in fields. The handler, created on the main thread, reads those fields
 * only after the matching message arrives and builds rows with getItemView. The loading window is
 * shown first and dismissed on message 1, which is sent last.
 */
package com.dalridor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalridor.APIBean.Option;
import com.dalridor.APIbusiness.APIBusiness;
import com.dalridor.base.request.ApiRequset;
import com.dalridor.fragment.DetailFragment;
import com.dalridor.utils.AsyncImageLoader;
import com.dalridor.view.night.NImageView;
import com.dalridor.view.night.NTextView;

public class VoteList extends Activity {

    private LinearLayout votedLL, voteingLL;
    AsyncImageLoader asyncImageLoader;
    ImageView back;
    /**
     * Display width in pixels, read once in init; getItemView sizes every row from it.
     */
    private int screenWidth;
    /**
     * Written on the worker thread by the request methods and read on the main thread in
     * handleMessage after messages 2 and 1.
     */
    private com.dalridor.APIBean.VoteList voteingList, votedList;
    private DetailFragment.LoadingWindow lw;
    private String participation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.votelist);
        init();
    }

    private void init() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        participation = getResources().getString(R.string.participation);

        asyncImageLoader = new AsyncImageLoader(this);
        back = (ImageView) findViewById(R.id.vl_iv_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.in_from_left,
                        R.anim.out_from_right);
            }
        });
        voteingLL = (LinearLayout) findViewById(R.id.voteing_ll);
        votedLL = (LinearLayout) findViewById(R.id.voted_ll);

        // Created before the thread starts because message 7 calls lw.show without a null check.
        lw = new DetailFragment.LoadingWindow(VoteList.this,back);
        // The network calls run off the main thread. Sending 7 first queues the show request ahead
        // of every result message. reqVoteing runs before reqVoteed so that message 1, which
        // dismisses the window, comes last.
        new Thread(new Runnable() {

            @Override
            public void run() {
                handler.sendEmptyMessage(7);
                reqVoteing();
                reqVoteed();
            }
        }).start();
    }

    /**
     * Message codes: 7 shows the loading window. 3 and 5 are sent before each request. 4 and 6
     * report a failed voted or voteing request. 1 and 2 render the voted or voteing list. 1, the
     * last message, dismisses the loading window if it is showing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismisses whether or not the voted request succeeded, since message 1 is sent after
            // either outcome.
            if (msg.what == 1 && lw!=null&&lw.isShown())
                lw.dismiss();
            // A null or empty list adds no rows and leaves its container empty.
            if (msg.what == 1) {
                if (votedList != null && votedList.getOptions() != null
                        && votedList.getOptions().size() > 0)
                    initView(false);
            } else if (msg.what == 2) {
                if (voteingList != null && voteingList.getOptions() != null
                        && voteingList.getOptions().size() > 0)
                    initView(true);
            } else if (msg.what == 4) {
                Toast.makeText(VoteList.this,
                        getResources().getString(R.string.err_network),
                        Toast.LENGTH_SHORT).show();

            } else if (msg.what == 6) {
                Toast.makeText(VoteList.this,
                        getResources().getString(R.string.err_network),
                        Toast.LENGTH_SHORT).show();

            }else if(msg.what == 7){
                lw.show();
            }
        }
    };

    /**
     * Appends one row per option to the matching container in list order. It is called once per
     * list, since each result message is sent once.
     */
    private void initView(boolean isVoteing) {
        if (isVoteing) {
            for (int i = 0; i < voteingList.getOptions().size(); i++) {
                voteingLL.addView(getItemView(voteingList.getOptions().get(i)));
            }
        } else {
            for (int i = 0; i < votedList.getOptions().size(); i++) {
                votedLL.addView(getItemView(votedList.getOptions().get(i)));
            }
        }
    }

    private RelativeLayout getItemView(final Option option) {
        RelativeLayout r = (RelativeLayout) LayoutInflater.from(VoteList.this)
                .inflate(R.layout.item_vote, null);
        RelativeLayout rr = (RelativeLayout) r.findViewById(R.id.vote1_rl);
        NImageView iv = (NImageView) r.findViewById(R.id.item_news_iv);
        NTextView title = (NTextView) r.findViewById(R.id.item_news_title_tv);
        TextView count = (TextView) r.findViewById(R.id.item_count_tv);
        // The right block takes two thirds of the width, with a quarter of the width as its
        // height; a 720 px screen gives 480 by 180.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                screenWidth * 2 / 3, screenWidth / 4);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The image fills the left third minus its 10 px margins: 720 px gives 220 by 160, or 240
        // by 180 with margins, matching the block height.
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
                screenWidth / 3 - 20, screenWidth / 4 - 20);
        p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p1.setMargins(10, 10, 10, 10);
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
                screenWidth, 2);
        p2.setMargins(0, 0, 0, 5);
        p2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Applies the computed sizes to the inflated children.
        r.updateViewLayout(rr, p);
        r.updateViewLayout(iv, p1);
        // A bitmap returned right away is used at once. Otherwise the default background shows
        // until the callback sets a non-null bitmap on the passed view.
        Bitmap b = asyncImageLoader.loadBitmap(option.getImageurl(),
                new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void imageLoaded(Bitmap imageDrawable,
                                            ImageView imageView, String imageUrl) {
                        if (imageDrawable != null)
                            imageView.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
                    }

                }, iv);
        if (b != null)
            iv.setBackgroundDrawable(new BitmapDrawable(b));
        else
            iv.setBackgroundResource(R.drawable.deflistitembg);
        title.setText(option.getN_title());
        // Shows the participant count followed by the participation resource string.
        count.setText(String.valueOf(option.getCountperson()) + participation);
        r.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("", "onClick ----- : " + option.getN_title());
                // VoteDetails receives the option's news id as newsId and its own id as optionId.
                Intent i = new Intent(VoteList.this, VoteDetails.class);
                i.putExtra("newsId", option.getnId());
                i.putExtra("optionId", option.getId());
                startActivity(i);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_from_left);
            }
        });

        return r;
    }

    /**
     * Runs on the worker thread. getVoteList returns the list directly; on failure its listener
     * sends 4, and message 1 follows either way.
     */
    private void reqVoteed() {
        handler.sendEmptyMessage(3);
        votedList = APIBusiness.getVoteList("-1",
                new ApiRequset.FailListener() {

                    @Override
                    public void fail() {
                        handler.sendEmptyMessage(4);
                        Log.i("", "VoteList reqVoteed() APIBusiness.getVoteList() fail");
                    }
                });
        handler.sendEmptyMessage(1);
    }

    /**
     * Same pattern as reqVoteed, with argument 1, failure code 6 and result code 2.
     */
    private void reqVoteing() {
        handler.sendEmptyMessage(5);
        voteingList = APIBusiness.getVoteList("1",
                new ApiRequset.FailListener() {

                    @Override
                    public void fail() {
                        handler.sendEmptyMessage(6);
                        Log.i("", "VoteList reqVoteing() APIBusiness.getVoteList() fail");
                    }
                });
        handler.sendEmptyMessage(2);
    }

    /**
     * Uses the same slide-out animation as the back button.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }
}
