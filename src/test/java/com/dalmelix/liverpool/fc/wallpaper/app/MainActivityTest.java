/*
 * Robolectric tests that drive MainActivity through its gallery, its options menu and, in
 * landscape, swipes on the preview, then check the preview bitmap, the saved file, the wallpaper
 * and the latest toast. The helpers send touches: tap aims at a gallery child's centre and idles
 * the main looper, and fling sends a down, move and up on the preview. assertShowsAtHalfSize is
 * the common check that the preview holds a chosen resource scaled to half. Before each test,
 * clearChosenImage resets two static fields so every test starts from the first image.
 */
package com.dalmelix.liverpool.fc.wallpaper.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void clearChosenImage() throws Exception {
		// res_id and posi are static and would carry over from the previous test.
		for (String name : new String[] {"res_id", "posi"}) {
			Field field = MainActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			// The null receiver works only because both fields are static, and setInt needs them
			// to be int fields or it throws.
			field.setInt(null, 0);
		}
	}

	@Test
	public void launchShowsGalleryFirstImageAndMenu() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The gallery holds 45 thumbnails, and at launch the preview shows fliv_1.
		assertEquals(45, ((Gallery) activity.findViewById(R.id.gallery)).getCount());
		assertShowsAtHalfSize(activity, R.drawable.fliv_1);
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Save", menu.findItem(R.id.menu_save).getTitle());
		assertEquals("Set Wallpaper", menu.findItem(R.id.menu_set_wallpapaer).getTitle());
	}

	@Test
	public void pickingThumbnailShowsItsFullImage() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		// Gallery order does not follow the drawable numbering: position 4 shows fliv_2 here, and
		// position 1 shows fliv_5 in the tests below.
		gallery.performItemClick(null, 4, gallery.getItemIdAtPosition(4));
		assertShowsAtHalfSize(activity, R.drawable.fliv_2);
	}

	@Test
	public void recreationRestoresChosenImage() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		tap((Gallery) controller.get().findViewById(R.id.gallery), 1);
		// recreate destroys the activity and builds a new one, so both the preview and the gallery
		// selection must come back from the saved choice.
		MainActivity activity = controller.recreate().get();
		assertShowsAtHalfSize(activity, R.drawable.fliv_5);
		assertEquals(1, ((Gallery) activity.findViewById(R.id.gallery)).getSelectedItemPosition());
	}

	@Test
	public void saveWritesFullImageNamedByItsResource() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(activity).clickMenuItem(R.id.menu_save);
		File folder = new File(Environment.getExternalStorageDirectory(), "LiverpoolWallpapers");
		// The file name joins the resource id of the chosen image, and the decoded size is checked
		// against 64 by 96.
		Bitmap saved = BitmapFactory.decodeFile(new File(folder, "liverpool_" + R.drawable.fliv_1 + ".jpg").getPath());
		assertEquals(64, saved.getWidth());
		assertEquals(96, saved.getHeight());
		assertEquals("Saved in Folder " + folder.getAbsolutePath() + "/", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveIntoUnwritableFolderToastsError() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "LiverpoolWallpapers");
		// A plain file placed where the folder belongs means the folder cannot be made, so saving
		// must fail; assertTrue fails the test early if that path already exists.
		assertTrue(folder.createNewFile());
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(activity).clickMenuItem(R.id.menu_save);
		assertFalse(folder.isDirectory());
		assertEquals("error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setWallpaperUsesChosenImage() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		tap((Gallery) activity.findViewById(R.id.gallery), 1);
		shadowOf(activity).clickMenuItem(R.id.menu_set_wallpapaer);
		assertTrue(WallpaperManager.getInstance(activity).hasResourceWallpaper(R.drawable.fliv_5));
		assertEquals("Wallpaper Set", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeSwipesThroughImagesWrappingAtBothEnds() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Swipe Right/Left", ShadowToast.getTextOfLatestToast());
		View preview = activity.findViewById(R.id.ImageView01);
		fling(preview, 100, 300);
		assertShowsAtHalfSize(activity, R.drawable.fliv_45);
		fling(preview, 300, 100);
		assertShowsAtHalfSize(activity, R.drawable.fliv_1);
		fling(preview, 300, 100);
		assertShowsAtHalfSize(activity, R.drawable.fliv_5);
		fling(preview, 300, 250);
		assertShowsAtHalfSize(activity, R.drawable.fliv_5);
		shadowOf(activity).clickMenuItem(R.id.menu_set_wallpapaer);
		assertTrue(WallpaperManager.getInstance(activity).hasResourceWallpaper(R.drawable.fliv_5));
	}

	/**
	 * Takes the first pixel and integer-halved size as proof of the scaled image, so a 64 by 96
	 * resource must appear as 32 by 48, and an odd width of 65 as 32.
	 */
	private static void assertShowsAtHalfSize(MainActivity activity, int fullImage) {
		Bitmap full = BitmapFactory.decodeResource(activity.getResources(), fullImage);
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ImageView01)).getDrawable()).getBitmap();
		assertEquals(full.getPixel(0, 0), shown.getPixel(0, 0));
		assertEquals(full.getWidth() / 2, shown.getWidth());
		assertEquals(full.getHeight() / 2, shown.getHeight());
	}

	private static void tap(Gallery gallery, int position) {
		// getChildAt counts only the attached children, so the adapter position is shifted by the
		// first visible one.
		View item = gallery.getChildAt(position - gallery.getFirstVisiblePosition());
		float x = (item.getLeft() + item.getRight()) / 2f;
		float y = (item.getTop() + item.getBottom()) / 2f;
		// The clock stands still while the looper idles, so the scroll to the item must end at once.
		gallery.setAnimationDuration(0);
		long now = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the work the touch posted to the main looper, so the click has taken effect before
		// tap returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends down, move and up 20 ms apart at a fixed y of 100, with the move at the midpoint, so a
	 * swipe from 100 to 300 passes through 200.
	 */
	private static void fling(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}
}
