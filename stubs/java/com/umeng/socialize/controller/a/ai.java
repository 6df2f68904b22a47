// Stand-in for the share/sign-in SDK's background task: a() runs first on the caller's thread,
// c() on a worker thread, then a(result) on the main thread.
package com.umeng.socialize.controller.a;

import android.os.Handler;
import android.os.Looper;

abstract class ai {

	protected void a() {
	}

	protected abstract Object c();

	protected void a(Object result) {
	}

	final void d() {
		a();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				final Object result = ai.this.c();
				handler.post(new Runnable() {
					public void run() {
						ai.this.a(result);
					}
				});
			}
		}.start();
	}
}
