/*
 * Interface through which tab strips get one view per tab position.
 */
package com.dalridor.base.listview;

import android.view.View;

/**
 * 根据自己的需求自定义Tab页的数据源适配
 */
public interface TabAdapter {

	View getView(int position);
}
