/*
 * Holds helpers shared by the Robolectric tests. startServer keeps one stub server on port 80 for
 * the whole JVM. Its handle is stored in the system properties, because each Robolectric sandbox
 * loads classes anew and so cannot see another sandbox's statics. waitFor idles the main looper in
 * a polling loop until a condition holds, and nextStarted, bottomItem and toast checks build on
 * it. findInWindows and texts read what is on screen across activities, popups and dialogs. Media
 * stands in for the system media provider for gallery and camera results.
 */
package com.dalridor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test helpers: the stub server on port 80, waiting for the app's threads, and reading a screen. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/**
	 * Starts a fresh stub server on port 80, stopping the one an earlier test (maybe in another
	 * Robolectric sandbox, so another class loader) left running.
	 */
	public static StubServer startServer() {
		try {
			// put returns the previous value, so only the first call in a JVM installs the
			// factory. URLConnection accepts a content handler factory only once per JVM and
			// throws on a second attempt.
			if (System.getProperties().put("content.handler.set", "true") == null)
				// As on Android, URL.getContent() gives the body's stream whatever its type (the
				// JDK would turn images into image producers).
				URLConnection.setContentHandlerFactory(mime -> new ContentHandler() {
					@Override
					public Object getContent(URLConnection connection) throws IOException {
						return connection.getInputStream();
					}
				});
			// The old server may come from another class loader, so it cannot be cast to
			// StubServer; its stop method is called by reflection instead.
			Object old = System.getProperties().get(StubServer.class.getName());
			if (old != null)
				old.getClass().getMethod("stop").invoke(old);
			StubServer server = StubServer.start(80);
			System.getProperties().put(StubServer.class.getName(), server);
			return server;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent nextStarted(Activity activity) {
		final ShadowActivity shadow = shadowOf(activity);
		// peek waits without consuming the intent, and get then takes it, so each started activity
		// is returned once.
		waitFor(() -> shadow.peekNextStartedActivity() != null, 10000);
		return shadow.getNextStartedActivity();
	}

	/** Opens the main screen's bottom menu and taps its item. */
	public static void bottomItem(DalriDorMain main, int index) {
		main.findViewById(R.id.dalridor_btn_bottommenu).performClick();
		// The menu item can be tapped only once the sliding view is shown and laid out with a
		// non-zero width.
		waitFor(() -> findInWindows(R.id.silding) != null && findInWindows(R.id.silding).getWidth() > 0, 5000);
		((ViewGroup) findInWindows(R.id.silding)).getChildAt(index).performClick();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The view with this id in any shown window (activities, popups, dialogs), or null. */
	public static View findInWindows(int id) {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		// The first match in the window manager's root order wins. Null means no shown window has
		// the id.
		for (String name : windows.getViewRootNames()) {
			View found = windows.getRootView(name).findViewById(id);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The texts of the shown TextViews (buttons included) under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// An INVISIBLE or GONE view hides its whole subtree, and empty texts are skipped. The
		// search is depth first, in child order.
		if (view.getVisibility() != View.VISIBLE)
			return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}

	/** Idles the main looper until the condition holds, failing after the given time. */
	public static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Each pass runs what background threads have posted to the main looper, and only then
			// checks the condition. A condition that already holds therefore returns even with
			// millis 0, which makes waitFor(() -> true, 0) a single idle.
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

	/**
	 * The system's media provider for gallery, video and camera results: a content uri's last
	 * segment is the file's path, and a scan (the system's turning the camera's file uri into a
	 * content uri) answers such a uri.
	 */
	public static class Media extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			// Answers a scan by wrapping the given path in a content uri that query can resolve.
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + Uri.encode(arg)));
			return b;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns one row whose DATA column is the uri's last segment, decoded. That segment
			// is the file path the app should read.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { uri.getLastPathSegment() });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
