/*
 * Supplies tab views to a TabAdapter consumer. Each call inflates a new NButton from R.layout.tabs
 * and labels it with the title stored at that position.
 */
package com.dalridor.base.listview;

import android.app.Activity;
import android.view.View;

import com.dalridor.R;
import com.dalridor.view.night.NButton;

import java.util.ArrayList;

public class ScrollingTabsAdapter implements TabAdapter {

	private final Activity activity;
	private ArrayList<String> titles;

    public ScrollingTabsAdapter(Activity act,ArrayList<String> titles) {
        activity = act;
        this.titles = titles;
    }

    @Override
    public View getView(int position) {
        // The root of R.layout.tabs must be an NButton for this cast, and position must be a valid
        // index into titles.
        NButton tab = (NButton) activity.getLayoutInflater().inflate(R.layout.tabs, null);
        tab.setText(titles.get(position));
        return tab;
    }
	
}
