/*
 * Feeds a pager two fixed pages, article favorites then image favorites, made once in the
 * constructor. getItem returns the same instance for positions 0 and 1, and the count is always
 * two.
 */
package com.dalridor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalridor.fragment.MyArticleFragment;
import com.dalridor.fragment.MyImageFragment;

import java.util.ArrayList;

public class MyFavAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment> fms = new ArrayList<Fragment>();

    public MyFavAdapter(FragmentManager fm) {
        super(fm);
        Fragment myArticleFragment = new MyArticleFragment();
        Fragment myImageFragment = new MyImageFragment();
        // Adding order fixes the page index: articles at 0, images at 1.
        fms.add(myArticleFragment);
        fms.add(myImageFragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fms.get(position);
    }

    @Override
    public int getCount() {
        return fms.size();
    }

}
