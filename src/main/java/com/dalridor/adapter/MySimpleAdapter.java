/*
 * One-row adapter that shows a fixed message in black, centred, on a background colour that
 * defaults to white. getView builds a new TextView on every call and ignores convertView.
 */
package com.dalridor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MySimpleAdapter extends BaseAdapter {
    Context context;
    String show = "";
    int bgColor = Color.WHITE;

    public MySimpleAdapter(Context context, String want_to_show) {
        this.context = context;
        this.show = want_to_show;
    }

    /**
     * Same as the two-argument form but also sets the background colour.
     */
    public MySimpleAdapter(Context context, String want_to_show, int bgColor) {
        this.context = context;
        this.show = want_to_show;
        this.bgColor = bgColor;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView emptyview = new TextView(context);
        emptyview.setText(show);
        emptyview.setTextColor(Color.BLACK);
        emptyview.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        // 40 px above and below gives the message some height.
        emptyview.setPadding(0, 40, 0, 40);
        emptyview.setBackgroundColor(bgColor);
        return emptyview;
    }
}
