/*
 * Lists life service entries, each with an icon loaded through AsyncImageLoader plus a name and
 * title, and then one footer row showing addmorestring. The icon's tag holds the URL the row wants
 * now. The load callback draws only when the tag still equals its URL, so a recycled row does not
 * show another entry's image. The constructor casts the context to Activity to read the display
 * metrics. A non-Activity context therefore throws ClassCastException. Icon size and margin are
 * derived from the screen width.
 */
package com.dalridor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalridor.APIBean.LifeSer;
import com.dalridor.R;
import com.dalridor.utils.AsyncImageLoader;

import java.util.ArrayList;

public class LeftMenuAdapter extends BaseAdapter {
    ArrayList<LifeSer> lifeSers;
    Context context;
    AsyncImageLoader asyncImageLoader;

    /**
     * Footer text; starts as the normal footer string, and setAddMoreText replaces it for the next
     * bind.
     */
    String addmorestring = "";

    public LeftMenuAdapter(ArrayList<LifeSer> lifeSers, Context context) {
        this.lifeSers = lifeSers;
        this.context = context;
        asyncImageLoader = new AsyncImageLoader(this.context);
        addmorestring = context.getResources().getString(R.string.list_footer);
        // Filled from the default display and used only to size the icon.
        dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
    }

    public void setAddMoreText(String s) {
        addmorestring = s;
    }

    @Override
    public int getCount() {
        return 1 + lifeSers.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    DisplayMetrics dm;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder h = null;
        if (convertView == null) {
            h = new Holder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.leftmenu_customitem, null);
            h.icon = (ImageView) convertView.findViewById(R.id.lm_iv_icon);
            h.title = (TextView) convertView.findViewById(R.id.lm_tv_title);
            h.title2 = (TextView) convertView.findViewById(R.id.lm_tv_intr);
            h.addmore = (TextView) convertView.findViewById(R.id.tv_addmore);

            h.toggle = (ImageView) convertView.findViewById(R.id.lm_iv_toggle);

            // Square icon a tenth of the screen width with a left margin of a thirtieth, e.g. 1080
            // px gives 108 px and 36 px; applied once per inflated row.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    dm.widthPixels / 10, dm.widthPixels / 10);
            p.addRule(RelativeLayout.CENTER_VERTICAL);
            p.setMargins(dm.widthPixels / 30, 0, 0, 0);

            h.icon.setLayoutParams(p);
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }
        // The toggle is hidden on every row, the footer included.
        h.toggle.setVisibility(View.INVISIBLE);
        if (position == lifeSers.size()) {
            h.title.setVisibility(View.INVISIBLE);
            h.title2.setVisibility(View.INVISIBLE);
            // Clears any icon left from the entry this row showed before becoming the footer.
            h.icon.setBackgroundDrawable(null);
            // A late load for the item this row showed must not pass the tag check.
            h.icon.setTag("");
            h.addmore.setVisibility(View.VISIBLE);
            h.addmore.setText(addmorestring);
        } else {
            h.addmore.setVisibility(View.INVISIBLE);
            h.title.setVisibility(View.VISIBLE);
            h.title2.setVisibility(View.VISIBLE);
            // Set before loadBitmap so the callback's tag check compares against this entry's URL.
            h.icon.setTag(lifeSers.get(position).getLittleImg());
            // A bitmap returned now is drawn at once; null clears the background, so the last
            // entry's image is not shown and any image is left to the callback.
            Bitmap b = asyncImageLoader.loadBitmap(lifeSers.get(position)
                    .getLittleImg(), new AsyncImageLoader.ImageCallback() {

                @Override
                public void imageLoaded(Bitmap imageDrawable,
                        ImageView imageView, String imageUrl) {
                    // A null bitmap or a tag that has moved on to another URL leaves the icon
                    // unchanged.
                    if (imageDrawable != null
                            && imageView.getTag().equals(imageUrl))
                        imageView.setBackgroundDrawable(new BitmapDrawable(
                                imageDrawable));

                }

            }, h.icon);
            if (b == null)
                h.icon.setBackgroundDrawable(null);
            else
                h.icon.setBackgroundDrawable(new BitmapDrawable(b));

            h.title.setText(lifeSers.get(position).getName());
            h.title2.setText(lifeSers.get(position).getTitle());
        }

        return convertView;
    }

    class Holder {
        ImageView icon;
        TextView title;
        TextView title2;
        TextView addmore;
        ImageView toggle;
    }

}
