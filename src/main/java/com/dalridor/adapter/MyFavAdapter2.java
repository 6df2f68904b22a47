/*
 * Lists favorite news titles. While mode is true each title shows a delete icon at its right end.
 * getView inflates a fresh row every call and ignores convertView, so nothing carries over between
 * rows. setMode only changes the flag, and rows change on their next bind.
 */
package com.dalridor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalridor.APIBean.News;
import com.dalridor.R;

import java.util.ArrayList;

public class MyFavAdapter2 extends BaseAdapter {
    Context context;
    ArrayList<News> datas;
    boolean mode = false;

    public MyFavAdapter2(ArrayList<News> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    public void setMode(boolean mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return datas.size();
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
        convertView = LayoutInflater.from(context).inflate(R.layout.item_myfav, null);
        TextView title = (TextView) convertView.findViewById(R.id.item_myfav_tv_title);
        title.setText(datas.get(position).getnTitle());

        // Staying null in normal mode removes any right-hand icon; the 10 px padding sets the gap
        // to it when shown.
        Drawable d = null;
        if (mode)
            d = context.getResources().getDrawable(R.drawable.shanchu);
        title.setCompoundDrawablePadding(10);
        title.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        return convertView;
    }

    class ViewHolder {
        TextView title;
    }

}
