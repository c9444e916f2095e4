/*
 * Robolectric tests that log in, wait for the home tab's list of followed stars, then tap rows,
 * the fan group page and the daily ranking. They compare on-screen text with what FanGroupLogic
 * and LigtenLogic report straight from the server. logIn must run first in every test because it
 * sets the home, ptr and list fields that row, waitRows and serverStar read. Changes made behind
 * the app's back, through direct logic calls, show only after a pull, the refresh button or a join
 * broadcast reloads the list.
 */
package com.lanravio.stars;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravio.AppTestCase;
import com.lanravio.R;
import com.lanravio.activity.FansGroupProfileActivity;
import com.lanravio.activity.MainActivity;
import com.lanravio.activity.MyStarListActivity;
import com.lanravio.activity.SayListActivity;
import com.lanravio.activity.StarListActivity;
import com.lanravio.activity.StarTopActivity;
import com.lanravio.business.FanGroupLogic;
import com.lanravio.business.LigtenLogic;
import com.lanravio.models.Star;
import com.lanravio.models.SuccessAndShare;
import com.lanravio.utils.DateUtils;
import com.lanravio.view.pulltorefresh.PullToRefreshGridView;
import com.lanravio.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: my stars, their glow sticks, their fan groups and the daily ranking. */
public class HomeTabTest extends AppTestCase {

	/**
	 * Set by logIn and shared by every helper, so a test that skips logIn meets null here.
	 */
	private MyStarListActivity home;
	private PullToRefreshListView ptr;
	private ListView list;

	/** Logs in on the login screen and waits for the home tab's three stars. */
	private void logIn() {
		MainActivity main = logInOnScreen();
		// MainActivity hosts its tabs through a LocalActivityManager; right after login the
		// current one is the home tab, and the cast fails if another tab were current.
		home = (MyStarListActivity) main.getLocalActivityManager().getCurrentActivity();
		ptr = (PullToRefreshListView) home.findViewById(R.id.pull_refresh_list);
		// Rows live in the wrapped ListView, not in the pull-to-refresh container that drag
		// touches.
		list = ptr.getRefreshableView();
		waitRows(3);
	}

	private void waitRows(final int stars) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter reports one entry beyond the stars, so three followed stars means a
				// count of four.
				return list.getAdapter().getCount() == stars + 1;
			}
		});
	}

	/** The row as the list shows it; rows scrolled out of sight are bound afresh. */
	private View row(int position) {
		// getChildAt counts only attached children, so the position is shifted by the first
		// visible one: position 3 with position 1 at the top is child 2. Off-screen positions give
		// null.
		View shown = list.getChildAt(position - list.getFirstVisiblePosition());
		// A null convertView makes the adapter bind a new, unattached view, which still carries
		// the row's texts and click listeners.
		return shown != null ? shown : list.getAdapter().getView(position, null, list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private void waitToast() {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
	}

	/** The fan group page opened from the view, once its star is loaded. */
	private FansGroupProfileActivity openGroup(View tap, final String name) {
		tap.performClick();
		final FansGroupProfileActivity group = (FansGroupProfileActivity) follow();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The name alone can match early from the intent's extras. A non-empty fan count
				// shows that the server's answer has been bound.
				return name.equals(text(group, R.id.name_tv)) && !"".equals(text(group, R.id.fans_num_tv));
			}
		});
		return group;
	}

	/** The fan group as the server now holds it for the user. */
	private Star serverStar(String starId) {
		// Bypasses the UI. The empty second argument and the home activity as context are passed
		// as the other server calls here pass them.
		return (Star) FanGroupLogic.getFansGroupProfile(starId, "", home).getData();
	}

	private void drag(View view, float... ys) {
		// Every event gets the same down and event time, so the drag has no duration and only the
		// y positions change.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			// The first y is DOWN, the last UP and the rest MOVE. For 20, 60, 200, 320, 320 that
			// gives DOWN at 20, MOVEs at 60, 200, 320 and UP at 320. A single y would send only
			// DOWN.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// x stays at 100 and the meta state is 0, so only the vertical pull varies.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, ys[i], 0));
		}
	}

	@Test
	public void homeShowsMyStarsAndRefreshesByPullOrButton() {
		// The three stars come from the demo account's server data; 林晓光 is first and has been lit
		// today by no one, so its tip reads the "before_1" string.
		logIn();
		assertEquals("林晓光", text(row(0), R.id.name_tv));
		assertEquals("2", text(row(0), R.id.fans_num_tv));
		assertEquals("3403", text(row(0), R.id.lighten_num_tv));
		assertEquals("1", text(row(0), R.id.lighten_after_tv));
		assertEquals(home.getString(R.string.click_lighten_tips_str_before_1), text(row(0), R.id.lighten_tips_before_tv));
		assertEquals("陈星河", text(row(2), R.id.name_tv));

		// Joined on another device: a pull shows it, and so does the refresh button.
		FanGroupLogic.joinFanGroup("6", "", home);
		// A 300 px downward pull, from 20 to 320, triggers the pull-to-refresh reload; the list
		// then grows from four entries to five.
		drag(ptr, 20, 60, 200, 320, 320);
		waitRows(4);
		assertEquals("王子墨", text(row(3), R.id.name_tv));
		FanGroupLogic.joinFanGroup("5", "", home);
		click(home, R.id.refresh_btn);
		waitRows(5);
		assertEquals("叶知秋", text(row(4), R.id.name_tv));
	}

	@Test
	public void lightTodaysGlowStickFromTheHomeRowOnceADay() {
		logIn();
		// Tapping the glow stick on the attached row sends one lighten request.
		row(0).findViewById(R.id.glow_stick_iv).performClick();
		waitToast();
		assertEquals(home.getString(R.string.ligten_success_tips_str), lastToast());
		// The row updates in place from 3403 to 3404, and its tip switches to the "before_2"
		// string.
		assertEquals("3404", text(row(0), R.id.lighten_num_tv));
		assertEquals(home.getString(R.string.click_lighten_tips_str_before_2), text(row(0), R.id.lighten_tips_before_tv));
		// The server side must agree with the row: one light by this user and the same total.
		assertEquals(1, serverStar("1").getLightMe());
		assertEquals(3404, serverStar("1").getLightTotal());

		// A second tap the same day asks nothing of the server, and the server would refuse it.
		ShadowToast.reset();
		row(0).findViewById(R.id.glow_stick_iv).performClick();
		settle();
		// The refusal text comes from the app itself, since the shown claim is that this tap asks
		// nothing of the server.
		assertEquals("今天已点亮，无法再点亮！明天再来吧！", lastToast());
		// A direct lighten request is refused by the server and leaves the total at 3404.
		assertFalse(((SuccessAndShare) LigtenLogic.lighten("1", "", home).getData()).isSuccess());
		assertEquals(3404, serverStar("1").getLightTotal());
	}

	@Test
	public void lightFromTheFanGroupPageAndTheHomeRowFollows() {
		logIn();
		// Tapping row 1's avatar opens 苏雨晴's group page; openGroup waits until its counts are
		// loaded.
		FansGroupProfileActivity group = openGroup(row(1).findViewById(R.id.avatar_iv), "苏雨晴");
		assertEquals("2803", text(group, R.id.lighten_num_tv));
		// A member sees the leave label on the join/leave button.
		assertEquals(group.getString(R.string.exit_fans_group_str), text(group, R.id.btnExitFansGroup));
		ShadowToast.reset();
		click(group, R.id.glow_stick_iv);
		waitToast();
		assertEquals(group.getString(R.string.ligten_success_tips_str), lastToast());
		assertEquals("2804", text(group, R.id.lighten_num_tv));
		assertEquals(group.getString(R.string.click_lighten_tips_str_before_2), text(group, R.id.lighten_tips_before_tv));
		// Letting pending work run carries the group page's change back to the home row without a
		// pull.
		settle();
		assertEquals("2804", text(row(1), R.id.lighten_num_tv));
		assertEquals(group.getString(R.string.click_lighten_tips_str_before_2), text(row(1), R.id.lighten_tips_before_tv));
		assertEquals(2804, serverStar("2").getLightTotal());
		ShadowToast.reset();
		click(group, R.id.glow_stick_iv);
		settle();
		assertEquals("今天已点亮，无法再点亮！明天再来吧！", lastToast());
	}

	@Test
	public void aFanGroupTheServerDoesNotKnowKeepsItsPageUsable() {
		logIn();
		// Opened as the star list opens a group; the server answers without a star.
		Intent intent = new Intent(home, FansGroupProfileActivity.class);
		intent.putExtra("source", 102);
		intent.putExtra("starId", "99");
		intent.putExtra("nickname", "无名");
		FansGroupProfileActivity group = open(FansGroupProfileActivity.class, intent);
		// The loading dialog is captured right after opening. Its hiding marks the end of the
		// server call that returned no star.
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !loading.isShowing();
			}
		});
		// With no star from the server, the name stays the one passed in the intent.
		assertEquals("无名", text(group, R.id.name_tv));
		click(group, R.id.btnSayBar);
		// The page still routes its buttons, here to SayListActivity.
		assertEquals(SayListActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void joinAFanGroupAsItsFirstFanAndLeaveIt() {
		logIn();
		click(home, R.id.lighten_add_btn);
		final StarListActivity stars = (StarListActivity) follow();
		final ListView starList = (ListView) stars.findViewById(R.id.star_list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The full star list holds six stars, three more than the user follows.
				return starList.getAdapter().getCount() == 6;
			}
		});
		View wang = null;
		// Each position is bound afresh; if no nickname matched, wang stays null and openGroup
		// fails on it.
		for (int i = 0; i < 6; i++) {
			View item = starList.getAdapter().getView(i, null, starList).findViewById(R.id.star_nickname);
			if ("王子墨".equals(((TextView) item).getText().toString())) {
				wang = item;
			}
		}
		FansGroupProfileActivity group = openGroup(wang, "王子墨");
		// A non-member sees the join label, and the creator section is hidden because the group
		// has no members yet.
		assertEquals(group.getString(R.string.join_fans_group_str), text(group, R.id.btnExitFansGroup));
		assertEquals(View.GONE, group.findViewById(R.id.creator_ll).getVisibility());
		click(group, R.id.btnExitFansGroup);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return group.isFinishing();
			}
		});
		// The page finishes with result code 1 after a successful join.
		assertEquals(1, shadowOf(group).getResultCode());
		// The home tab reloads on the join broadcast; the first fan became the creator.
		waitRows(4);
		assertEquals("王子墨", text(row(3), R.id.name_tv));
		assertEquals("1", text(row(3), R.id.fans_num_tv));
		// Asked directly, the server names the joining user as the creator.
		assertEquals("小星星", serverStar("6").getCreaterName());

		FansGroupProfileActivity again = openGroup(row(3).findViewById(R.id.avatar_iv), "王子墨");
		assertEquals("小星星", text(again, R.id.tvCreaterName));
		assertEquals(again.getString(R.string.exit_fans_group_str), text(again, R.id.btnExitFansGroup));
		click(again, R.id.btnExitFansGroup);
		// Leaving takes the list back to three stars. The server then shows no fans and that the
		// user is not a fan.
		waitRows(3);
		assertEquals(0, serverStar("6").getFanNum());
		assertEquals(0, serverStar("6").getIsFans());
	}

	@Test
	public void theDailyRankingAndOneOfTheLastTenDays() {
		logIn();
		// With three stars, position 3 is the extra entry past them; its view carries the ranking
		// button.
		row(3).findViewById(R.id.top_btn).performClick();
		final StarTopActivity top = (StarTopActivity) follow();
		final GridView grid = ((PullToRefreshGridView) top.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 4;
			}
		});
		String[] today = { "林晓光", "苏雨晴", "白若溪", "叶知秋" };
		for (int i = 0; i < today.length; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			// Ranks are shown 1-based, so cell 0 reads "1".
			assertEquals(String.valueOf(i + 1), text(cell, R.id.top_num_tv));
			assertEquals(today[i], text(cell, R.id.name_tv));
		}

		// Yesterday: 林晓光 was lit twice, 苏雨晴 and 白若溪 once.
		click(top, R.id.fans_top_date_tv);
		// The date picker opens as a popup window, reached through the application's shadow
		// because it is not in the activity's layout.
		ListView days = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lvDate);
		assertEquals(10, days.getAdapter().getCount());
		// Entry 0 is today and entry 1 the day before, as the date check below confirms.
		days.performItemClick(days.getAdapter().getView(1, null, days), 1, 0);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Only three stars were lit yesterday, so the grid shrinks from four cells to
				// three.
				return grid.getAdapter().getCount() == 3;
			}
		});
		assertEquals(DateUtils.getNDayBeforeCurrentDate(1), text(top, R.id.fans_top_date_tv));
		assertEquals("林晓光", text(grid.getAdapter().getView(0, null, grid), R.id.name_tv));
		assertEquals("白若溪", text(grid.getAdapter().getView(2, null, grid), R.id.name_tv));
	}
}
