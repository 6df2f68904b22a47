/*
 * Lists the user's own comments, each with title, message and time, plus a trailing footer row at
 * position datas.size(). Four string setters switch the footer between normal, loading and no-more
 * text. They take effect when the footer next binds. Comment rows and the footer share one layout,
 * and visibility is toggled on each bind.
 */
package com.dalridor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalridor.APIBean.MyComment;
import com.dalridor.R;

import java.util.ArrayList;

public class MyCommentAdapter extends BaseAdapter {
    Context context;
    ArrayList<MyComment> datas;
    int screenWidth = 0;
    String showlast = "";

    public MyCommentAdapter(Context context, ArrayList<MyComment> datas,
            int screenWidth) {
        this.context = context;
        this.datas = datas;
        this.screenWidth = screenWidth;
        showlast = context.getResources().getString(R.string.list_footer);
    }

    public void setNoMoreLastString() {
        showlast = context.getResources().getString(R.string.list_footer_nomore);
    }

    public void setAddingLastString() {
        showlast = context.getResources().getString(R.string.is_loading);
    }
    /**
     * Restores the constructor's default footer, e.g. after a load ends with more to fetch.
     */
    public void setNormalLastString() {
        showlast = context.getResources().getString(R.string.list_footer);
    }
    @Override
    public int getCount() {
        // One extra row for the footer; an empty list still shows it at position 0.
        return 1 + datas.size();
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
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mycomment,
                    null);
            vh.title = (TextView) convertView.findViewById(R.id.item_mycomm_tv_title);
            vh.message = (TextView) convertView
                    .findViewById(R.id.item_mycomm_tv_message);
            vh.time = (TextView) convertView.findViewById(R.id.item_mycomm_tv_time);
            vh.addmore = (TextView) convertView.findViewById(R.id.item_mycomm_addmore);

            vh.r = (RelativeLayout) convertView
                    .findViewById(R.id.item_mycomm_relativelayout_1);
            vh.root = (RelativeLayout) convertView
                    .findViewById(R.id.item_mycomment_relativelayout_root);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        if (position == datas.size()) {
            vh.addmore.setVisibility(View.VISIBLE);
            vh.addmore.setText(showlast);
            // Footer is full screen width and a quarter of it tall, e.g. 720 px gives 720 by 180.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    screenWidth, screenWidth / 4);
            vh.root.updateViewLayout(vh.addmore, p);
            vh.r.setVisibility(View.GONE);
        } else {
            vh.title.setText(datas.get(position).getnTitle());
            vh.message.setText(datas.get(position).getnMessage());
            vh.time.setText(datas.get(position).getDateline());
            // Both visibilities are reset here because a recycled footer row can come back as a
            // comment.
            vh.addmore.setVisibility(View.GONE);
            vh.r.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        RelativeLayout root;
        RelativeLayout r;

        TextView title;
        TextView message;
        TextView time;
        TextView addmore;
    }

}
