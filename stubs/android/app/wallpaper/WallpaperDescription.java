// Stand-in: an empty copy of the host class that Robolectric 4.18.1's wallpaper shadow names;
// android-all 35 lacks it, and without it WallpaperManager fails to load under the tests.
package android.app.wallpaper;

public final class WallpaperDescription {
}
