/*
 * Exercises the scream game end to end through Robolectric against the test server: picking a
 * star, screaming into a shadowed microphone, the result screen, the star and fan rankings,
 * sharing, and how screens behave when loads fail. A scream is driven by touch events on the
 * microphone button while ShadowMicrophone supplies the amplitude; the launched result intent is
 * then opened and awaited. ShadowMicrophone keeps its state in static fields, so a test that
 * changes it must restore it before later screams. Helpers poll with waitUntil because loads
 * finish asynchronously.
 */
package com.lanravio.scream;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravio.AppTestCase;
import com.lanravio.R;
import com.lanravio.activity.FansGroupProfileActivity;
import com.lanravio.activity.FansRankActivity;
import com.lanravio.activity.GamesActivity;
import com.lanravio.activity.PlayDialogActivity;
import com.lanravio.activity.ScreamActivity;
import com.lanravio.activity.ScreamResultActivity;
import com.lanravio.activity.SelectTargetActivity;
import com.lanravio.activity.StarListActivity;
import com.lanravio.activity.StarsRankActivity;
import com.lanravio.activity.UserProfileActivity;
import com.lanravio.business.ScreamLogic;
import com.lanravio.models.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The scream game: pick a star, scream, see the result and the rankings, share them. Seeded screams:
 * 阿杰 82.5 dB for 苏雨晴 (2), 糖糖 76.3 for 林晓光 (1) and 64.0 for 叶知秋 (5).
 */
@Config(shadows = ScreamTest.ShadowMicrophone.class)
public class ScreamTest extends AppTestCase {

	/**
	 * The microphone: getMaxAmplitude gives the peak since its last call, as the device's does; a
	 * busy one fails to start.
	 */
	@Implements(MediaRecorder.class)
	public static class ShadowMicrophone extends ShadowMediaRecorder {
		/**
		 * Static, so every MediaRecorder instance and every later test sees it; read once and then
		 * cleared by getMaxAmplitude.
		 */
		static int peak;
		/**
		 * Must be set back to false after use, or every later start() in the run throws.
		 */
		static boolean busy;

		@Implementation
		protected void start() {
			// Throwing here stands in for a recorder that cannot start; the screen is expected to
			// report it with a toast and not upload.
			if (busy) {
				throw new IllegalStateException("start failed.");
			}
			super.start();
		}

		@Implementation
		protected int getMaxAmplitude() {
			// Read-and-clear: the first poll after a scream returns the peak and later polls
			// return 0, so the screen has to keep the highest value itself to report the loudest
			// level.
			int p = peak;
			peak = 0;
			return p;
		}
	}

	/**
	 * Builds the intent that the star picker sends: starID, starName and an avatar URL on the test
	 * server built from the ID, e.g. "3" gives pic/star_3.png.
	 */
	private Intent screamIntent(String starID, String starName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreamActivity.class);
		intent.putExtra("starID", starID);
		intent.putExtra("starName", starName);
		intent.putExtra("avatar", server.url() + "pic/star_" + starID + ".png");
		return intent;
	}

	/** Holds the microphone button, screams at the given amplitude, releases; the screen started. */
	private Intent scream(ScreamActivity screen, int amplitude) {
		// Press and release are both sent to the same button, 800 ms apart, at point (10, 10)
		// inside it.
		View mic = screen.findViewById(R.id.microphone_button);
		long t = SystemClock.uptimeMillis();
		mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Set between press and release, so the level is there for the recorder during the hold.
		ShadowMicrophone.peak = amplitude;
		mic.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 10, 10, 0));
		// A one-element array lets the anonymous Callable hand the started intent back out, since
		// it can only capture final locals.
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the screen has started its next activity; that intent is the return
				// value.
				next[0] = nextStarted();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Opens the result screen and waits for both of its loads. */
	private ScreamResultActivity result(Intent intent) {
		final ScreamResultActivity result = open(ScreamResultActivity.class, intent);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The content view becomes visible only after both loads succeed, so this wait
				// also proves that both finished.
				return result.findViewById(R.id.content_view).getVisibility() == View.VISIBLE;
			}
		});
		return result;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits until the list shows its rows; the row views then exist. */
	private void waitForRows(final AbsListView list, final int count) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Both counts are checked because the adapter can hold the data before layout has
				// made the child views, and getChildAt would then return null.
				return list.getAdapter().getCount() == count && list.getChildCount() == count;
			}
		});
	}

	/** The timeboard shows the time now, to the minute. */
	private static void assertTimeboardNow(Activity activity) {
		Calendar now = Calendar.getInstance();
		Calendar shown = Calendar.getInstance();
		// The board shows a two-digit year and a 1-based month, hence 2000 + year and month - 1
		// for Calendar.
		shown.set(2000 + Integer.parseInt(text(activity, R.id.year_text)), Integer.parseInt(text(activity, R.id.month_text)) - 1,
				Integer.parseInt(text(activity, R.id.day_text)), Integer.parseInt(text(activity, R.id.hour_text)),
				Integer.parseInt(text(activity, R.id.minute_text)), Integer.parseInt(text(activity, R.id.second_text)));
		// Milliseconds are not set on shown, so the check allows up to one minute of difference,
		// e.g. a board read at 12:00:59 against a clock at 12:01:30 still passes.
		assertTrue(Math.abs(now.getTimeInMillis() - shown.getTimeInMillis()) < 60000);
	}

	@Test
	public void pickTheStarFromMyStarsOrFromTheSearch() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		GamesActivity games = open(GamesActivity.class);
		click(games, R.id.scream_iv);
		PlayDialogActivity dialog = (PlayDialogActivity) follow();
		// The dialog is opened with the game type value 4 for the scream tile.
		assertEquals(4, dialog.getIntent().getIntExtra("type", 0));
		click(dialog, R.id.start_game_btn);
		Activity select = follow();
		assertEquals("谁是尖叫王", text(select, R.id.top_title));

		// My stars: 林晓光, 苏雨晴, 陈星河.
		AbsListView grid = (AbsListView) select.findViewById(R.id.gridView);
		// Cell 1 of the three is 苏雨晴, whose ID is "2", as the intent extras below confirm.
		waitForRows(grid, 3);
		View cell = grid.getChildAt(1);
		assertEquals("苏雨晴", ((TextView) cell.findViewById(R.id.name_tv)).getText().toString());
		grid.performItemClick(cell, 1, 0);
		Intent picked = nextStarted();
		assertEquals(ScreamActivity.class.getName(), picked.getComponent().getClassName());
		assertEquals("2", picked.getStringExtra("starID"));
		assertEquals("苏雨晴", picked.getStringExtra("starName"));
		assertEquals(server.url() + "pic/star_2.png", picked.getStringExtra("avatar"));

		// The search finds a star I am not a fan of.
		click(select, R.id.search_button);
		StarListActivity search = (StarListActivity) follow();
		// The search screen is opened with source value 119.
		assertEquals(119, search.getIntent().getIntExtra("source", 0));
		final AbsListView list = (AbsListView) search.findViewById(R.id.star_list);
		// Waits for all six stars to load before typing, so the filter runs over the full list
		// rather than an empty one.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 6;
			}
		});
		((EditText) search.findViewById(R.id.star_search_av)).setText("叶知秋");
		waitForRows(list, 1);
		// The click goes to the nickname view inside the row, not to the row itself.
		list.getChildAt(0).findViewById(R.id.star_nickname).performClick();
		picked = nextStarted();
		assertEquals(ScreamActivity.class.getName(), picked.getComponent().getClassName());
		assertEquals("5", picked.getStringExtra("starID"));
		assertEquals("叶知秋", picked.getStringExtra("starName"));
	}

	@Test
	public void screamUploadsTheLoudestLevelInDecibels() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		// As the star search opens it: no avatar, so the screen fetches the star's.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreamActivity.class);
		intent.putExtra("starID", "5");
		intent.putExtra("starName", "叶知秋");
		// The screen is opened without an avatar extra, so the assertion on starAvatar below
		// checks the URL the screen fetched itself.
		final ScreamActivity screen = open(ScreamActivity.class, intent);
		assertEquals("叶知秋", text(screen, R.id.name_text));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The fetched URL is stored as a tag on the avatar view; waiting for it makes sure
				// the scream is sent after the avatar is known.
				return screen.findViewById(R.id.avatar_image).getTag(R.id.tag_url) != null;
			}
		});

		// The expected levels match 20·log10(amplitude): 10000 gives exactly 80.0 dB.
		Intent result = scream(screen, 10000);
		assertEquals(ScreamResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(80.0, result.getDoubleExtra("decibel", 0), 1e-9);
		assertEquals("5", result.getStringExtra("starID"));
		assertEquals(server.url() + "pic/star_5.png", result.getStringExtra("starAvatar"));
		// The server now ranks me by it, between 阿杰 and 糖糖.
		List<User> fans = (List<User>) ScreamLogic.getFansRank().getData();
		// At 80 dB the demo user sits at index 1, behind 阿杰 at 82.5 and ahead of 糖糖 at 76.3.
		assertEquals("小星星", fans.get(1).getNickname());
	}

	@Test
	public void aScreamThatCouldNotRecordIsNotUploaded() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		ScreamActivity screen = open(ScreamActivity.class, screamIntent("3", "陈星河"));
		// Another app holds the microphone.
		ShadowMicrophone.busy = true;
		View mic = screen.findViewById(R.id.microphone_button);
		long t = SystemClock.uptimeMillis();
		mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		mic.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 10, 10, 0));
		// Restored at once so the scream at the end of this test records normally.
		ShadowMicrophone.busy = false;
		// settle lets any pending work finish, so the null from nextStarted means no upload
		// started, not that one has yet to start.
		settle();
		assertEquals(null, nextStarted());
		assertEquals("操作失败，请稍后再试", lastToast());
		// The next scream records again.
		assertEquals(90.0, scream(screen, 31623).getDoubleExtra("decibel", 0), 0.01);
	}

	@Test
	public void resultShowsMyDecibelsTheStarsRankAndTheFansIBeat() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		ScreamActivity screen = open(ScreamActivity.class, screamIntent("3", "陈星河"));
		ScreamResultActivity result = result(scream(screen, 10000));
		// The level is shown with two decimals.
		assertEquals("80.00", text(result, R.id.decibel_value_text));
		assertEquals("陈星河", text(result, R.id.star_name_text));
		assertEquals("小星星", text(result, R.id.my_name_text));
		// 陈星河 scores 80, after 苏雨晴 (82.5): rank 2, five stars.
		assertEquals("2", text(result, R.id.rank_text));
		assertEquals(5, ((LinearLayout) result.findViewById(R.id.stars_container)).getChildCount());
		// 80 beats 糖糖's best (76.3) but not 阿杰's (82.5).
		assertEquals("我参与了粉丝宝\"谁是尖叫王\",打败了全球50%的尖叫选手, 已经成为尖叫达人继续加油哦!",
				text(result, R.id.hint_text));
		assertTimeboardNow(result);
	}

	@Test
	public void starsRankingOpensAStarsFanGroup() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		StarsRankActivity rank = open(StarsRankActivity.class);
		AbsListView grid = (AbsListView) rank.findViewById(R.id.stars_gridview);
		waitForRows(grid, 6);
		// The seeded scores order the first three, 82.5, 76.3 and 64.0; 陈星河 is in fourth place
		// here, and 白若溪 and 王子墨 come after him.
		String[] order = { "苏雨晴", "林晓光", "叶知秋", "陈星河", "白若溪", "王子墨" };
		for (int i = 0; i < order.length; i++) {
			View cell = grid.getChildAt(i);
			assertEquals(String.valueOf(i + 1), ((TextView) cell.findViewById(R.id.rank_text)).getText().toString());
			assertEquals(order[i], ((TextView) cell.findViewById(R.id.name_text)).getText().toString());
		}
		assertTimeboardNow(rank);

		// Position 2 is 叶知秋, ID "5".
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		Intent group = nextStarted();
		assertEquals(FansGroupProfileActivity.class.getName(), group.getComponent().getClassName());
		// Unlike the scream screens' starID, the group screen gets its ID under the key starId,
		// along with source value 102.
		assertEquals(102, group.getIntExtra("source", 0));
		assertEquals("5", group.getStringExtra("starId"));
		assertEquals("叶知秋", group.getStringExtra("nickname"));
	}

	@Test
	public void fansRankingOpensAFansProfile() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		FansRankActivity rank = open(FansRankActivity.class);
		AbsListView list = (AbsListView) rank.findViewById(R.id.fans_listview);
		// Only the two fans with seeded screams are listed, in the order of their best levels.
		waitForRows(list, 2);
		assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.index_text)).getText().toString());
		assertEquals("阿杰", ((TextView) list.getChildAt(0).findViewById(R.id.name_text)).getText().toString());
		assertEquals("糖糖", ((TextView) list.getChildAt(1).findViewById(R.id.name_text)).getText().toString());
		assertTimeboardNow(rank);

		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent profile = nextStarted();
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		// The profile is opened with source value 116 and 糖糖's uid 1003.
		assertEquals(116, profile.getIntExtra("source", 0));
		assertEquals("1003", profile.getStringExtra("uid"));
		assertEquals("糖糖", profile.getStringExtra("nickname"));
	}

	@Test
	public void resultAndRankingsAreSharedWithAScreenshot() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		ScreamActivity screen = open(ScreamActivity.class, screamIntent("2", "苏雨晴"));
		// The result screen comes from a real scream; the two ranking screens are opened directly,
		// and all three share through the same right-hand title button.
		Activity[] shown = { result(scream(screen, 10000)), open(StarsRankActivity.class), open(FansRankActivity.class) };
		for (Activity activity : shown) {
			// Lets each screen's loads finish before sharing, so the screenshot is taken of the
			// loaded content.
			settle();
			// ShareSDK's list holds every share made so far in the test, so the new one is found
			// at index before.
			int before = ShareSDK.getShares().size();
			click(activity, R.id.top_btn_right);
			List<HashMap<String, Object>> shares = ShareSDK.getShares();
			assertEquals(before + 1, shares.size());
			HashMap<String, Object> share = shares.get(before);
			assertTrue(((String) share.get("text")).contains("为偶像无节操无底线滴尖叫吧"));
			String image = (String) share.get("imagePath");
			// The image path must point at an existing PNG with at least one byte.
			assertTrue(image, image.endsWith(".png") && new File(image).length() > 0);
		}
	}

	@Test
	public void resultStaysHiddenWhenALoadFails() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		// A star the server does not know: my standing loads, the star's rank does not.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreamResultActivity.class);
		// ID 99 is not on the server, so only the star-rank load fails.
		intent.putExtra("starID", "99");
		intent.putExtra("decibel", 80.0);
		intent.putExtra("starName", "无名");
		intent.putExtra("starAvatar", server.url() + "pic/star_default.png");
		ShadowToast.reset();
		final ScreamResultActivity unknown = open(ScreamResultActivity.class, intent);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Filled hint text shows that the user's standing loaded; a toast shows that the
				// other load failed. Both are needed before the visibility check means anything.
				return text(unknown, R.id.hint_text).length() > 0 && ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("数据加载失败", lastToast());
		assertTrue(unknown.findViewById(R.id.content_view).getVisibility() != View.VISIBLE);

		// The server can't be reached: both loads fail and the loading dialog closes.
		server.stop();
		ShadowToast.reset();
		// The scream intent is pointed at the result screen with setClass; it carries no decibel
		// extra.
		final ScreamResultActivity offline = open(ScreamResultActivity.class, screamIntent("2", "苏雨晴")
				.setClass(RuntimeEnvironment.getApplication(), ScreamResultActivity.class));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Two toasts, one for each failed load.
				return ShadowToast.shownToastCount() == 2;
			}
		});
		assertEquals("数据加载失败", lastToast());
		assertTrue(offline.findViewById(R.id.content_view).getVisibility() != View.VISIBLE);
		assertEquals(0, ((LinearLayout) offline.findViewById(R.id.stars_container)).getChildCount());
		// The loading dialog must close even though neither load succeeded.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void listsStayEmptyAndUsableWhenTheServerIsDown() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		server.stop();
		Class<?>[] screens = { SelectTargetActivity.class, StarsRankActivity.class, FansRankActivity.class };
		int[] lists = { R.id.gridView, R.id.stars_gridview, R.id.fans_listview };
		for (int i = 0; i < screens.length; i++) {
			// asSubclass turns the Class<?> from the array into a Class of Activity, as open
			// needs.
			Activity screen = open(screens[i].asSubclass(Activity.class));
			// Taken right after open, this is the screen's own loading dialog; its closing marks
			// the end of the failed load.
			final Dialog loading = ShadowDialog.getLatestDialog();
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return !loading.isShowing();
				}
			});
			// A failed load leaves each list with no rows, not a stale or partial one.
			assertEquals(0, ((AbsListView) screen.findViewById(lists[i])).getAdapter().getCount());
		}
	}
}
