/*
 * Starts the given intent from the given activity, with no checks or fallback.
 */
package com.seldalio.ikambidonet;

import android.app.Activity;
import android.content.Intent;

public final class IntentLauncher {

	public static void launch(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
