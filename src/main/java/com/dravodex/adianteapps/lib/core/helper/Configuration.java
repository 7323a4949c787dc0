/*
 * Keeps one application context in a static field and answers questions about the client and the
 * app's string-resource settings from it. Every reader dereferences the stored context, so
 * setContext must run first in each entry point, or the readers throw NullPointerException. The
 * client type comes from the screen-size bits and the density name from bucketing densityDpi.
 */
package com.dravodex.adianteapps.lib.core.helper;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Holds the application context that each entry point (activity, push service) hands in, and
 * reads the client's description and the app's settings (string resources) from it.
 */
public class Configuration {
	private static final int[] DENSITIES = {DisplayMetrics.DENSITY_LOW, DisplayMetrics.DENSITY_MEDIUM,
			DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_XXHIGH};
	/**
	 * This holds one more name than DENSITIES has thresholds, so a dpi above every threshold maps
	 * to the last entry.
	 */
	private static final String[] DENSITY_NAMES = {"ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"};

	private static Context context;

	public static void setContext(Context _context) {
		// Only the application context is kept, so the static field never holds the activity or
		// service that passed itself in.
		context = _context.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	public static String getString(int resId) {
		return context.getString(resId);
	}

	public static String getClientPlatform() {
		return "android";
	}

	public static String getClientType() {
		// Large and xlarge layouts count as "tablet"; small and normal count as "phone".
		int size = context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
		return (size >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE) ? "tablet" : "phone";
	}

	public static String getScreenDensityString() {
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		int i = 0;
		// The loop stops at the first threshold that dpi does not exceed, so values between
		// buckets round up. Examples: 160 gives "mdpi", 200 gives "hdpi", and 640 passes all five
		// thresholds, giving i=5 and "xxxhdpi".
		while (i < DENSITIES.length && dpi > DENSITIES[i]) {
			i++;
		}
		return DENSITY_NAMES[i];
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getConfigurationString(String key, String defaultValue) {
		// getIdentifier returns 0 when no string resource has that name; in that case defaultValue
		// is returned.
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return (id != 0) ? context.getString(id) : defaultValue;
	}
}
