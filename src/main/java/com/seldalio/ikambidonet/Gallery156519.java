/*
 * Shows a grid of image thumbnails bundled as app assets and lets the user open one in a viewer,
 * share it, or set it as wallpaper. onCreate sizes square thumbnails from the display width and
 * wires a RecyclerView to PhotoAdapter, whose view holders send taps to onItemClick and build a
 * context menu whose group id picks the action and whose item id carries the adapter position.
 * onContextItemSelected stores that position in selectedPosition and, for wallpaper, may first ask
 * for the storage permission, in which case onRequestPermissionsResult resumes setWallpaper.
 * setWallpaper copies the asset into a public Pictures folder, finds or inserts its MediaStore row
 * and opens a "set as" chooser, with WallpaperManager as a fallback. wallpaperPending is shared
 * with a broadcast receiver that shows a success toast when the wallpaper-changed broadcast
 * arrives.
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

public class Gallery156519 extends AndromoActivity implements ItemClickListener{

		
    /**
     * Asset subfolder under "Gallery156519/" that both getPhotoPath and onBindViewHolder prepend,
     * so the shared or wallpapered image comes from the same folder as its thumbnail.
     */
    private static final String resourceDir = "gallery_815129_663833_156519"; 
    /**
     * Read once when the class loads; it gates the context menu entry, the menu handler and
     * setWallpaper.
     */
    private static final boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled(); 
    private static final boolean shareEnabled = true; 
	private static final AndromoActivity.ParentReachability parentChecker = new AndromoActivity.ParentReachability(); 
    
    /**
     * -1 means no id yet; onCreate assigns one only in that case.
     */
    int galleryId = -1;
	
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
	private int selectedIndex = -1;
	
	//wallpaper related code
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Both thumbnailSize and columnCount are computed in onCreate; layoutMode only chooses the
     * layout manager and whether grid spacing is added.
     */
    private int layoutMode = 1; //0 for list; 1 for grid	
    
	protected boolean isDetailActivity(){
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery156519_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {	     
	      return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	public String[] getParentClassNamesArray() {		
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
    protected void setContentView(){
        setContentView(R.layout.photo_index_main);
    }	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any wallpaper can be set from this screen, so the change broadcast is
        // not missed.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);  
        registerReceiver(wallpaperReceiver, wallpaperFilter);

    	if(galleryId == -1) { 
            galleryId = IdProvider.getIndex(this);
        }         
    	
        setToolbarTitle(R.string.Gallery156519_activity_title);
        	
        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {	        
            //customize thumbnail size
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int w = display.getWidth();    
            int h = display.getHeight();
            int numColumns = 3;
            // Start from a three-across size using the shorter side, e.g. 1080x1920 gives min(360,
            // 640) = 360.
            thumbnailSize = Math.min(w / numColumns,h / numColumns);
            // Integer division, e.g. 1080 / 360 = 3 columns; on a 1920x1080 landscape screen 1920
            // / 360 = 5.
            columnCount = w / thumbnailSize;             
            
            // Rounds the column count up when the width does not divide evenly, e.g. 5 < 5.33
            // gives 6 columns in landscape, while 3 < 3.0 leaves portrait at 3.
            if(columnCount < ((double) w / thumbnailSize)){
                columnCount++;
            }
            
            // Recomputes the size so the columns fill the width exactly, e.g. 1920 / 6 = 320 px
            // per thumbnail.
            thumbnailSize = w/columnCount;
        	
	        // use this setting to improve performance if you know that changes
	        // in content do not change the layout size of the RecyclerView
	        recyclerView.setHasFixedSize(true);

	        // use a list or grid layout manager
        	switch(layoutMode){
        	case 0:
		        layoutManager = new LinearLayoutManager(this);
        		break;
        	case 1:
		        // Uses the same column count the thumbnail size was derived from, so the cells
		        // line up with the screen width.
		        layoutManager = new GridLayoutManager(this, columnCount);
        		break;
        	default:
		        layoutManager = new LinearLayoutManager(this);
        	}

	        recyclerView.setLayoutManager(layoutManager);
	
		    // The activity is passed in as the click listener, so taps reach onItemClick.
		    adapter = new PhotoAdapter(this, thumbnailSize, this);
		    
		    if(layoutMode == 1){
		    	recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
		    }
		    
			recyclerView.setAdapter(adapter);			        	
        } 
        
        // Loads the banner at creation; onDelayedAdLoad loads it again later.
        AdBannerHelper.loadBanner(this, findViewById(R.id.contentAdLayout));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	return super.onCreateOptionsMenu(menu);    	
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {		
		return super.onOptionsItemSelected(item);
    }

	protected boolean isParentReachable(){		
		return parentChecker.isReachable(this, "material");
	}		

	protected boolean isToolbarEnabled(){
		return true;
	}    
	
	/**
	 * Handle selected context menu items
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// The item id holds the adapter position that onCreateContextMenu stored in the menu item.
		int position = item.getItemId();
		
		if(position != RecyclerView.NO_POSITION){
			// Group ids come from onCreateContextMenu: 1 is wallpaper and 3 is share.
			switch(item.getGroupId()){
			case 1:
				//wallpaper
				if(wallpaperEnabled){
					// Request code 2 matches the case in onRequestPermissionsResult, and the
					// position is saved because the permission callback does not carry it.
					pendingRequestCode = 2;
					selectedPosition = position;
	                // Write access is needed because setWallpaper saves a copy of the asset into
	                // the public Pictures folder.
	                if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
	                    //permission not granted, request now   
	                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	                        String requestPermissionText = getString(R.string.file_save_permission_request);
	                        // Only the OK button requests the permission; Cancel dismisses the
	                        // explanation without asking.
	                        DialogInterface.OnClickListener listener =  new DialogInterface.OnClickListener() {
	                         
	                          public void onClick(DialogInterface dialog, int whichButton) {
	                              switch (whichButton){
	                              case DialogInterface.BUTTON_POSITIVE:
	                                  ActivityCompat.requestPermissions(Gallery156519.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode);                                                                 
	                                 break;
	                              case DialogInterface.BUTTON_NEGATIVE:
	                                 break;
	                              }                               
	                          }
	                        };
	                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	                        builder.setMessage(requestPermissionText)
	                               .setPositiveButton(android.R.string.ok, listener)
	                               .setNegativeButton(android.R.string.cancel, listener)
	                               .create()
	                               .show();                     
	                    }else{
	                        //did not ask before. request permission now.
	                        ActivityCompat.requestPermissions(Gallery156519.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode);
	                    }
	                }else{
	                    //permission already granted
	                    setWallpaper(selectedPosition);
	                }                                
		            // Consumes the event even while the permission answer is still pending; the
		            // wallpaper is set later in onRequestPermissionsResult.
		            return true;
				}
				// Falls through to return true, so the event is consumed even when wallpaper is
				// disabled.
				break;
			case 2:
				
				break;
			case 3:
				//share
				if(shareEnabled){
					Intent shareIntent = shareEnabled ? getShareIntent(position) : null;

					// A null intent means the photo entry is empty; the event is still consumed
					// below.
					if(shareIntent != null){
						startActivity(shareIntent);
						return true;
					}
				}
				break;
			default:
				// Groups other than 1, 2 and 3 are left to the superclass.
				return super.onContextItemSelected(item);
			}
			
			return true;
		}
		
		return super.onContextItemSelected(item);
	}	
	
	/**
	 * Construct and return an intent to share image at the given position.
	 * @param position Position of the image to be share.
	 * @return Intent to share image. Null when not successful.
	 */
	private Intent getShareIntent(int position){
		if(!shareEnabled){
			return null;
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
    	
    	// A JPEG MIME type is declared for every shared image, whatever its file extension.
    	shareIntent.setType("image/jpeg");
    	
		String photoPath = getPhotoPath(position);
		if(photoPath != ""){
			// The stream URI points at the app's own content provider authority plus the asset
			// path, so the receiving app reads the asset through that provider.
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.seldalio.ikambidonet.provider.FileAssetProvider/" + photoPath));			
							
			return Intent.createChooser(shareIntent, getString(R.string.share_using));				
		}else{
			return null;
		}		    	
	}	
	
	/**
	 * Request setting the image at the given position as wallpaper.
	 * @param position of image to be set as wallpaper.
	 */
	private void setWallpaper(int position){
		if(!wallpaperEnabled){
			return;
		}
		
		// One branch copies the image and opens a "set as" chooser; the else branch writes the
		// asset bytes straight into WallpaperManager.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAsChooser()){
	        if(wallpaperEnabled){
		        //modern wallpaper setting
				String photoPath = getPhotoPath(position);
				if(photoPath != ""){
					// The chooser needs a MediaStore URI, and MediaStore rows refer to real files,
					// so the asset is copied to storage first.
					Uri imageUri = copyAssetToPictures(position, wallpaperEnabled);
					File storedFile = new File(imageUri.getPath());	        		
	        		Uri intentUri = null;	        		
	        		String path = storedFile.getAbsolutePath();
	        		// Looks up an existing MediaStore row by its file path in the DATA column,
	        		// which avoids a duplicate row when the same copy was indexed before.
	        		Cursor cursor = getContentResolver().query(
	        				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	        				new String[] { MediaStore.Images.Media._ID },
	        				MediaStore.Images.Media.DATA + "=? ",
	        				new String[] { path }, 
	        				null);
	        		if (cursor != null && cursor.moveToFirst()) {
	        		    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
	        		    intentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
	        		} else if(storedFile.exists()) {
	        		    ContentValues values = new ContentValues();
	        		    values.put(MediaStore.Images.Media.DATA, path);
	        		    intentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	        		}	
	        		if (cursor != null) {
	        		    cursor.close();
	        		}
					
					if(intentUri != null){
						// ACTION_ATTACH_DATA with an image type is offered to apps that can use
						// the picture, such as wallpaper pickers, and they are granted access to
						// the URI.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(intentUri, "image/*");
						intent.putExtra("mimeType", "image/*");	
			            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);                      
			            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            getActivityTitleForAnalytics();
				          
			            try{	
			            	
			            	startActivity(chooser);	
			            }catch(ActivityNotFoundException e){
			            	// When no app handles the chooser, the helper's fallback is tried
			            	// before falling back to writing the wallpaper directly.
			            	if(WallpaperHelper.hasWallpaperFallback()){
			            		WallpaperHelper.openWallpaperFallback(this);
			            	}else{
			            		try{
				            		if(photoPath != ""){
				            	        try {					        	
							        		// Marked pending before setStream, so the
							        		// wallpaper-changed broadcast that follows produces
							        		// the success toast.
							        		wallpaperPending = true;
							        		InputStream is = getResources().getAssets().open(photoPath);
				        		        	WallpaperManager wPapMgr = WallpaperManager.getInstance(this);
				        		        
				        		        	wPapMgr.setStream(is);
				        		        	is.close();
								        	getActivityTitleForAnalytics();	
				        		    	} catch (IOException e1) {			    	    			        	
				        	    			wallpaperPending = false;
				        		    		Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				        	    		}
				            		}
			            		}catch(NullPointerException npe){
			            			
			            		}
			            	}
			            }

					}
				}
			}
		}else{
	        // The same direct WallpaperManager write as the fallback above, with the asset stream
	        // read from the photo path.
	        if(wallpaperEnabled){
				String photoPath = getPhotoPath(position);
				if(photoPath != ""){
	        	    try {
	                	wallpaperPending = true;
	                	InputStream is = getResources().getAssets().open(photoPath);
	                	WallpaperManager wPapMgr = WallpaperManager.getInstance(this);
	
	                	wPapMgr.setStream(is);
	                	is.close();
	    	        	getActivityTitleForAnalytics();	        	        
	        		} catch (IOException e) {			    
	            			wallpaperPending = false;
	    	    			Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	        		}
				}
	        }
	    }
	}

    private Uri copyAssetToPictures(int position, boolean wallpaper){
    	//copy from asset to public dir
    	String photoPath = getPhotoPath(position);
		if(photoPath != ""){
			Uri src = Uri.parse(photoPath);
			
			if(src == null){
				return null;
			}
			
			String filename = src.getLastPathSegment();		
			// Keeps the extension with its dot, e.g. "sunset.png" gives ".png", and defaults to
			// ".jpg" when the name has no dot.
			String extension =  filename.lastIndexOf(".") != -1 ? filename.substring(filename.lastIndexOf(".")) : ".jpg";
			
			// Wallpaper copies are always named "wallpaper" with the original extension, so
			// repeated saves become wallpaper.png, wallpaper1.png and so on; other copies keep
			// their asset name.
			if(wallpaper){
				if(filename == null || "".equals(filename)){
					filename = "wallpaper";
					extension = ".jpg";
				}else{
					extension = filename.lastIndexOf(".") != -1 ? filename.substring(filename.lastIndexOf(".")) : extension;
					filename = "wallpaper";
				}						
				
			}else{				
				if(filename == null || "".equals(filename)){
					filename = "image";
					extension = ".jpg";
				}							
			}
			
			//save into a folder of the public Pictures directory
			File dir;
			// Saves into a subfolder of the public Pictures directory; older platforms build the
			// same path by hand.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				dir = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES), File.separator + "روائع الحكم");
			} else {
				dir = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "Pictures" + File.separator + "روائع الحكم");       
			}
			
			// The folder is created on first use, including any missing parent folders.
			if(!dir.exists()){
				dir.mkdirs();
			}
			
			String basePath = dir.getAbsolutePath();
			
			if(basePath != null){							
				basePath = uniqueFileUrl(basePath, filename, extension);			
			}			

			Uri destUri = null;
			File destFile = null;
			
			if(basePath != null){
				destUri = Uri.parse(basePath);
				if(destUri != null){
					destFile = new File(destUri.getPath());
				}				
			}
			
			if(destFile != null){				
				try {
					copyStream(getResources().getAssets().openFd(photoPath), 
							destFile);  		
						
					//notify Media Scanner of the new image
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
					return destUri;
				} catch (IOException e) {
					e.printStackTrace();
					destFile.delete();
					return destUri;
				} 	
			}
			
			return destUri;
		}
		
		return null;
    }
    
    /**
     * Generate a unique filename for saving to external storage.
     * @param basePath Base path where the file will be saved. (do not include filename)
     * @param filename File name of the saved file.
     * @param extension Desired extension.
     * @return file URL of a file that does not exist yet.
     */
    private static String uniqueFileUrl(String basePath, String filename, String extension){
		// Tries the bare name first, then adds a growing counter, e.g. wallpaper.jpg,
		// wallpaper1.jpg, wallpaper2.jpg, and returns the first name not yet on disk.
		String filePath = filename + extension;
		int fileCount = 0;
		
		File testFile = new File(basePath, filePath);
		while(testFile.exists()){
			//get a different file name now
			fileCount++;
			filePath = filename + fileCount + extension;
			
			testFile = new File(basePath, filePath);
		}

		return  "file://" + basePath + File.separator + filePath;    	
    }
    
	/** 
	 * Copies an asset into the given file.
	 */  
	private static void copyStream(AssetFileDescriptor src, File dest)
			throws IOException {

		// Copies in 8 KB chunks until read returns -1 at end of stream.
		byte[] b = new byte[8192];
		InputStream in = null;
		OutputStream out = null;

		try {
			in = new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dest));

			int len = 0;
			
			while ((len = in.read(b)) != -1) {
				out.write(b, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown so copyAssetToPictures can delete the partial file.
			throw e;
		} finally {
			// Closing the buffered output stream flushes its last bytes; a failure while closing
			// is also rethrown.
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
	 * Get relative path of photo in asset directory.
	 * @param position of the photo.
	 * @return asset path of the photo, or an empty string.
	 */
	private String getPhotoPath(int position){
		// Full-size images come from the photo_files array, while the adapter's thumbnails come
		// from photo_index_files, so both arrays must list the photos in the same order for
		// positions to match.
		String[] photoFiles = getResources().getStringArray(R.array.Gallery156519_photo_files);
		// An empty entry yields "", which each caller checks before using the path.
		if("".equals(photoFiles[position])){
			return "";
		}
		
		// e.g. an entry "p1.jpg" becomes "Gallery156519/gallery_815129_663833_156519/p1.jpg" under
		// the assets root.
		return "Gallery156519/" + resourceDir + "/" + photoFiles[position];
	}
	
	@Override
	public void onDestroy() {
        super.onDestroy();

        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
	}
		
    @Override
    public void onDelayedAdLoad(){
    	super.onDelayedAdLoad();
    	AdBannerHelper.loadBanner(this, findViewById(R.id.contentAdLayout));    	
    }
    
    private final class WallpaperReceiver extends BroadcastReceiver{
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// The broadcast fires for any wallpaper change, so the pending flag keeps the toast
    		// limited to changes started from this screen.
    		if(wallpaperPending){
    			Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
    			wallpaperPending = false;
    		}
    	}    	
    }

	/**
	 * Open viewer activity
	 */
	@Override
	public void onItemClick(int position) {
	    try {
			// The viewer class is found by name; if it cannot be loaded, the click is silently
			// ignored.
			Class<?> cls = Class.forName("com.seldalio.ikambidonet.Gallery156519_Content");
	        Intent intent = new Intent(this, cls);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
	        // The viewer receives the tapped position under "index_position"; CLEAR_TOP reuses an
	        // existing viewer instance in the task.
	        intent.putExtra("index_position", position);
			IntentLauncher.launch(this, intent);
	    } catch (ClassNotFoundException e) { }
	}
	
	/**
	 * Custom adapter for image thumbnails 
	 * 
	 */
	public static final class PhotoAdapter
	extends RecyclerView.Adapter {
		
		private ImageCache imageLoader = null;	
		private final LayoutInflater inflater;   
	    private ItemClickListener listener;
		/**
		 * Thumbnails are read from the index array, not from the full-size photo_files array used
		 * for sharing and wallpaper.
		 */
		int photoFilesArrayId = R.array.Gallery156519_photo_index_files;
		Resources resources;
		String[] photoFiles;
		private int thumbnailSize;

		public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener listener) {
			super();
			inflater = LayoutInflater.from(context);
			imageLoader = ImageCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesArrayId);		
			
			this.thumbnailSize = thumbnailSize;
			
		    this.listener = listener;
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {				
			PhotoViewHolder h = (PhotoViewHolder) holder;		
			
			if (h == null || h.thumbnail == null){
				return;
			}
			
			// Built with the same prefix as getPhotoPath, so a thumbnail path and its full-size
			// path differ only in the file entry.
			String path = "Gallery156519/" + resourceDir + "/" + photoFiles[position];
			ImageLoadTask imageLoadTask = new ImageLoadTask(h.thumbnail, path);

			// The tag records the expected path; when the cache returns a drawable at once it is
			// shown and the tag cleared, otherwise the view keeps the tag and imageLoadTask is
			// handed to the cache.
			h.thumbnail.setTag(path);
			BitmapDrawable b = imageLoader.loadDrawable(path, imageLoadTask);			
			if (b != null) {
				h.thumbnail.setImageDrawable(b);
				h.thumbnail.setTag(null);
			} 
		}


		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// Inflated against the parent for correct layout params but not attached, as
			// RecyclerView attaches it itself.
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);						
			
			return new PhotoViewHolder(view, thumbnailSize, listener);
		}
		
	    public static final class PhotoViewHolder extends RecyclerView.ViewHolder
	    implements View.OnClickListener, View.OnCreateContextMenuListener {
	        ImageView thumbnail = null;
	        private ItemClickListener listener;
	        
	        public PhotoViewHolder(View itemView, int thumbnailSize, ItemClickListener listener) {
	            super(itemView);	            
	            
	            this.listener = listener;
	            
	            itemView.setOnClickListener(this);
	            
	            // A context menu is only attached when at least one menu action is enabled.
	            if(wallpaperEnabled || shareEnabled){
	            	itemView.setOnCreateContextMenuListener(this);
	            }
	            
	            thumbnail = itemView.findViewById(R.id.thumbnail);	 
	            
	            if(thumbnail != null){
		            // Forces a square thumbnail of the computed size; the params type matches a
		            // LinearLayout parent.
		            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);	            
		            thumbnail.setLayoutParams(params);       
	            }
	        }

	        @Override
	        public void onClick(View v) {
	        	if (listener != null){
	        		// The position is read at click time, so it reflects the holder's current
	        		// adapter position.
	        		int position = getAdapterPosition();
	        		
	        		listener.onItemClick(position);
	        	}
	        }

	        @Override
	        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {   
	        	int position = getAdapterPosition();
	        	
	        	menu.setHeaderTitle(R.string.photo_context_menu_title);
	        	
	        	if(wallpaperEnabled){	        		
	                // Group 1 marks the wallpaper action and the item id carries the position,
	                // both read back in onContextItemSelected.
	                menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
	        	}
	        	
	        	if(shareEnabled){
					// Group 3 marks the share action, again with the position as the item id.
					menu.add(3, position, 0, R.string.photo_context_menu_share);	        		
	        	}
	        }
	    }
	}	

	/**
	 * Both are set in onContextItemSelected before a permission request and read when its result
	 * arrives.
	 */
	int pendingRequestCode;
	private int selectedPosition;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    
	    switch(requestCode){
	    case 2:
	        // An empty results array means the request was interrupted, which is treated like a
	        // denial, so nothing happens.
	        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
	            //permission granted, setting wallpaper
	        	setWallpaper(selectedPosition);
	        }
	        break;
        default:
            // Other request codes go to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);    	        
	    }
	}


}
