/*
 * Builds one NewsFragment per news column for a pager. Columns come from the "columns" preferences
 * as comma-separated custom_ids and custom_names, paired by index. When either is missing or
 * empty, the built-in name and id arrays are used, with the first column selected. The fragments
 * are made once in the constructor, and getItem returns the same instance for a position.
 */
package com.dalridor.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.dalridor.base.db.bean.Column;
import com.dalridor.fragment.NewsFragment;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter {

   /**
    * Default names, paired by index with the ids below, so both arrays must keep the same length.
    */
   String localCloumns[] = { "头条", "深圳", "国内", "国际","财经", "人文", "综艺", "体育" };
   
   String []localCloumnsIds = { "3", "7", "28", "13","16", "25", "22", "19" };
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    ArrayList<Column> columns = new ArrayList<Column>();
    Context context;
   public MainPagerAdapter(FragmentManager fm,Context context) {
        super(fm);
        this.context = context;
        
        SharedPreferences sp = context.getSharedPreferences("columns", Context.MODE_PRIVATE);
        String custom_ids = sp.getString("custom_ids", "");
        String custom_names = sp.getString("custom_names", "");
        if(custom_ids.equals("")||custom_names.equals(""))
        {
            //use default show - localCloumns localCloumnsIds
            for(int i = 0;i<localCloumns.length;i++)
            {
                Column c = new Column();
                c.setId(localCloumnsIds[i]);
                c.setName(localCloumns[i]);
                c.setSelected(false);
                // Only the first default column is selected; custom columns never have setSelected
                // called.
                if(i==0)
                    c.setSelected(true);
                columns.add(c);
            }
        }
        else{
            // Entries pair by index, e.g. "3,7" with "A,B" gives two columns. custom_names needs
            // at least as many entries as custom_ids or the loop throws
            // ArrayIndexOutOfBoundsException.
            String[] _custom_ids = custom_ids.split(",");
            String[] _custom_names = custom_names.split(",");
            for(int i = 0;i<_custom_ids.length;i++)
            {
                Column c = new Column();
                c.setId(_custom_ids[i]);
                c.setName(_custom_names[i]);
                Log.e("C"+i,_custom_ids[i]+":"+_custom_names[i]);
                columns.add(c);
            }
           
        }
        // Pages follow column order, so page i shows columns.get(i).
        for (int i = 0;i<columns.size();i++) {
            mFragments.add(new NewsFragment(columns.get(i)));
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
