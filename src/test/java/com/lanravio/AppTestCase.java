/*
 * Sets up every Robolectric test of the app. Before each test a stub server starts and the static
 * Configuration instance is cleared. After each test, every activity opened through open is
 * paused, stopped and destroyed, and the server stops. Tests drive screens with open, click and
 * follow, then wait with waitUntil or settle, which alternate main-looper runs with short sleeps
 * so replies from background threads get delivered. logIn calls the login logic directly and
 * stores the account, while logInOnScreen uses the real screen. The config installs
 * ShadowLocalActivityManager so that the tabs embedded in MainActivity can start.
 */
package com.lanravio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lanravio.activity.LoginActivity;
import com.lanravio.activity.MainActivity;
import com.lanravio.business.LoginLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.LoginResponseData;
import com.lanravio.models.User;
import com.lanravio.utils.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh stand-in server and a fresh process state for each test, and
 * helpers that play the device (open screens, follow the screens they start, wait for replies).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public abstract class AppTestCase {
	/** The seeded e-mail account of the stand-in server. */
	public static final String DEMO_EMAIL = "demo@example.com";
	public static final String DEMO_PASSWORD = "demo123";

	protected StubServer server;
	/**
	 * Every controller that open created, so stopServer can tear down each screen even when the
	 * test failed.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		// The process-wide configuration outlives Robolectric's application; a new process has none.
		Field field = Configuration.class.getDeclaredField("mConfiguration");
		// The field is private and static, so reflection with a null target is needed to clear it.
		field.setAccessible(true);
		field.set(null, null);
	}

	@After
	public void stopServer() {
		for (ActivityController<?> controller : controllers) {
			try {
				// The calls follow the real lifecycle order. A screen the app already finished may
				// throw, and ignoring that lets the remaining screens and the server still shut
				// down.
				controller.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished or destroyed by the app itself
			}
		}
		server.stop();
	}

	/**
	 * Logs in and keeps the account as the login screen does: an e-mail account with its password,
	 * or, with a null password, the Sina account of that weibo uid.
	 */
	protected User logIn(String username, String password) {
		// A null password takes the autoLogin path, which needs no password; otherwise the MD5
		// hash of the password is sent.
		LoginResponseData data = (LoginResponseData) (password != null
				? LoginLogic.login(username, MD5.md5(password), "LoginActivity", RuntimeEnvironment.getApplication())
				: LoginLogic.autoLogin(username, "sina", "LoginActivity", RuntimeEnvironment.getApplication())).getData();
		User user = new User();
		user.setCu(data.getCu());
		user.setCs(data.getCs());
		user.setUid(data.getUid());
		user.setUsertype(data.getUsertype());
		user.setNickname(data.getNickname());
		user.setGender(data.getGender());
		user.setAvatar(data.getAvatar());
		user.setUsername(username);
		// Stores the same hash that was sent, or an empty password for an autoLogin account.
		user.setPassword(password == null ? "" : MD5.md5(password));
		// Sets both the in-memory user and the stored account, so screens that read either one
		// find the login.
		Configuration.getConfiguration().setUser(user);
		Configuration.getConfiguration().storeAccountDB(user, RuntimeEnvironment.getApplication());
		return user;
	}

	/** Logs the demo account in on the login screen and opens the main screen it starts. */
	protected MainActivity logInOnScreen() {
		final LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.etUsername)).setText(DEMO_EMAIL);
		((EditText) login.findViewById(R.id.etPassword)).setText(DEMO_PASSWORD);
		click(login, R.id.btnLogin);
		// Waits for the login screen to finish after the reply, so that follow finds the intent
		// the screen started.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		return (MainActivity) follow();
	}

	/** Creates, starts and resumes a screen as the system does for the given intent. */
	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs create, start, postCreate, resume and visible in turn, as a launch would.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	protected <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Opens the screen that the app asked to start last, with the intent it sent. */
	protected Activity follow() {
		// getNextStartedActivity removes the intent from the queue, so each started screen is
		// followed once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			fail("no screen was started");
		}
		try {
			// The class is looked up from the component name the app put in the intent.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return open(type, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The intent of the next screen the app started, or null. */
	protected Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper and lets background work go on until the condition holds (10 s at most). */
	protected void waitUntil(Callable<Boolean> condition) {
		// Polls every 20 ms and checks the condition after each looper run. fail throws an
		// AssertionError, an Error that passes through the catch unchanged; only exceptions from
		// the condition or the sleep get wrapped.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Lets queued background replies arrive and the main looper handle them. */
	protected void settle() {
		// About half a second in all: 25 rounds of a looper run plus a 20 ms sleep, then one last
		// run for anything posted during the final sleep.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view == null) {
			// Fails with the resource name instead of a NullPointerException when the screen lacks
			// the view.
			fail("no view " + activity.getResources().getResourceEntryName(id));
		}
		view.performClick();
	}
}
