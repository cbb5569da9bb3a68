/*
 * Stand-in for the ad banner service, which this project does not rebuild: it loads no ad and
 * leaves the ad area empty.
 */
package com.seldalio.ikambidonet;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBannerHelper {

	public static void loadBanner(Activity activity, LinearLayout adLayout) {
	}
}
