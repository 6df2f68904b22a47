/*
 * Lists comments followed by one footer row whose text can be set to the normal footer, loading or
 * no-more string. getCount adds one for the footer, so the footer sits at position datas.size().
 * Comment rows and the footer share one layout, and each bind switches between the comment block
 * and the footer text. The setters only change the string, so the footer changes on its next bind.
 */
package com.dalridor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalridor.APIBean.Comment;
import com.dalridor.R;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
    Context context;
    ArrayList<Comment> datas;
    /**
     * Sets the footer size: full width and a quarter of the width tall.
     */
    int screenWidth = 0;
    String showlast = "";

    public CommentAdapter(Context context, ArrayList<Comment> datas,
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

    @Override
    public int getCount() {
        // An empty list still yields one row, the footer at position 0.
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
        ViewHolder v = null;
        if (convertView == null) {
            v = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment,
                    null);
            v.root = (RelativeLayout) convertView.findViewById(R.id.item_comment_root);
            v.r = (RelativeLayout) convertView
                    .findViewById(R.id.item_comment_relativelayout_1);
            v.head = (ImageView) convertView.findViewById(R.id.item_comment_iv_head);
            v.name = (TextView) convertView.findViewById(R.id.item_comment_tv_name);
            v.time = (TextView) convertView.findViewById(R.id.item_comment_tv_time);
            v.content = (TextView) convertView
                    .findViewById(R.id.item_comment_tv_content);
            v.addmore = (TextView) convertView.findViewById(R.id.item_comment_addmore);
            convertView.setTag(v);
        } else {
            v = (ViewHolder) convertView.getTag();
        }
        // Tested before any datas.get, so the footer index is never read from the list.
        if (position == datas.size()) {
            v.r.setVisibility(View.GONE);
            v.addmore.setVisibility(View.VISIBLE);

            // e.g. a 720 px screen gives a footer 720 px wide and 180 px tall.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    screenWidth, screenWidth / 4);
            v.addmore.setText(showlast);
            v.root.updateViewLayout(v.addmore, p);
        } else {
            // Only the first comment gets 40 px top padding; the else resets it so a recycled
            // first row does not pass its padding on.
            if (position == 0)
                v.root.setPadding(0, 40, 0, 0);
            else
                v.root.setPadding(0, 0, 0, 0);
            v.name.setText(datas.get(position).getUsername());
            v.time.setText(datas.get(position).getDateline());
            v.content.setText(datas.get(position).getnMessage());
            // Both visibilities are set on every bind because a row can be recycled between footer
            // and comment.
            v.r.setVisibility(View.VISIBLE);
            v.addmore.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        RelativeLayout root;
        RelativeLayout r;
        ImageView head;
        TextView name;
        TextView time;
        TextView content;
        TextView addmore;
    }
}
