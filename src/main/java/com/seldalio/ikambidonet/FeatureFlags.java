/*
 * Fixed switch: the method returns a constant, so nothing can change it at run time.
 */
package com.seldalio.ikambidonet;

public final class FeatureFlags {

	/**
	 * The app's switch for the "Set as wallpaper" action; the galleries offer it while this is
	 * false.
	 */
	public static boolean isWallpaperDisabled() {
		return false;
	}
}
