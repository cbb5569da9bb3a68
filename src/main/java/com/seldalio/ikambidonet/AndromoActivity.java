/*
 * Base screen whose onCreate asks the subclass to install its layout and then, if the subclass
 * enables it, makes the layout's toolbar the support action bar, with an up arrow when a parent is
 * reachable. Subclasses answer a fixed set of abstract questions about themselves, and a nested
 * helper decides reachability by trying to load class names.
 */
package com.seldalio.ikambidonet;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Base of the app's screens: each screen supplies its layout through setContentView(), and this
 * class sets up the layout's Toolbar as the action bar.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	protected abstract void setContentView();

	protected abstract boolean isDetailActivity();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before findViewById, because the toolbar with id toolbar has to be in the
		// content view already; otherwise getSupportActionBar() at the next step has nothing to
		// return.
		setContentView();

		if (isToolbarEnabled()) {
			setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
			if (isParentReachable()) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
		}
	}

	protected void setToolbarTitle(int titleId) {
		getSupportActionBar().setTitle(titleId);
	}

	/**
	 * Called when a screen's ads may be loaded after its content.
	 */
	public void onDelayedAdLoad() {
	}

	public static class ParentReachability {

		/**
		 * A parent is reachable when the screen names, as its parent, a class that the app
		 * holds.
		 */
		public boolean isReachable(AndromoActivity activity, String theme) {
			// Tries the names in order and stops at the first one that loads, which also runs that
			// class's static initialisers; an empty array gives false.
			for (String className : activity.getParentClassNamesArray()) {
				try {
					Class.forName(className);
					return true;
				} catch (ClassNotFoundException e) {
				}
			}
			return false;
		}
	}
}
