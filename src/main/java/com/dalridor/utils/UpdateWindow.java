/*
 * Shows a centered popup that reports an app version check and can start an update download. The
 * constructor builds everything through initWindow, then show and dismiss control visibility. mode
 * chooses the buttons: 0 shows only the no-update confirmation, 1 shows update and cancel, and 2
 * shows update alone. The update button starts VersionUtilities.downFile on a background thread,
 * guarded by the shared VersionUtilities.isDownloading flag. A failed download is reported back
 * through the handler, and a successful one goes to installation.
 */
package com.dalridor.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalridor.APIBean.AppVersion;
import com.dalridor.R;

import java.io.File;

public class UpdateWindow {

    /**
     * Views are looked up once in initWindow and kept for the listeners. They stay null when the
     * constructor gets a null context.
     */
    PopupWindow window;
    View root;
    TextView status, message;
    Button update, cancel, sure;
    LinearLayout noupdate, hasupdate;
    Context context;
    View parent;
    int mode;// 0无更新 1有新版更新右边2有新版更新无右边
    AppVersion appVersion;

    public UpdateWindow(Context context, View parent, int updateMode, final AppVersion appVersion) {
        this.context = context;
        this.parent = parent;
        this.mode = updateMode;
        this.appVersion = appVersion;

        // With a null context no window is built, and show and dismiss do nothing, so the object
        // is safe to create before an Activity is available.
        if (context != null)
            initWindow();
    }

    void initWindow() {
        // context must be an Activity because its window manager gives the screen size.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        root = LayoutInflater.from(context).inflate(R.layout.updatewindow, null);
        status = (TextView) root.findViewById(R.id.dialogupdate_tv_status);
        message = (TextView) root.findViewById(R.id.dialogupdate_tv_message);
        noupdate = (LinearLayout) root.findViewById(R.id.dialogupdate_linearlayout_noupdate);
        hasupdate = (LinearLayout) root.findViewById(R.id.dialogupdate_linearlayout_btns);
        update = (Button) root.findViewById(R.id.dialogupdate_btn_update);
        cancel = (Button) root.findViewById(R.id.dialogupdate_btn_cancel);
        sure = (Button) root.findViewById(R.id.dialogupdate_btn_noupdate);

        // Both sides come from the screen width: 3/4 for the width and 1/2 for the height. For
        // example, 1080 px gives an 810 x 540 window.
        window = new PopupWindow(root, dm.widthPixels * 3 / 4, dm.widthPixels / 2);
        window.setAnimationStyle(R.style.windowfade);
        window.setFocusable(true);

        String status = "";
        String message = "";
        if (mode == 0) {// 无更新
            status = context.getResources().getString(R.string.checkupdate_status);
            message = context.getResources().getString(R.string.checkupdate_msg);
            hasupdate.setVisibility(View.GONE);

        } else if (mode == 1) {// 有更新
            // Modes 1 and 2 read appVersion, so it must be non-null for them. Mode 0 never uses
            // it.
            status = context.getResources().getString(R.string.checkupdate_status1) + " " + appVersion.getApp_version();
            message = "";
            noupdate.setVisibility(View.GONE);

        } else if (mode == 2) {
            status = context.getResources().getString(R.string.checkupdate_status1) + " " + appVersion.getApp_version();
            message = "";
            noupdate.setVisibility(View.GONE);

            // Mode 2 hides cancel, so update is the only choice besides dismissing the popup.
            cancel.setVisibility(View.GONE);
        }
        this.status.setText(status);
        this.message.setText(message);

        update.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();

                // isDownloading is shared through VersionUtilities, so a download started from any
                // window blocks a second one.
                if (VersionUtilities.isDownloading) {
                    VersionUtilities.showToast(context, context.getResources().getString(R.string.checkupdate_downloadingwar), Toast.LENGTH_SHORT);
                    dismiss();
                } else {

                    if (!VersionUtilities.isSDcardAble()) {

                        VersionUtilities.showToast(context, context.getResources().getString(R.string.sd_error), Toast.LENGTH_SHORT);

                    } else {

                        // The flag is set before the thread starts, so a quick second tap sees it.
                        VersionUtilities.isDownloading = true;

                        VersionUtilities.showToast(context, context.getResources().getString(R.string.checkupdate_downloading), Toast.LENGTH_SHORT);
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // Runs on a worker thread. The flag is cleared on both paths so a
                                // later attempt can start.
                                boolean dok = VersionUtilities.downFile(appVersion.getApp_url(), context);
                                if (!dok) {
                                    VersionUtilities.isDownloading = false;
                                    // Toasts must be shown on the UI thread, so the failure goes
                                    // through the handler.
                                    handler.sendEmptyMessage(0);

                                } else {
                                    // The install path is built here, so it has to match where
                                    // VersionUtilities.downFile saves the file.
                                    String path = context.getExternalCacheDir().toString() + File.separator + "Tewang.apk";
                                    VersionUtilities.installNewApp(path, context);
                                    VersionUtilities.isDownloading = false;
                                }
                            }
                        }).start();
                    }
                }

            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();

            }
        });
        sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();

            }
        });

    }

    public void show() {
        if (context != null)
            window.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        if (context != null)
            window.dismiss();
    }

    /**
     * 下载失败时提示网络错误
     */

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is the only code sent, by the download thread when downFile fails. The
            // handler is tied to the thread that built this window.
            switch (msg.what) {
                case 0:
                    VersionUtilities.showToast(context, context.getResources().getString(R.string.err_network), Toast.LENGTH_LONG);
                    break;

                default:
                    break;
            }
        }
    };

}
