/*
 * Callback interface that reports a single int position.
 */
package com.dalridor;

public interface  SimpleCallBack {
	public void CallBack(int position);
}
