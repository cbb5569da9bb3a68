/*
 * Callback that receives the adapter position of a clicked item.
 */
package com.seldalio.ikambidonet;

public interface ItemClickListener {
	void onItemClick(int position);
}
