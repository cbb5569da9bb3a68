/*
 * Stand-in for the host: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class,
 * which the sdk 35 runtime lacks. An empty class lets WallpaperManager run under the tests.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
