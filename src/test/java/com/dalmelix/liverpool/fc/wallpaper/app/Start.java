package com.dalmelix.liverpool.fc.wallpaper.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, kept out of the test run by its name: launches the app's launcher activity under
 * Robolectric as Android's launcher would and prints what the screen then shows.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// This is null when the package has no launcher activity, and the next line then throws.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Passing the intent lets the activity see what the launcher would send.
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		Drawable preview = ((ImageView) activity.findViewById(R.id.ImageView01)).getDrawable();
		System.out.println("Screen of " + launcher.getSimpleName() + ":");
		System.out.println("  gallery: " + (gallery == null ? "none" : gallery.getCount() + " thumbnails"));
		System.out.println("  preview: " + preview.getIntrinsicWidth() + "x" + preview.getIntrinsicHeight());
		// Null when no toast was shown.
		String toast = ShadowToast.getTextOfLatestToast();
		System.out.println("  toast: " + (toast == null ? "none" : toast));
	}
}
