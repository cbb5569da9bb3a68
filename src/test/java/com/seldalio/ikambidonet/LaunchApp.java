/*
 * Finds the wanted gallery among the launcher activities that the manifest declares, starts it
 * with that launcher intent, and waits for background decodes to post their results. It then draws
 * the window's decor view into a bitmap and saves it.
 */
package com.seldalio.ikambidonet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts a gallery as a user would, from the launcher entry that the manifest declares, and writes
 * a PNG of its screen to target/. Not named *Test, so the normal run skips it:
 * mvn -B test -Dtest=LaunchApp -Dactivity=Gallery156799
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		String wanted = System.getProperty("activity", "Gallery156519");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String className = null;
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
			// The leading dot keeps a name such as XGallery156519 from matching; if several names
			// match, the last one found wins.
			if (info.activityInfo.name.endsWith("." + wanted)) {
				className = info.activityInfo.name;
			}
		}
		if (className == null) {
			throw new AssertionError("no launcher activity " + wanted + " in the manifest");
		}
		Activity activity = Robolectric.buildActivity(
				Class.forName(className).asSubclass(Activity.class), launcher.setClassName(RuntimeEnvironment.getApplication(), className)).setup().get();
		// The thumbnails are decoded off the main thread; let them arrive.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		View root = activity.getWindow().getDecorView();
		// createBitmap throws IllegalArgumentException if the decor view has zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target", wanted + ".png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Started " + className + "; screen written to " + out.getAbsolutePath());
	}
}
