/*
 * A TextView that carries one extra int, p, defaulting to 0, with a getter and setter.
 */
package com.dalridor.base.menu;

import android.content.Context;
import android.widget.TextView;

class MTextView extends TextView {

	public MTextView(Context context) {
		super(context);
	}

	public int p = 0;

	public void setP(int p) {
		this.p = p;
	}

	public int getP() {
		return p;
	}
}
