/*
 * Shows one news item as a two-page swipe screen, detail first and comments second, with a bottom
 * bar for commenting, sharing and toggling a locally stored favourite. onCreate builds a News from
 * the launching intent's extras, and initViews wires the pager and buttons to it. The comment and
 * share popups feed doComment, which posts to the server on a worker thread and reports back
 * through commentHandler, and doShare, which hands the item to ShareUtils. Login state is read
 * from the "user_info" preferences into uid and username, and favourites live in the "myfav"
 * preferences as parallel "@fav"-terminated strings. A NEW_PUSH_NEWS broadcast closes the screen,
 * and the VideoFullScreen callbacks swap the whole content view for a video view and back.
 */
package com.dalridor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalridor.APIBean.News;
import com.dalridor.APIBean.StatusResult;
import com.dalridor.APIbusiness.APIBusiness;
import com.dalridor.base.request.ApiRequset.FailListener;
import com.dalridor.fragment.CommentFragment;
import com.dalridor.fragment.DetailFragment;
import com.dalridor.utils.ShareUtils;

import java.util.ArrayList;

/**
 * Implements VideoFullScreen so that a hosted web view can take over the whole window through
 * fullscreen and hand it back through window.
 */
public class NewsContent extends FragmentActivity implements VideoFullScreen {

    /**
     * Action that finishReceiver listens for; every open instance of this screen registers for it
     * in onCreate, so one such broadcast closes them all.
     */
    public static String NEW_PUSH_NEWS = "com.dalridor.push.new";
    /**
     * 分享相关窗口
     */
    PopupWindow comwin, sharewin, chooseshare;
    /**
     * 分享，评论窗口中的视图
     */
    View comment_window, share_window;

    /**
     * 顶层布局
     */
    RelativeLayout root;

    /**
     * content的viewpager
     */
    ViewPager pager;

    ImageView back;
    Button floattitle;
    /**
     * 底部开始评论按钮
     */
    Button toComment;
    /**
     * 底部输入评论提示控件
     */
    TextView comment;
    /**
     * 底部分享按钮
     */
    Button share;
    /**
     * 底部添加到我的收藏
     */
    Button addFavourite;
    /**
     * 当前的新闻对象
     */
    News news;
    /**
     * Filled in as a side effect of isLogin and read by doComment, so they hold the signed-in user
     * only after isLogin has run; the comment popup always calls isLogin just before doComment.
     */
    String uid = "";
    String username = "'";

    /**
     * Reads the saved user from the "user_info" preferences and reports whether both parts are
     * present. The int uid defaults to 0 and is turned into text, so a missing uid gives "0"; for
     * example uid 42 with an empty username still returns false.
     */
    boolean isLogin() {
        SharedPreferences sp = getSharedPreferences("user_info",
                MODE_PRIVATE);
        uid = sp.getInt("uid", 0) + "";
        username = sp.getString("username", "");
        return !uid.equals("0") && !username.equals("");
    }

    /**
     * Set by fullscreen to the client that asked for full screen, held together with popview while
     * the video view replaces the layout.
     */
    WebChromeClient chromeClient;

    /**
     * 集合评论和新闻的viewpager
     */
    class VPAdapter extends FragmentPagerAdapter {
        /**
         * Fixed two-page list: index 0 is the detail page and index 1 the comment page.
         * onPageSelected, the back icon, toComment and onBackPressed all rely on this order.
         */
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        /**
         * The detail page gets the id as text plus the news content, which onCreate filled from
         * the "newsurl" extra; the comment page gets the numeric id.
         */
        public VPAdapter(FragmentManager fm, News news) {
            super(fm);
            Fragment fragment = new DetailFragment(news.getnId() + "",
                    news.getnContent());
            Fragment commentfragment = new CommentFragment(news.getnId());
            fragments.add(fragment);
            fragments.add(commentfragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Created while the activity is built on the main thread, so messages sent from doComment's
     * worker thread run their toasts on the UI thread. what 0 and 1 show the server's message text
     * from obj, what 2 shows the network error string and ignores obj, and any other value shows
     * nothing.
     */
    Handler commentHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            Log.e("commentHandler", "showmessage");
            if (msg.what == 0) {
                try {
                    Log.e("commentHandler", "showmessage0");
                    Toast.makeText(NewsContent.this, (String) msg.obj,
                            Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (msg.what == 1) {
                try {
                    Log.e("commentHandler", "showmessage1");
                    Toast.makeText(NewsContent.this, (String) msg.obj,
                            Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (msg.what == 2) {
                try {
                    Log.e("commentHandler", "showmessage2");
                    Toast.makeText(NewsContent.this,
                            getResources().getString(R.string.err_network),
                            Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content);

        news = new News();
        // The extras bundle must be present; a missing int extra reads as 0 and a missing string
        // as null. The "newsurl" value becomes the news content, which later serves as the detail
        // page source, part of the share text and the favourite url.
        int newsid = getIntent().getExtras().getInt("newsid");
        String newsurl = getIntent().getExtras().getString("newsurl");
        int newsrep = getIntent().getExtras().getInt("newsrep");
        String newstitle = getIntent().getExtras().getString("newstitle");

        news.setnId(newsid);
        news.setnContent(newsurl);
        news.setnReplies(newsrep);
        news.setnTitle(newstitle);

        // initViews must run after news is filled, since the pager adapter, the reply count on
        // toComment and the favourite icon all read it.
        initViews();
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        IntentFilter filter = new IntentFilter();
        filter.addAction(NEW_PUSH_NEWS);
        registerReceiver(finishReceiver, filter);
        // The WX API object is shared through the static DalriDorMain.api, so it is created and
        // registered only while that field is null; doShare repeats the same check.
        if (DalriDorMain.api == null)

        {
            // 将应用的appId注册到微信
            DalriDorMain.api = regToWX();
        }
    }

    /**
     * Binds views and listeners once, from onCreate; root, looked up here, is also what window
     * later puts back.
     */
    void initViews() {
        root = (RelativeLayout) findViewById(R.id.root);
        pager = (ViewPager) findViewById(R.id.content_viewpager);
        back = (ImageView) findViewById(R.id.content_iv_back);
        floattitle = (Button) findViewById(R.id.content_btn_tt);
        toComment = (Button) findViewById(R.id.content_btn_comm);
        comment = (TextView) findViewById(R.id.content_tv_comm);
        share = (Button) findViewById(R.id.content_btn_share);
        addFavourite = (Button) findViewById(R.id.content_btn_addfav);
        pager.setAdapter(new VPAdapter(getSupportFragmentManager(), news));

        pager.setOnPageChangeListener(new OnPageChangeListener() {
            // Counts scroll callbacks that report page 0 with zero pixel offset during one
            // gesture. Trying to swipe right past the first page keeps producing these, so five of
            // them close the screen like the back icon. The count resets whenever scrolling goes
            // idle (state 0), so only one continuous drag is counted.
            int drag = 0;

            @Override
            public void onPageSelected(int arg0) {
                // Page 0 shows the reply count, share and favourite buttons; page 1 hides them and
                // shows floattitle. share and addFavourite use GONE and give up their space, while
                // toComment uses INVISIBLE and keeps its place.
                if (arg0 == 0) {
                    toComment.setVisibility(View.VISIBLE);
                    floattitle.setVisibility(View.INVISIBLE);
                    share.setVisibility(View.VISIBLE);
                    addFavourite.setVisibility(View.VISIBLE);
                } else {
                    toComment.setVisibility(View.INVISIBLE);
                    floattitle.setVisibility(View.VISIBLE);
                    share.setVisibility(View.GONE);
                    addFavourite.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                if (arg0 == 0 && arg2 == 0) {
                    drag++;
                }
                // Tests equality, so finish runs once, on the fifth callback: callbacks one to
                // four do nothing, and a sixth in the same drag does not call finish again.
                if (drag == 5) {
                    NewsContent.this.finish();
                    NewsContent.this.overridePendingTransition(
                            R.anim.in_from_left, R.anim.out_from_right);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                if (arg0 == 0) {
                    drag = 0;
                }
            }
        });

        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same rule as onBackPressed: from comments, scroll back to details; otherwise
                // close with the slide-out animation.
                if (pager.getCurrentItem() == 1) {
                    pager.setCurrentItem(0, true);
                } else {
                    NewsContent.this.finish();
                    NewsContent.this.overridePendingTransition(
                            R.anim.in_from_left, R.anim.out_from_right);
                }
            }
        });
        // The button shows the reply count taken from the launching intent, and tapping it scrolls
        // to the comment page.
        toComment.setText(news.getnReplies() + "");
        toComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pager.setCurrentItem(1, true);
            }
        });

        comment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog();
            }
        });

        share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showChooseShareDialog();
            }
        });

        // Only the on icon is set at start; after that, doAddFav sets the on or off icon on each
        // toggle.
        if (isFav()) {
            addFavourite.setBackgroundResource(R.drawable.evaluate_icon3on);
        }

        addFavourite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addFavourite.setEnabled(false);
                doAddFav();
                addFavourite.setEnabled(true);
            }
        });
    }

    /**
     * Builds the comment popup on first use and keeps it in comwin, so later calls only show it
     * again and raise the keyboard. Text left in the field, for example after a login prompt, is
     * still there the next time.
     */
    void showCommentDialog() {
        if (comwin != null) {
            comwin.showAtLocation(comment, Gravity.CENTER, 0, 0);
            InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            comment_window = LayoutInflater.from(NewsContent.this).inflate(
                    R.layout.comment_window, null);
            final Button close = (Button) comment_window
                    .findViewById(R.id.comwin_btn_close);
            final Button ok = (Button) comment_window
                    .findViewById(R.id.comwin_btn_ok);
            final EditText et = (EditText) comment_window
                    .findViewById(R.id.comwin_et_write);
            // Full width and half the width tall; a 1080-pixel-wide screen gives a 1080 by 540
            // popup.
            comwin = new PopupWindow(comment_window, dm.widthPixels,
                    dm.widthPixels / 2);
            comwin.setAnimationStyle(R.style.windowupdown);
            comwin.setFocusable(true);// 如果不设置，PopupWindow中的EditText将不会获取焦点
            comwin.setBackgroundDrawable(new BitmapDrawable());// 点击外面消失
            comwin.setOutsideTouchable(true);
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            close.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    comwin.dismiss();
                }
            });
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String cm = et.getText().toString();
                    // An empty field does nothing and leaves the popup open. Without a saved login
                    // the text is kept and a LoginWindow opens; with one, the comment is posted
                    // and the field cleared. Either way the keyboard is hidden and the popup
                    // dismissed.
                    if (cm.length() != 0) {
                        // 检查用户是否已经登陆
                        if (!NewsContent.this.isLogin()) {
                            LoginWindow lw = new LoginWindow(NewsContent.this,
                                    back);
                            lw.show();
                        } else {
                            doComment(cm);
                            et.setText("");
                        }

                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(
                                ok.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        comwin.dismiss();
                    }
                }
            });
            // Switches the send button art between off and on as the field becomes empty or not,
            // matching the emptiness check in the click handler.
            et.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    if (arg0.toString().length() == 0) {
                        ok.setBackgroundResource(R.drawable.comment_window_off);
                    } else {
                        ok.setBackgroundResource(R.drawable.comment_window_okon);
                    }
                }
            });
            // Showing, then focusing the field, then toggling the soft input brings the keyboard
            // up over the new popup.
            comwin.showAtLocation(comment, Gravity.CENTER, 0, 0);
            et.requestFocus();
            InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Rebuilds a full-screen chooser popup on every call. The first two choices open
     * showShareDialog so the user can edit the text first; the last two dismiss and call doShare
     * at once with empty text, since those targets build the message from news alone.
     */
    void showChooseShareDialog() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        View v = LayoutInflater.from(NewsContent.this).inflate(
                R.layout.choosesharewhere, null);
        chooseshare = new PopupWindow(v, dm.widthPixels, dm.heightPixels);
        chooseshare.setAnimationStyle(R.style.windowupdown);
        chooseshare.setFocusable(true);// 如果不设置，PopupWindow中的EditText将不会获取焦点
        chooseshare.setBackgroundDrawable(new BitmapDrawable());// 点击外面消失
        chooseshare.setOutsideTouchable(true);
        Button btn1 = (Button) v.findViewById(R.id.csw_btn_sina);
        Button btn2 = (Button) v.findViewById(R.id.csw_btn_tweb);
        Button btn3 = (Button) v.findViewById(R.id.csw_btn_wx1);
        Button btn4 = (Button) v.findViewById(R.id.csw_btn_wx2);
        Button btnColse = (Button) v.findViewById(R.id.csw_btn_close);
        btn1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showShareDialog(0);
                chooseshare.dismiss();
            }
        });
        btn2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showShareDialog(1);
                chooseshare.dismiss();
            }
        });
        btn3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                chooseshare.dismiss();
                doShare(2, "");
            }
        });
        btn4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                chooseshare.dismiss();
                doShare(3, "");
            }
        });
        btnColse.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseshare.dismiss();
            }
        });

        chooseshare.showAtLocation(share, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds a fresh editable share popup on each call, reusing the comment layout with a title
     * chosen by target. Only targets 0 and 1 are handled; any other value returns before the popup
     * is created, so nothing appears.
     */
    void showShareDialog(final int sharewhere) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        share_window = LayoutInflater.from(this).inflate(
                R.layout.comment_window, null);
        TextView title = (TextView) share_window
                .findViewById(R.id.comwin_tv_title);
        String s = "";
        if (sharewhere == 0) {
            s = getResources().getString(R.string.share_1);
        } else if (sharewhere == 1) {
            s = getResources().getString(R.string.share_2);
        } else {
            return;
        }
        title.setText(s);
        final Button close = (Button) share_window
                .findViewById(R.id.comwin_btn_close);
        final Button ok = (Button) share_window
                .findViewById(R.id.comwin_btn_ok);
        final EditText et = (EditText) share_window
                .findViewById(R.id.comwin_et_write);
        // Same sizing as the comment popup: full width, half the width tall.
        sharewin = new PopupWindow(share_window, dm.widthPixels,
                dm.widthPixels / 2);
        sharewin.setAnimationStyle(R.style.windowupdown);
        sharewin.setFocusable(true);// 如果不设置，PopupWindow中的EditText将不会获取焦点
        sharewin.setBackgroundDrawable(new BitmapDrawable());// 点击外面消失
        sharewin.setOutsideTouchable(true);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        close.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                sharewin.dismiss();
            }
        });
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is ignored; otherwise the edited text goes to doShare with the same
                // target, the field is cleared and the popup closes.
                String cm = et.getText().toString();
                if (cm.length() != 0) {
                    doShare(sharewhere, cm);
                    et.setText("");
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(ok.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    sharewin.dismiss();
                }
            }
        });
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.toString().length() == 0) {
                    ok.setBackgroundResource(R.drawable.comment_window_off);
                } else {
                    ok.setBackgroundResource(R.drawable.comment_window_okon);
                }
            }
        });
        // Prefills the title, a comma, then the content; a title "Storm" with content "page" gives
        // "Storm,page". Because the watcher is already attached, this append also switches the
        // send button on.
        et.append(news.getnTitle() + "," + news.getnContent());// 设置分享框中的默认文字
        sharewin.showAtLocation(share, Gravity.CENTER, 0, 0);
        et.requestFocus();
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Runs APIBusiness.addComment on a new thread and reads its result right after it returns,
     * sending all UI feedback through commentHandler. A failure reported to the FailListener
     * becomes message 2. Otherwise a result is forwarded only when it is non-null, has a message
     * and isSend is true, with its status as what. uid and username must already be loaded by
     * isLogin.
     */
    void doComment(final String comment) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StatusResult addCommentResult = APIBusiness.addComment(
                        news.getnId() + "", uid, username, comment,
                        new FailListener() {

                            @Override
                            public void fail() {
                                commentHandler.sendEmptyMessage(2);
                            }
                        });
                if (addCommentResult != null
                        && addCommentResult.getMessage() != null
                        && addCommentResult.isSend()) {
                    Log.e("addCommentResult", "sendmessage");
                    Message msg = new Message();
                    msg.what = addCommentResult.getStatus();
                    msg.obj = addCommentResult.getMessage();
                    commentHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    // 微信分享相关
    IWXAPI api;
    String APP_ID = "YOUR_WEIXIN_APP_ID";

    // 将该app注册到微信
    IWXAPI regToWX() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        // 将应用的appId注册到微信
        api.registerApp(APP_ID);
        // The object is also kept in this activity's own api field, but the callers store the
        // returned value in DalriDorMain.api and use that.
        return api;
    }

    /**
     * Dispatches by target: 0 and 1 pass the edited text to the two ShareUtils text methods; 2 and
     * 3 ignore content and send the news content and title through the WX API, creating
     * DalriDorMain.api first if it is null. Both WX targets check that the app is installed and
     * supports the API, and show a toast instead when it does not; any other target does nothing.
     */
    void doShare(int sharewhere, String content) {
        if (sharewhere == 0) {
            // 新浪
            ShareUtils.ShareToSina(content, this);
        } else if (sharewhere == 1) {
            ShareUtils.ShareToTngxun(content, this);
        } else if (sharewhere == 2) {
            // 微信
            if (DalriDorMain.api == null) {
                // 将应用的appId注册到微信
                DalriDorMain.api = regToWX();
            }
            if (!DalriDorMain.api.isWXAppInstalled()) {
                showToast(
                        this,
                        getResources().getString(R.string.un_weixin),
                        Toast.LENGTH_SHORT);
            } else if (!DalriDorMain.api.isWXAppSupportAPI()) {
                showToast(this,
                        getResources().getString(R.string.weixin1),
                        Toast.LENGTH_SHORT);
            } else {
                // Target 2 goes through ShareToWeixin2, while target 3 goes through ShareToWeixin.
                ShareUtils.ShareToWeixin2(news.getnContent(),
                        news.getnTitle(), this, DalriDorMain.api);
            }
        } else if (sharewhere == 3) {
            // 微信
            if (DalriDorMain.api == null) {
                // 将应用的appId注册到微信
                DalriDorMain.api = regToWX();
            }
            if (!DalriDorMain.api.isWXAppInstalled()) {
                showToast(
                        this,
                        getResources().getString(R.string.un_weixin),
                        Toast.LENGTH_SHORT);
            } else if (!DalriDorMain.api.isWXAppSupportAPI()) {
                showToast(this,
                        getResources().getString(R.string.weixin1),
                        Toast.LENGTH_SHORT);
            } else if (DalriDorMain.api.getWXAppSupportAPI() < 0x21020001) {
                showToast(this,
                        getResources().getString(R.string.weixin1),
                        Toast.LENGTH_SHORT);
            } else {
                ShareUtils.ShareToWeixin(news.getnContent(),
                        news.getnTitle(), this, DalriDorMain.api);
            }
        }
    }

    void doAddFav() {
        SharedPreferences sp = this.getSharedPreferences("myfav",
                Context.MODE_PRIVATE);
        String _id = sp.getString("id", "");
        String _title = sp.getString("title", "");
        String _url = sp.getString("url", "");
        String _comment = sp.getString("comment", "");
        String split = "@fav";
        // An empty store splits into a single empty string, which never equals a news id.
        String[] ids = _id.split(split);
        String[] comments = _comment.split(split);
        if (isFav()) {
            Log.e("", "del fav");
            // Finds the position of this id, then rebuilds all four strings from every other
            // entry; removing 12 from "12@fav34@fav" leaves "34@fav".
            int i = 0;
            int index = 0;
            for (; i < ids.length; i++) {
                if (ids[i].equals(news.getnId() + "")) {
                    index = i;
                    Log.e("", i + "");
                    break;
                }
            }
            String[] titles = _title.split(split);
            String[] urls = _url.split(split);
            _id = _title = _url = _comment = "";
            for (i = 0; i < ids.length; i++) {
                if (i != index) {
                    _id += ids[i] + split;
                    _title += titles[i] + split;
                    _url += urls[i] + split;
                    _comment += comments[i] + split;
                }
            }
            Log.e("", _comment);
            addFavourite.setBackgroundResource(R.drawable.evaluate_icon3off);
            showToast(
                    this,
                    getResources().getString(R.string.delfav_ok),
                    Toast.LENGTH_SHORT);
        } else {
            Log.e("", "add fav");
            // Appending puts the newest favourite at the end of each string.
            _id += news.getnId() + split;
            _title += news.getnTitle() + split;
            _url += news.getnContent() + split;
            _comment += news.getnReplies() + split;
            addFavourite.setBackgroundResource(R.drawable.evaluate_icon3on);
            showToast(
                    this,
                    getResources().getString(R.string.addfav_ok),
                    Toast.LENGTH_SHORT);
        }
        // Each key is written with its own commit, which saves synchronously, so the four values
        // are stored one after another.
        sp.edit().putString("id", _id).commit();
        sp.edit().putString("title", _title).commit();
        sp.edit().putString("url", _url).commit();
        sp.edit().putString("comment", _comment).commit();
    }

    boolean isFav() {
        boolean isFav = false;
        SharedPreferences sp = this.getSharedPreferences("myfav",
                Context.MODE_PRIVATE);
        String[] ids = sp.getString("id", "").split("@fav");
        System.out.println(ids.toString() + " : " + news.getnId());
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(news.getnId() + "")) {
                Log.e("", "is fav");
                isFav = true;
                break;
            }
        }
        return isFav;
    }

    /**
     * Exposes the pager so callers can read or change the current page.
     */
    public ViewPager getViewPager() {
        return pager;
    }

    /**
     * Back steps from the comment page to the detail page before leaving, as the back icon does;
     * from the detail page the activity finishes with the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        if (pager.getCurrentItem() == 1) {
            pager.setCurrentItem(0, true);
        } else {
            this.finish();
            this.overridePendingTransition(R.anim.in_from_left,
                    R.anim.out_from_right);
        }
    }

    /**
     * Finishes this screen whenever a NEW_PUSH_NEWS broadcast arrives, without looking at the
     * intent's contents.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            NewsContent.this.finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(finishReceiver);
    }

    /**
     * One Toast is reused, so a new message replaces the text of one already showing instead of
     * queueing behind it; the context argument only matters on the first call.
     */
    Toast toast = null;

    void showToast(Context context, String text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    View popview;

    /**
     * Replaces the whole content view with the given view and remembers it and its client; the
     * original layout stays held in root until window puts it back.
     */
    @Override
    public void fullscreen(View v, WebChromeClient chromeClient) {
        popview = v;
        this.chromeClient = chromeClient;
        setContentView(v);
    }

    @Override
    public void window() {
        // Restoring root brings back the original views with their listeners, since initViews
        // bound them to these same objects.
        setContentView(root);
        popview = null;
    }
}
