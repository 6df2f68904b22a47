package com.dalridor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.BindException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test helpers: the stub server on port 80 (once per JVM) and waiting for the app's threads. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Starts the stub server unless an earlier test (maybe in another sandbox) already did. */
	public static void startServer() {
		try {
			StubServer.start(80);
		} catch (Exception e) {
			if (!(e instanceof BindException) && !(e.getCause() instanceof BindException))
				throw new IllegalStateException(e);
		}
	}

	/** Idles the main looper until the condition holds, failing after the given time. */
	public static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
