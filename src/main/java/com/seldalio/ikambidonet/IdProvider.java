/*
 * Hands out ever-increasing ints from one process-wide counter, locked so concurrent callers never
 * get the same one.
 */
package com.seldalio.ikambidonet;

import android.app.Activity;

public final class IdProvider {

	private static int nextIndex = 0;

	/**
	 * Hands each screen that asks a new id, counting from 0.
	 */
	public static synchronized int getIndex(Activity activity) {
		return nextIndex++;
	}
}
