/*
 * Constant answers about which wallpaper routes exist, plus a launcher for the system wallpaper
 * picker.
 */
package com.seldalio.ikambidonet;

import android.app.Activity;
import android.content.Intent;

public final class WallpaperHelper {

	/**
	 * The "Set as" (ACTION_ATTACH_DATA) chooser is offered on every device.
	 */
	public static boolean supportsSetAsChooser() {
		return true;
	}

	/**
	 * False: when no app takes the "Set as" chooser, the galleries set the wallpaper from the
	 * asset themselves.
	 */
	public static boolean hasWallpaperFallback() {
		return false;
	}

	/**
	 * Opens the system wallpaper picker.
	 */
	public static void openWallpaperFallback(Activity activity) {
		// startActivity throws ActivityNotFoundException if no app handles ACTION_SET_WALLPAPER;
		// nothing here catches it.
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
