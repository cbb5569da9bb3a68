/*
 * Decodes in two stages: the worker thread opens and decodes the asset, then the main thread
 * caches the result and checks the view's tag before showing it.
 */
package com.seldalio.ikambidonet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset off the main thread and puts it into the ImageCache. The image is set on the
 * view only while the view's tag still names the asset, since a recycled view may by then wait
 * for another one.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

	private final ImageView imageView;
	private final String assetPath;

	public ImageLoadTask(ImageView imageView, String assetPath) {
		this.imageView = imageView;
		this.assetPath = assetPath;
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params) {
		try {
			InputStream in = imageView.getContext().getAssets().open(assetPath);
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// decodeStream gives null for data it cannot decode; that null, like a missing
				// asset, leaves both the view and the cache untouched.
				return bitmap == null ? null : new BitmapDrawable(imageView.getResources(), bitmap);
			} finally {
				// Closes the stream even when decoding throws.
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		if (drawable == null) {
			return;
		}
		// Caches even when the tag no longer matches, so the next bind of this path is a hit.
		ImageCache.getInstance(imageView.getContext()).put(assetPath, drawable);
		if (assetPath.equals(imageView.getTag())) {
			imageView.setImageDrawable(drawable);
		}
	}
}
