/*
 * Gallery that spaces items one pixel apart and draws unselected items fully opaque.
 */
package com.dalridor.base.menu;

import android.content.Context;
import android.widget.Gallery;

public class RadianMenu2 extends Gallery{
	Context context;
	public RadianMenu2(Context context) {
		super(context);
		this.context=context;
		setSpacing(1);
		setUnselectedAlpha(1.0f);
	}
}
