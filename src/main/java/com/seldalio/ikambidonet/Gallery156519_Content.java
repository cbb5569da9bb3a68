/*
 * Builds a bare ImageView as the whole content, picks a file by the intent's index from a
 * string-array resource, and asks the shared ImageCache for it.
 */
package com.seldalio.ikambidonet;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/**
 * The photo viewer of Gallery156519: shows, full screen, the photo at the "index_position" extra.
 */
public class Gallery156519_Content extends AppCompatActivity {

	protected int getPhotoFilesArrayId() {
		return R.array.Gallery156519_photo_files;
	}

	protected String getPhotoFolder() {
		return "Gallery156519/gallery_815129_663833_156519/";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView photo = new ImageView(this);
		setContentView(photo);

		// A missing extra shows entry 0; an index past the array's end throws
		// ArrayIndexOutOfBoundsException.
		int position = getIntent().getIntExtra("index_position", 0);
		String path = getPhotoFolder() + getResources().getStringArray(getPhotoFilesArrayId())[position];
		// Tagged before loading, since ImageLoadTask sets the drawable only while the tag still
		// equals this path.
		photo.setTag(path);
		BitmapDrawable cached = ImageCache.getInstance(this).loadDrawable(path, new ImageLoadTask(photo, path));
		if (cached != null) {
			photo.setImageDrawable(cached);
		}
	}
}
