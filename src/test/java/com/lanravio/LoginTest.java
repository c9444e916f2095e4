/*
 * Checks the login screen end to end against the stub server. The right password finishes the
 * screen, starts the main screen and stores the account. A wrong one leaves the screen open with a
 * toast and no session. A stored session lets a later login screen skip ahead, and the login
 * screen's picture download changes what the splash shows. submit fills in the fields, clears
 * earlier toasts and waits until the screen finishes or a toast appears.
 */
package com.lanravio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanravio.activity.LoginActivity;
import com.lanravio.activity.MainActivity;
import com.lanravio.activity.Splash;
import com.lanravio.config.Configuration;
import com.lanravio.models.Globle;
import com.lanravio.models.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in on the login screen against the stand-in server. */
public class LoginTest extends AppTestCase {

	private LoginActivity submit(String email, String password) {
		final LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.etUsername)).setText(email);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		// Cleared so that the wait below and lastToast see only the toast from this submission.
		ShadowToast.reset();
		click(login, R.id.btnLogin);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing() || ShadowToast.getLatestToast() != null;
			}
		});
		return login;
	}

	@Test
	public void loginReachesTheTabsAndStoresTheAccount() {
		LoginActivity login = submit(DEMO_EMAIL, DEMO_PASSWORD);
		assertTrue(login.isFinishing());
		// nextStarted also takes the intent off the queue, which the later tests rely on.
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		User stored = Configuration.getConfiguration().getAccountDB(login);
		assertEquals(DEMO_EMAIL, stored.getUsername());
		assertEquals("reg", stored.getUsertype());
		// A filled-in cu shows that the session was stored with the account.
		assertFalse("".equals(stored.getCu()));
		assertEquals(stored.getUid(), Configuration.getConfiguration().getUser().getUid());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() {
		LoginActivity login = submit(DEMO_EMAIL, "wrong-password");
		assertFalse(login.isFinishing());
		assertNull(nextStarted());
		assertFalse(lastToast().isEmpty());
		// With no successful login, the account read back has no cu.
		assertEquals("", Configuration.getConfiguration().getAccountDB(login).getCu());
	}

	@Test
	public void storedAccountWithItsSessionGoesStraightOn() {
		submit(DEMO_EMAIL, DEMO_PASSWORD);
		// Removes the main-screen intent from the first login, so the check below sees the one
		// from the new start.
		nextStarted();
		// A new start of the app: the login screen finds the stored session.
		Activity again = open(LoginActivity.class);
		assertTrue(again.isFinishing());
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(DEMO_EMAIL, Configuration.getConfiguration().getUser().getUsername());
	}

	@Test
	public void splashShowsThePictureTheLoginScreenFetched() {
		// Deleting the cached file makes the test begin with no downloaded picture.
		new File(Globle.IMAGE_CACHE_DIR + "loading.jpg").delete();
		open(Splash.class);
		open(LoginActivity.class);
		// The test takes this preference value as the sign that the login screen's download
		// finished.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
						.getString("loading_image_version", ""));
			}
		});
		// A later start shows the fetched picture instead of the bundled one.
		Splash splash = open(Splash.class);
		// The picture is the first child of the splash layout's root inside the content frame.
		ImageView picture = (ImageView) ((ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(480, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());
	}
}
