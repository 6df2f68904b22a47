/*
 * Maps the app's 0..255 night-mode brightness onto the current window and onto the system
 * settings. It can read whether automatic brightness is on, turn it off, and store a system
 * brightness value. Storing also tells observers of the brightness setting that it changed, while
 * setBrightness touches only the given activity's window.
 */
package com.dalridor.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度工具（夜间模式用），亮度取值 0..255
 */
public class ScreenUtils {
	/**
	 * 是否开启了自动亮度调节
	 */
	public static boolean isAutoBrightness(ContentResolver resolver) {
		// A missing brightness-mode setting counts as manual, so the method returns false rather
		// than throwing.
		try {
			return Settings.System.getInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			return false;
		}
	}

	/**
	 * 设置当前窗口的亮度
	 */
	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Dividing by the float 255f keeps the fraction, so 128 becomes about 0.502 and 255
		// becomes 1.0. Integer division would give 0 for every value below 255.
		lp.screenBrightness = brightness / 255f;
		// The changed attributes must be set back on the window before the new brightness takes
		// effect.
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 关闭自动亮度调节
	 */
	public static void stopAutoBrightness(Activity activity) {
		Settings.System.putInt(activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/**
	 * 保存系统亮度设置
	 */
	public static void saveBrightness(ContentResolver resolver, int brightness) {
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS,
				brightness);
		// After the value is written, observers registered on the brightness setting's URI are
		// notified of the change.
		resolver.notifyChange(
				Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
	}
}
