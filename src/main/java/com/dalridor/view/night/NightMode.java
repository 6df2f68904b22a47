/*
 * Holds the preference file name and key, plus the three broadcast actions that the night-mode
 * views respond to.
 */
package com.dalridor.view.night;

public class NightMode {

	public static String NIGHT_MODE = "nightmode";
	public static String ACTION_OPEN = "com.dalridor.open_nightmode";
	public static String ACTION_CLOSE = "com.dalridor.close_nightmode";
	public static String ACTION_DESTROY = "com.dalridor.view_destroy";
}
