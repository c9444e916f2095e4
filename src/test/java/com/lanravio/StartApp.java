/*
 * Runs the whole start-up path as one test and records each screen. It opens the launcher activity
 * named by the package manager and advances the main looper's clock past the splash's delayed
 * work. It then follows to the login screen, logs in, follows to the main screen and clicks each
 * tab. show prints each screen's class and draws its decor view into a numbered PNG; native
 * graphics mode gives the picture real pixels.
 */
package com.lanravio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lanravio.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as a device would, against the stand-in server. It launches the
 * manifest's launcher activity, waits out the splash, logs in with the seeded account, opens each
 * tab, prints the name of each screen shown and saves a picture of it into target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {
	/**
	 * Numbers the pictures so the files sort in the order they were taken.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		show(splash);
		// Moves the looper clock three seconds, so messages the splash posted with a delay run
		// without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		Activity login = follow();
		show(login);
		((EditText) login.findViewById(R.id.etUsername)).setText(DEMO_EMAIL);
		((EditText) login.findViewById(R.id.etPassword)).setText(DEMO_PASSWORD);
		click(login, R.id.btnLogin);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so follow below can still take it.
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});

		final Activity main = follow();
		assertEquals(MainActivity.class, main.getClass());
		int[] tabs = { R.id.rb_home, R.id.rb_game, R.id.rb_talk, R.id.rb_msg, R.id.rb_more };
		for (int tab : tabs) {
			click(main, tab);
			settle();
			show(main);
		}
	}

	/** Prints the screen's name and saves a picture of its window. */
	private void show(Activity activity) throws Exception {
		settle();
		Activity shown = activity;
		if (activity instanceof MainActivity) {
			// For the tab host, the printed name is the embedded tab screen, but the picture is of
			// the host window, tab bar included.
			shown = ((MainActivity) activity).getLocalActivityManager().getCurrentActivity();
		}
		System.out.println("screen: " + shown.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		// A window that was not laid out has size 0, and createBitmap rejects zero sizes, so at
		// least 1 by 1 is used.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Example: shot 3, taken after the home tab shows MyStarListActivity, is saved as
		// 03-MyStarListActivity.png.
		FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shot, shown.getClass().getSimpleName())));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
