/*
 * Parameterized Robolectric suite that runs every test once per gallery, each row giving the
 * gallery screen, its viewer, its title and the expected centre colours of photo1 to photo3. Image
 * loads are captured in a list instead of running, so each test decides when decoding happens and
 * in what order, and loadImages then drains the list and the main looper. Helpers drive the grid
 * through real view holders and check the started intents, copied files and decoded pixels.
 */
package com.seldalio.ikambidonet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The jobs of both galleries, each run through the gallery's own code. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	@Parameters(name = "{0}")
	public static List<Object[]> galleries() {
		// The colours are the expected centre pixels of photo1, photo2 and photo3 of each gallery,
		// compared with a small tolerance by assertColour.
		return Arrays.asList(new Object[][] {
				{ "Gallery156519", Gallery156519.class, Gallery156519_Content.class,
						R.string.Gallery156519_activity_title, new int[] { 0xcc2222, 0x22aa22, 0x2244cc } },
				{ "Gallery156799", Gallery156799.class, Gallery156799_Content.class,
						R.string.Gallery156799_activity_title, new int[] { 0xdddd22, 0xcc22cc, 0x22cccc } } });
	}

	private final Class<? extends AppCompatActivity> gallery;
	private final Class<?> viewer;
	private final int titleId;
	private final int[] colours;
	private final String folder;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the executor installed in setUp; each entry is one pending ImageLoadTask run.
	 */
	private final List<Runnable> imageTasks = new ArrayList<>();

	public GalleryTest(String name, Class<? extends AppCompatActivity> gallery, Class<?> viewer, int titleId, int[] colours) {
		this.gallery = gallery;
		this.viewer = viewer;
		this.titleId = titleId;
		this.colours = colours;
		// substring(7) drops the seven letters of Gallery, so Gallery156519 gives
		// Gallery156519/gallery_815129_663833_156519/, the same folder that the viewer's
		// getPhotoFolder returns.
		this.folder = name + "/gallery_815129_663833_" + name.substring(7) + "/";
	}

	@Before
	public void setUp() throws Exception {
		// Image tasks wait here until a test runs them, and each test starts with an empty cache.
		ShadowPausedAsyncTask.overrideExecutor(imageTasks::add);
		// The reflection depends on ImageCache keeping a static field named instance; renaming it
		// breaks every test here.
		Field instance = ImageCache.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	// --- start, grid, photo menu

	@Test
	public void startShowsTitleAndThumbnailsThroughTheCache() {
		AppCompatActivity activity = start();
		assertEquals(app.getString(titleId), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		RecyclerView recycler = activity.findViewById(R.id.recycler);
		assertEquals(3, recycler.getAdapter().getItemCount());
		for (int i = 0; i < 3; i++) {
			// Before loadImages nothing is decoded, yet each view already carries the path that
			// its task will check.
			assertNull(thumbnail(recycler, i).getDrawable());
			assertEquals(folder + "photo" + (i + 1) + ".jpg", thumbnail(recycler, i).getTag());
		}
		loadImages();
		for (int i = 0; i < 3; i++) {
			assertColour(colours[i], thumbnail(recycler, i).getDrawable());
		}

		// A freshly created holder bound to position 1 must be served from the cache: the very
		// same drawable object, no tag set and no task queued.
		RecyclerView.ViewHolder again = recycler.getAdapter().onCreateViewHolder(recycler, 0);
		recycler.getAdapter().onBindViewHolder(again, 1);
		ImageView view = again.itemView.findViewById(R.id.thumbnail);
		assertSame(thumbnail(recycler, 1).getDrawable(), view.getDrawable());
		assertNull(view.getTag());
		assertTrue(imageTasks.isEmpty());
	}

	@Test
	public void recycledThumbnailShowsOnlyItsNewPhoto() {
		RecyclerView recycler = start().findViewById(R.id.recycler);
		RecyclerView.ViewHolder holder = recycler.getAdapter().onCreateViewHolder(recycler, 0);
		recycler.getAdapter().onBindViewHolder(holder, 0);
		// Rebinding the same holder queues a second task, and the view's tag now names photo3.
		recycler.getAdapter().onBindViewHolder(holder, 2);
		// The stale load of photo 1 finishes last.
		Collections.reverse(imageTasks);
		loadImages();
		// This would show colours[0] if ImageLoadTask set the drawable without comparing the tag.
		assertColour(colours[2], ((ImageView) holder.itemView.findViewById(R.id.thumbnail)).getDrawable());
	}

	@Test
	public void gridFollowsTheScreen() {
		// Qualifiers are set before assertGrid starts a new activity under them. xxhdpi has
		// density 3, so these screens are 1080 px and 1920 px wide, and the expected tile sizes
		// are those widths split evenly over 3 and 6 columns.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
		assertGrid(3, 360);
		RuntimeEnvironment.setQualifiers("w640dp-h360dp-xxhdpi");
		assertGrid(6, 320);
	}

	@Test
	public void longPressOpensThePhotoMenu() {
		// Position 2 opens the menu of photo3; it is the platform AlertDialog, unlike the
		// support-library one used for the rationale.
		AlertDialog menu = longPress(start(), 2);
		assertEquals(app.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
		assertEquals(2, shadowOf(menu).getAdapter().getCount());
		// Both items carry item id 2 and are told apart by group: 1 for wallpaper, 3 for share.
		assertMenuItem(menu, 0, 1, R.string.photo_context_menu_wallpaper);
		assertMenuItem(menu, 1, 3, R.string.photo_context_menu_share);
	}

	// --- the photo viewer

	@Test
	public void tapOpensTheViewerOnThatPhoto() {
		AppCompatActivity activity = start();
		// Loading the thumbnails first puts photo2 into the cache, so the viewer below gets a hit
		// under the same path key.
		loadImages();
		holder(activity.findViewById(R.id.recycler), 1).itemView.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(viewer.getName(), opened.getComponent().getClassName());
		// -1 as the default makes a missing extra fail here, since the viewer itself would fall
		// back to 0.
		assertEquals(1, opened.getIntExtra("index_position", -1));

		AppCompatActivity shown = (AppCompatActivity) Robolectric.buildActivity(viewer.asSubclass(AppCompatActivity.class), opened).setup().get();
		loadImages();
		// The viewer's content is a single ImageView, so it is the first child of
		// android.R.id.content.
		ImageView photo = (ImageView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertColour(colours[1], photo.getDrawable());
	}

	// --- share

	@Test
	public void shareServesThePhotoThroughTheProvider() throws IOException {
		AppCompatActivity activity = start();
		shadowOf(longPress(activity, 1)).clickOnItem(1);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(app.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream URI is the provider's authority followed by the asset path, which
		// FileAssetProvider turns back into an asset name.
		assertEquals("content://com.seldalio.ikambidonet.provider.FileAssetProvider/" + folder + "photo2.jpg", stream.toString());
		// Reading through the content resolver goes through FileAssetProvider.openAssetFile, and
		// the bytes must equal the asset's own.
		assertArrayEquals(read(app.getAssets().open(folder + "photo2.jpg")), read(app.getContentResolver().openInputStream(stream)));
	}

	@Test
	public void shareOffersNothingForAnEmptyPhotoEntry() throws Exception {
		AppCompatActivity activity = start();
		Resources real = activity.getResources();
		// Looks the array up by name, for example Gallery156519_photo_files, because the two
		// galleries use different R ids.
		int photoFiles = real.getIdentifier(gallery.getSimpleName() + "_photo_files", "array", app.getPackageName());
		Resources withEmptyEntry = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override
			public String[] getStringArray(int id) {
				String[] entries = super.getStringArray(id);
				if (id == photoFiles) {
					// A resource array hands over its own string objects, not the "" literal.
					entries[1] = new String("");
				}
				return entries;
			}
		};
		// Relies on the support library's AppCompatActivity keeping its Resources in a field named
		// mResources, which getResources returns once set.
		Field resources = AppCompatActivity.class.getDeclaredField("mResources");
		resources.setAccessible(true);
		resources.set(activity, withEmptyEntry);
		shadowOf(longPress(activity, 1)).clickOnItem(1);
		// No chooser or other activity may start for a photo whose file name is empty.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	// --- set as wallpaper

	@Test
	public void wallpaperCopiesThePhotoAndOffersSetAs() throws IOException {
		// Granting before start lets the wallpaper action go straight to the chooser with no
		// permission request.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppCompatActivity activity = start();
		shadowOf(longPress(activity, 1)).clickOnItem(0);
		assertSetAsChooser(activity, "wallpaper.jpg");

		// A second copy gets a new name; a MediaStore row that already names it is reused.
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Arrays.asList(MediaStore.Images.Media._ID));
		row.setResults(new Object[][] { { 42 } });
		// Installed only after the first copy, so only the second copy sees a row with _ID 42.
		shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		shadowOf(longPress(activity, 1)).clickOnItem(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/42", assertSetAsChooser(activity, "wallpaper1.jpg").getData().toString());
	}

	@Test
	public void wallpaperAsksForStorageAndGoesOnOnlyWhenGranted() throws IOException {
		AppCompatActivity activity = start();
		shadowOf(longPress(activity, 1)).clickOnItem(0);
		// The same code 2 is fed back through onRequestPermissionsResult below.
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		// Robolectric records a permission request as a started ACTION_REQUEST_PERMISSIONS
		// activity; the null after it shows that no chooser has started yet.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
		assertNull(shadowOf(activity).getNextStartedActivity());

		String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		activity.onRequestPermissionsResult(2, permissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Without this grant the shadow's permission check would still report denied, even though
		// the result below says granted.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.onRequestPermissionsResult(2, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
		assertSetAsChooser(activity, "wallpaper.jpg");
	}

	@Test
	public void wallpaperRationaleComesBeforeTheRequest() {
		// Makes shouldShowRequestPermissionRationale true, so the click shows the rationale dialog
		// instead of requesting.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		AppCompatActivity activity = start();

		shadowOf(longPress(activity, 1)).clickOnItem(0);
		android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.file_save_permission_request),
				((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
		assertNull(shadowOf(activity).getLastRequestedPermission());
		rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog's button listener runs from a message posted to the main looper, so the
		// looper must be idled before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getLastRequestedPermission());

		// The rationale comes back on the next attempt because the flag stays true; only the
		// positive button leads to request code 2.
		shadowOf(longPress(activity, 1)).clickOnItem(0);
		rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
	}

	@Test
	public void wallpaperWithoutSetAsAppIsSetFromTheAssetWithOneToast() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppCompatActivity activity = start();
		// With activity checks on, starting an intent that nothing resolves throws, which makes
		// the gallery set the wallpaper from the asset itself.
		shadowOf(app).checkActivities(true);
		shadowOf(longPress(activity, 2)).clickOnItem(0);
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// The wallpaper must be decoded from photo3, the photo long-pressed at position 2.
		assertColour(colours[2], new BitmapDrawable(app.getResources(), wallpaper));

		// The system announces each change; only the one this screen made is reported.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
	}

	// --- helpers

	private AppCompatActivity start() {
		// setup() takes the activity through create, start, post-create, resume and becoming
		// visible, so the grid is laid out and its holders exist.
		return Robolectric.buildActivity(gallery).setup().get();
	}

	private void loadImages() {
		// A while loop rather than an iterator, so tasks queued while others run are drained too,
		// in the order they were queued.
		while (!imageTasks.isEmpty()) {
			imageTasks.remove(0).run();
		}
		// onPostExecute is posted to the main looper, so results reach the views only after this
		// idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static RecyclerView.ViewHolder holder(RecyclerView recycler, int position) {
		// Gives null for positions not laid out; the tests use only 0 to 2.
		return recycler.findViewHolderForAdapterPosition(position);
	}

	private static ImageView thumbnail(RecyclerView recycler, int position) {
		return holder(recycler, position).itemView.findViewById(R.id.thumbnail);
	}

	private static AlertDialog longPress(AppCompatActivity activity, int position) {
		holder(activity.findViewById(R.id.recycler), position).itemView.performLongClick();
		// Idles so that work posted by the long click finishes before the newest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void assertGrid(int columns, int tileSize) {
		RecyclerView recycler = start().findViewById(R.id.recycler);
		assertEquals(columns, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
		assertEquals(tileSize, thumbnail(recycler, 0).getLayoutParams().width);
		assertEquals(tileSize, thumbnail(recycler, 0).getLayoutParams().height);
	}

	private void assertMenuItem(AlertDialog menu, int index, int group, int titleId) {
		MenuItem item = (MenuItem) shadowOf(menu).getAdapter().getItem(index);
		assertEquals(group, item.getGroupId());
		assertEquals(2, item.getItemId());
		assertEquals(app.getString(titleId), item.getTitle().toString());
	}

	private Intent assertSetAsChooser(AppCompatActivity activity, String copyName) throws IOException {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(app.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
		// Only the prefix is checked, since the row id differs between a newly inserted row and a
		// reused one.
		assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
		int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
		// Masked so other flags may also be set, but both grants must be.
		assertEquals(grants, setAs.getFlags() & grants);

		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "روائع الحكم/" + copyName);
		// Always compares with photo2, so callers must long-press position 1; copyName is the file
		// expected in that Pictures subfolder.
		assertArrayEquals(read(app.getAssets().open(folder + "photo2.jpg")), read(new FileInputStream(copy)));
		return setAs;
	}

	private static void assertColour(int expected, Drawable drawable) {
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// Only the centre pixel is sampled.
		int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// Shifts 0, 8 and 16 pick blue, green and red; alpha is never compared. Each channel may
		// differ by up to 11: expected 0xcc2222 against actual 0xc92520 gives differences of 3, 3
		// and 2, and passes.
		for (int shift = 0; shift <= 16; shift += 8) {
			int difference = ((expected >> shift) & 0xff) - ((actual >> shift) & 0xff);
			assertTrue(String.format("expected #%06x, was #%06x", expected, actual & 0xffffff), Math.abs(difference) < 12);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies in 8 KiB chunks until read returns -1; try-with-resources closes the stream
			// even when reading throws.
			for (int n; (n = stream.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}
}
