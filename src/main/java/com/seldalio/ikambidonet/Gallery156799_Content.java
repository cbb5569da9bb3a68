/*
 * Reuses the parent's viewer unchanged, swapping only the file-name array and asset folder it
 * reads.
 */
package com.seldalio.ikambidonet;

/**
 * The photo viewer of Gallery156799.
 */
public class Gallery156799_Content extends Gallery156519_Content {

	@Override
	protected int getPhotoFilesArrayId() {
		return R.array.Gallery156799_photo_files;
	}

	@Override
	protected String getPhotoFolder() {
		return "Gallery156799/gallery_815129_663833_156799/";
	}
}
