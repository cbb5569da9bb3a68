/*
 * Shows the app's bundled photos as a grid of square thumbnails and lets the user open one, share
 * it, or set it as wallpaper. onCreate sizes the thumbnails from the display and attaches
 * GalleryGridAdapter. Its ThumbnailViewHolder sends taps to onItemClick and builds a long-press
 * menu whose group id picks the action in onContextItemSelected. The wallpaper action first asks
 * for write-storage permission, keeping the position in selectedPosition so
 * onRequestPermissionsResult can resume setAsWallpaper. The flag wallpaperPending, shared with the
 * registered WallpaperChangeReceiver, decides whether a wallpaper-changed broadcast shows a
 * success toast.
 */
package com.seldalio.ikambidonet;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery156799 extends AndromoActivity implements ItemClickListener {
	/**
	 * Set once in the static initializer from the feature flag; being static lets the nested
	 * static ThumbnailViewHolder read it when deciding which menu items to offer.
	 */
	private static boolean canSetWallpaper;
	private static boolean canShare;
	/**
	 * Shared by every instance; isParentReachable asks it whether the parent screen can be
	 * reached.
	 */
	private static AndromoActivity.ParentReachability parentChecker;
	/**
	 * -1 means not yet assigned; onCreate fills it from IdProvider only in that case.
	 */
	int contentIndex;
	protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
	private int pendingIndex;
	/**
	 * True only while a WallpaperManager.setStream call from this screen is in flight, so the
	 * receiver toasts for wallpaper changes made here and ignores the rest.
	 */
	private boolean wallpaperPending;
	private final BroadcastReceiver wallpaperReceiver;
	GalleryGridAdapter adapter;
	private int thumbnailSize;
	private int spanCount;
	/**
	 * 1 selects a grid with spacing decoration; 0 or any other value selects a single-column list.
	 */
	private int layoutType;
	private static final int PERMISSION_FILE_SAVE = 2;
	/**
	 * Holds the request code handed to requestPermissions; it is set to PERMISSION_FILE_SAVE
	 * before each request so onRequestPermissionsResult recognises the answer.
	 */
	int storageRequestCode;
	/**
	 * Adapter position chosen from the context menu, kept in a field because the permission dialog
	 * returns asynchronously before setAsWallpaper can run.
	 */
	private int selectedPosition;
	private Uri prepareImageUri(int index, boolean isWallpaper) {
		String assetPath = getPhotoPath(index);
		String fileName = "";
		String extension = ".jpg";
		File file = null;
		Uri uri = null;
		if (assetPath != "") {
			uri = Uri.parse(assetPath);
		}
		else {
			return null;
		}

		if (uri != null) {
			fileName = uri.getLastPathSegment();
			// The extension is everything from the last dot; a name with no dot keeps the ".jpg"
			// default.
			extension = fileName.lastIndexOf(".") != -1 ? fileName.substring(fileName.lastIndexOf(".")) : extension;
			if (isWallpaper) {
				if (fileName == null || "".equals(fileName)) {
					extension = ".jpg";
					fileName = "wallpaper";
				}
				else {
					extension = fileName.lastIndexOf(".") != -1 ? fileName.substring(fileName.lastIndexOf(".")) : extension;
					fileName = "wallpaper";
				}
			}
			else {
				if (fileName == null || "".equals(fileName)) {
					fileName = "image";
					extension = ".jpg";
				}
			}
		}
		else {
			return null;
		}


		File outDir = null;
		// Newer builds ask Environment for the public Pictures directory; older ones assemble the
		// same path under external storage by hand.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			outDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "روائع الحكم");
		} else {
			outDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "روائع الحكم");
		}
		if (!outDir.exists()) {
			outDir.mkdirs();
		}

		String path = outDir.getAbsolutePath();
		if (path != null) {
			path = uniqueFilePath(path, fileName, extension);
		}
		if (path != null) {
			uri = Uri.parse(path);
			if (uri != null) {
				file = new File(uri.getPath());
			}
		}
		else {
			uri = null;
		}
		if (file != null) {
			try {
				// The media-scan broadcast lets the gallery and MediaStore index the new file. If
				// the copy fails, the exception is logged, the partial file is deleted and the URI
				// is still returned, so callers must check that the file exists.
				copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
				sendBroadcast(intent);
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
			}
		}
		return uri;
	}
	
	private static String uniqueFilePath(String basePath, String baseName, String ending) {
		int fileIndex = 0;
		String fileName = baseName + ending;
		File file = new File(basePath, fileName);
		while (file.exists()) {
			fileIndex++;
			fileName = baseName + fileIndex + ending;
			file = new File(basePath, fileName);
		}
		
		return "file://" + basePath + File.separator + fileName;
	}
	
	/**
	 * Streams the asset into target in 8 KiB chunks. A read or write failure is logged and
	 * rethrown to the caller, after the finally block has attempted to close both streams.
	 */
	private static void copyAssetToFile(AssetFileDescriptor file, File target) throws IOException{
			InputStream in = null;
			OutputStream out = null;
			try {
				byte[] buffer = new byte[8 * 1024];
				in = new BufferedInputStream(file.createInputStream());
				out = new BufferedOutputStream(new FileOutputStream(target));
				int length;

				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
	}
		
	/**
	 * Maps a position to an asset path by prefixing the gallery asset folder to the name in the
	 * photo_files array. An empty entry yields "", which callers treat as no photo. An index
	 * outside the array throws.
	 */
	private String getPhotoPath(int index) {
		String photoPath = "";
		Resources res = getResources();
		String[] fileNames = res.getStringArray(R.array.Gallery156799_photo_files);

		if (!"".equals(fileNames[index])) {
			photoPath = "Gallery156799/gallery_815129_663833_156799/" + fileNames[index];
		}
		return photoPath;
	}

	private void setAsWallpaper(int index) {
		if (canSetWallpaper) {
			// Only on builds older than Gingerbread, and only when WallpaperHelper reports no
			// set-as chooser support, is the asset streamed straight into WallpaperManager without
			// copying it.
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.supportsSetAsChooser()) {
				String assetPath = getPhotoPath(index);

				if (assetPath != "") {
					try {
						// Raised before setStream so the wallpaper-changed broadcast that follows
						// is reported as a success; lowered again if opening or setting the stream
						// fails.
						wallpaperPending = true;
						InputStream wallpaperStream = getResources().getAssets().open(assetPath);
						WallpaperManager.getInstance(Gallery156799.this).setStream(wallpaperStream);
						wallpaperStream.close();
						getActivityTitleForAnalytics();
						
					}
					catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(Gallery156799.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else {
				if (canSetWallpaper) {
					String path = getPhotoPath(index);
					if (path != "") {
						// canSetWallpaper is true on this branch, so the copy is always named
						// "wallpaper".
						Uri uri = prepareImageUri(index,canSetWallpaper);
						File file = new File(uri.getPath());
						String filePath = file.getAbsolutePath();
						String[] projection = new String[] {
								MediaStore.Images.Media._ID
						};
						Cursor cursor = getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
								MediaStore.Images.Media.DATA + "=? ",
								new String[] {
									filePath
								}, null);
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor
									.getColumnIndex(MediaStore.MediaColumns._ID));

							uri = Uri.withAppendedPath(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String
											.valueOf(id));
							
						}
						else if (file.exists()) {
							// No row yet but the copy exists, so a row is inserted directly
							// instead of waiting for the media scan to index the file.
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA,
									filePath);
							uri = getContentResolver().insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

						}
						else {
							// The copy is missing, meaning copyAssetToFile failed, so no chooser
							// is shown.
							uri = null;
						}
						if (cursor != null) {
							cursor.close();
						}

						if (uri != null) {
							Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							String mimeType = "image/*";
							setAsIntent.setDataAndType(uri, mimeType);
							setAsIntent.putExtra("mimeType", mimeType);
							// The grant flags let whichever app the user picks read the MediaStore
							// URI.
							setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							String prompt = getString(R.string.set_as_chooser_title);
							// NEW_TASK starts the chosen app in its own task.
							Intent chooserIntent = Intent.createChooser(setAsIntent, prompt);
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();

								try {
									startActivity(chooserIntent);

								}
								catch(ActivityNotFoundException e) {
									// No app handles ACTION_ATTACH_DATA: WallpaperHelper's
									// fallback is used if it has one, otherwise the asset is
									// streamed into WallpaperManager as on old builds.
									if (WallpaperHelper.hasWallpaperFallback()) {
                                        WallpaperHelper.openWallpaperFallback(this);
									} else {
										try {
				                            if (path != "") {
				                                try {
													wallpaperPending = true;
				                                    InputStream wallpaperStream = getResources().getAssets().open(path);
				                                    WallpaperManager.getInstance(Gallery156799.this).setStream(wallpaperStream);
				                                    wallpaperStream.close();
													getActivityTitleForAnalytics();
				                                } catch (IOException e1) {
													wallpaperPending = false;
				                                    Toast.makeText(Gallery156799.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
				                                            .show();
				                                }
				                            }
									    }
										catch (NullPointerException npe) {
										}
                                    }
								}
						}
					}
				}
			}
		}
	}
	
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	
	static {
		canShare = true;
		// Sharing is always offered; the wallpaper item exists only when the feature flag leaves
		// it enabled.
		canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
		
		parentChecker = new AndromoActivity.ParentReachability();
	}

	
	public Gallery156799() {
		super();
		contentIndex = -1;
		pendingIndex = -1;
		
		wallpaperPending = false;
		// The receiver is created here because it is final and, as an inner class, needs this
		// instance to read and clear wallpaperPending.
		wallpaperReceiver = new WallpaperChangeReceiver();
		thumbnailSize = 0;
		spanCount = 0;
		layoutType = 1;
	}
	
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}
	
	
	/**
	 * Menu items carry the adapter position as their item id and the action as their group id: 1
	 * sets wallpaper, 3 shares, 2 is consumed with no effect, and any other group goes to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected (final MenuItem item) {
		int id = item.getItemId();
		
		// NO_POSITION (-1) is what getAdapterPosition gives for a holder not bound to an item, so
		// such items are not acted on here.
		if (id != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {
				case 1: {
					if (canSetWallpaper) {
						storageRequestCode = PERMISSION_FILE_SAVE;
						selectedPosition = id;
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {
							// If the user has already denied the permission once, a dialog
							// explains why before the system prompt; OK triggers the request and
							// Cancel leaves the action unperformed.
							if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String permissionRequestText = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener permissionRequestListener = new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which)
										{
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery156799.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode
												);
												break;

											case DialogInterface.BUTTON_NEGATIVE:
												// Declined: nothing to do.
												break;
										}
									}
								};

								AlertDialog alert = new AlertDialog.Builder(this)
										.setMessage(permissionRequestText)
										.setPositiveButton(android.R.string.ok, permissionRequestListener)
										.setNegativeButton(android.R.string.cancel, permissionRequestListener)
										.create();
								alert.show();
								return true;
							}
							else {
								// The answer arrives in onRequestPermissionsResult, which calls
								// setAsWallpaper with the stored selectedPosition.
								ActivityCompat.requestPermissions(Gallery156799.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
								return true;
							}
						} else {
							// Permission has already been granted
							setAsWallpaper(selectedPosition);
						}
					}
					return true;
				}
				
				case 2: {
					return true;
				}
				
				case 3: {
					Intent shareIntent = null;
					if (canShare) {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("image/jpeg");
						// The shared stream is a content URI under the app's FileAssetProvider
						// authority followed by the asset path, so the receiving app reads the
						// asset through that provider and no copy is made.
						String assetPath = getPhotoPath(id);
						if (assetPath != "") {
							sendIntent.putExtra(Intent.EXTRA_STREAM,
									Uri.parse("content://com.seldalio.ikambidonet.provider.FileAssetProvider/" + assetPath));
							shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
							return true;
						}
					}
					return true;
				}
				
				default:
					break;
			}
			
			return super.onContextItemSelected(item);
		}
		else {
			return super.onContextItemSelected(item);
		}
	}
	
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery156799_activity_title);
	}
	
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}


	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
    
	@Override
	public void onCreate(final Bundle savedInstance) {
		super.onCreate(savedInstance);
		// Registered here and unregistered in onDestroy; the two calls must stay paired or the
		// receiver leaks or unregistering throws.
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    	registerReceiver(wallpaperReceiver, wallpaperFilter);
		if (contentIndex == -1) {
			contentIndex = IdProvider.getIndex(this);
		}
    	setToolbarTitle(R.string.Gallery156799_activity_title);
        recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			// The thumbnail side starts at a third of the shorter display side, then columns are
			// fitted to the width. Example: 1000x1700 gives 333; 1000/333 is 3 but 1000.0/333 is
			// about 3.003, so spanCount becomes 4 and thumbnails shrink to 1000/4 = 250. A
			// 1080-wide display gives exactly 3 columns of 360.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			double displayWidth = display.getWidth();
			spanCount = display.getWidth() / thumbnailSize;
			if (spanCount < displayWidth / thumbnailSize) {
				spanCount++;
			}
			thumbnailSize = display.getWidth() / spanCount;
			recyclerView.setHasFixedSize(true);

            switch(layoutType){
                case 0: layoutManager = new LinearLayoutManager(this);
                    break;
                case 1: layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default: layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new GalleryGridAdapter(Gallery156799.this, thumbnailSize, this);
			if (layoutType == 1) {
				// Spacing between cells is added only in the grid layout.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
            recyclerView.setAdapter(adapter);
        }
    	LinearLayout adLayout = findViewById(R.id.contentAdLayout);
    	// onDelayedAdLoad repeats this banner load for the same layout.
    	AdBannerHelper.loadBanner(this, adLayout);
	}


	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdBannerHelper.loadBanner(this, adLayout);
	}

	@Override
	public void onDestroy() {
  		super.onDestroy();
    	unregisterReceiver(wallpaperReceiver);
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	
	@Override
	protected boolean isParentReachable() {
		// The reachability check uses the "material" variant key.
		return parentChecker.isReachable(this, "material");
	}
	
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	/**
	 * Only the storage request is handled here; other request codes go to the superclass, and a
	 * denial or empty result leaves the wallpaper unset.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != PERMISSION_FILE_SAVE) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			setAsWallpaper(selectedPosition);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}


	/**
	 * Opens Gallery156799_Content, looked up by name, with the tapped position as the
	 * "index_position" extra. CLEAR_TOP reuses an existing instance in the back stack, and a
	 * missing class makes the tap do nothing.
	 */
	@Override
	public final void onItemClick(int pos) {
		// Opens the detail view at the tapped position.
		try {
			Class<?> detailActivityType = Class.forName("com.seldalio.ikambidonet.Gallery156799_Content");
			Intent detailIntent = new Intent(Gallery156799.this, detailActivityType);
			detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			detailIntent.putExtra("index_position", pos);
			IntentLauncher.launch(this, detailIntent);
		}
		catch (ClassNotFoundException e) {
		}
	}


    /**
     * Binds one thumbnail cell per entry in the photo_index_files array, loading each image
     * through the shared ImageCache.
     */
    public static final class GalleryGridAdapter
			extends RecyclerView.Adapter {
    	private ImageCache imageCache = null;
    	private final LayoutInflater inflater;
        private int columnSize;
        private ItemClickListener itemListener;


    	/**
    	 * Thumbnails come from photo_index_files while sharing and wallpaper use photo_files
    	 * through getPhotoPath, so both arrays must list the photos in the same order.
    	 */
    	int photoFilesArrayId = R.array.Gallery156799_photo_index_files;
    	Resources resources;
    	String []photoFiles;

		public GalleryGridAdapter(Context context, int size, ItemClickListener itemClickListener) {
			super();

            inflater = LayoutInflater.from(context);
    		imageCache = ImageCache.getInstance(context);
    		resources = context.getResources();
    		photoFiles = resources.getStringArray(photoFilesArrayId);
			columnSize = size;
			itemListener = itemClickListener;
        }

        @Override
        public final int getItemCount()
        {
            return photoFiles.length;
        }

        // called by RecyclerView to draw view. This method *must*
        // return ViewHolder item
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup parent, final int viewType)
        {
        	View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(v, columnSize, itemListener);
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder,
                final int position)
        {
            ThumbnailViewHolder vh = (ThumbnailViewHolder) holder;


            if ((vh!= null) && (vh.thumbnail != null)) {
                // The asset path serves both as the cache key and as the view's tag.
                String key = "Gallery156799/gallery_815129_663833_156799/" + photoFiles[position];
               	ImageLoadTask task = new ImageLoadTask(vh.thumbnail, key);
				vh.thumbnail.setTag(key);

               	// When the cache returns a drawable at once, it is shown and the tag cleared; on a
               	// null return the tag stays set and the task passed to loadDrawable is left to
               	// supply the image.
               	BitmapDrawable bitmap = imageCache.loadDrawable(key, task);
              	if (bitmap != null) {
    				vh.thumbnail.setImageDrawable(bitmap);
    				vh.thumbnail.setTag(null);
              	}
            }
        }


        /**
         * Holds one square thumbnail and routes clicks and long-press menu creation for its cell.
         */
        public static final class ThumbnailViewHolder
            extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener
        {
        private ItemClickListener clickListener;
            ImageView thumbnail = null;

            public ThumbnailViewHolder(View v, int thumbnailSize, ItemClickListener itemClickListener)
            {

                super(v);

                clickListener = itemClickListener;
				v.setOnClickListener(this);
                // The long-press menu is enabled only if at least one of its actions is available.
                if ((canSetWallpaper) || (canShare)) {
                    v.setOnCreateContextMenuListener(this);
                }

                thumbnail = v.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Width and height both take the computed thumbnail size so every cell is
					// square.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}

            }

			@Override
            public final void onClick(final View v) {
				if (clickListener != null) {
					// The position may be NO_POSITION (-1) if the item is being removed; it is
					// passed on unchanged.
					int position = getAdapterPosition();

					clickListener.onItemClick(position);
				}
	        }

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int pos = getAdapterPosition();
				menu.setHeaderTitle (R.string.photo_context_menu_title);
				if (canSetWallpaper) {
					// Group ids 1 and 3 and the position as item id are exactly what
					// onContextItemSelected decodes.
					menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
				}
				if (canShare) {
					menu.add(3, pos, 0, R.string.photo_context_menu_share);
				}
			}
        }
    }
        

	
	// Reports a wallpaper change started from this screen.
	private final class WallpaperChangeReceiver 
			extends BroadcastReceiver {
		/**
		 * Fires for every wallpaper change, but only a change made while wallpaperPending is true
		 * produces the toast, and the flag is then cleared so a later change stays silent.
		 */
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
