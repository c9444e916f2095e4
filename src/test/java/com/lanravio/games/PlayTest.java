/*
 * Exercises the game tab and its games: the credit popup and rules screen, each game's intro
 * dialog with its don't-remind choice, the thief item from buying through star search, steal and
 * star selection, and the shield from buying to blocking a steal. gameTab logs in, switches
 * MainActivity to the game tab and takes the embedded GamesActivity from its LocalActivityManager.
 * Many steps poll with waitUntil or waitText because the screens fill from later replies. The
 * thief screen stays open while later screens run, so its item count can be checked after each
 * steal.
 */
package com.lanravio.games;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanravio.R;
import com.lanravio.activity.FansGroupProfileActivity;
import com.lanravio.activity.GamesActivity;
import com.lanravio.activity.InZeroPlayActivity;
import com.lanravio.activity.IntegralRulesActivity;
import com.lanravio.activity.InvincibleThiefPlayActivity;
import com.lanravio.activity.MainActivity;
import com.lanravio.activity.PlayDialogActivity;
import com.lanravio.activity.RobPlayActivity;
import com.lanravio.activity.SelectTargetActivity;
import com.lanravio.activity.StarListActivity;
import com.lanravio.activity.StealActivity;
import com.lanravio.view.HorizontalListView;
import com.lanravio.view.pulltorefresh.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game tab: my credits, the credit rules and the games' intro dialogs. */
public class PlayTest extends GamesCase {

	private GamesActivity gameTab() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		MainActivity main = open(MainActivity.class);
		// The tab click starts the tab's own activity. settle lets it run, and nextStarted is
		// called so that this start is not the one a later check reads.
		click(main, R.id.rb_game);
		settle();
		nextStarted();
		// The game screen lives inside MainActivity's local activity manager, not as a separately
		// started activity.
		return (GamesActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void creditPopupShowsMyCreditsAndTheRulesOpen() {
		GamesActivity games = gameTab();
		// The left top button opens the credit popup, whose credit row turns visible once the
		// credits have loaded.
		click(games, R.id.top_btn_left);
		final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return popup.getContentView().findViewById(R.id.credit_ll).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("500", ((TextView) popup.getContentView().findViewById(R.id.popupwindow_credit_tv)).getText().toString());
		popup.getContentView().findViewById(R.id.shutdown_btn).performClick();
		// The shutdown button dismisses the popup.
		assertFalse(popup.isShowing());

		click(games, R.id.top_btn_right);
		Activity rules = follow();
		assertEquals(IntegralRulesActivity.class, rules.getClass());
		// The rules screen's title comes from the play_point_rule_str resource.
		assertEquals(games.getString(R.string.play_point_rule_str), ((TextView) rules.findViewById(R.id.top_title)).getText().toString());
		click(rules, R.id.top_btn_left);
		// Its back button finishes it.
		assertTrue(rules.isFinishing());
	}

	@Test
	public void eachGameOpensThroughItsDialogUntilDontRemindIsChosen() {
		GamesActivity games = gameTab();
		// The two arrays are parallel: button i starts screen i, and its intro intent carries type
		// i + 1, from 1 for the thief to 4 for the scream game.
		int[] buttons = { R.id.invincible_thief, R.id.invincible_inzero, R.id.free_to_rob, R.id.scream_iv };
		Class<?>[] screens = { InvincibleThiefPlayActivity.class, InZeroPlayActivity.class, RobPlayActivity.class,
				SelectTargetActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// The intro leads to the game and shows again next time (the scream game's "start"
			// also stores "don't remind me", so it is left out there).
			if (i < 3) {
				click(games, buttons[i]);
				// The intro is only started as an intent, so open builds PlayDialogActivity from
				// it before the tap.
				Activity dialog = open(PlayDialogActivity.class, nextStarted());
				click(dialog, R.id.start_game_btn);
				assertTrue(dialog.isFinishing());
				assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
			}
			click(games, buttons[i]);
			Intent intro = nextStarted();
			assertEquals(i + 1, intro.getIntExtra("type", 0));
			// While no choice is stored, the dialog stays open.
			Activity dialog = open(PlayDialogActivity.class, intro);
			assertFalse(dialog.isFinishing());
			// Don't remind both starts the game and stores the choice.
			click(dialog, R.id.no_longer_prompt_btn);
			assertTrue(dialog.isFinishing());
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
			// From now on the game opens at once.
			click(games, buttons[i]);
			// With the choice stored, the dialog finishes as soon as it is created and forwards to
			// the game.
			dialog = open(PlayDialogActivity.class, nextStarted());
			assertTrue(dialog.isFinishing());
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void thiefHandIsBoughtAndStealsAStickThatLightsMyStar() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		Activity thief = open(InvincibleThiefPlayActivity.class);
		// The thief screen starts with 500 credits and one item at 100 each; buying one leaves 400
		// credits and two items.
		waitText(thief, R.id.play_total_point_tv, "500");
		assertEquals("1", text(thief, R.id.play_total_props_tv));
		assertEquals("100", text(thief, R.id.play_prop_price_tv));
		click(thief, R.id.exchange_btn);
		waitText(thief, R.id.play_total_point_tv, "400");
		assertEquals("2", text(thief, R.id.play_total_props_tv));

		// No recent stars yet: the star search finds one.
		click(thief, R.id.use_props);
		final Activity display = follow();
		// settle lets the recent-star list load; it is then checked to be empty without polling.
		settle();
		final HorizontalListView recent = (HorizontalListView) display.findViewById(R.id.listview);
		assertEquals(0, recent.getAdapter().getCount());
		click(display, R.id.star_search_av);
		Intent search = nextStarted();
		// The search intent carries source 111 and is opened from that intent by hand.
		assertEquals(111, search.getIntExtra("source", 0));
		final Activity starList = open(StarListActivity.class, search);
		final ListView stars = (ListView) starList.findViewById(R.id.star_list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Six stars show once the list has loaded.
				return stars.getAdapter().getCount() == 6;
			}
		});
		// The star is found by nickname rather than position, and only its name view is clicked.
		for (int i = 0; i < 6; i++) {
			View row = stars.getAdapter().getView(i, null, stars);
			TextView name = (TextView) row.findViewById(R.id.star_nickname);
			if ("白若溪".equals(name.getText().toString())) {
				name.performClick();
			}
		}
		final Activity steal = follow();
		waitText(steal, R.id.name_tv, "白若溪");
		// A successful steal shows the next button and the success tip.
		click(steal, R.id.steal);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return steal.findViewById(R.id.steal_next).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("偷取成功！", lastToast());
		assertEquals(View.VISIBLE, steal.findViewById(R.id.steal_tip_success).getVisibility());
		// The thief screen counts the spent item.
		waitText(thief, R.id.play_total_props_tv, "1");

		// The stolen stick lights one of my stars.
		click(steal, R.id.steal_next);
		final Activity select = follow();
		final GridView grid = ((PullToRefreshGridView) select.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The grid shows the account's three stars once loaded; the first is clicked and
				// its confirm dialog accepted.
				return grid.getAdapter().getCount() == 3;
			}
		});
		grid.getAdapter().getView(0, null, grid).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The select screen finishes after the server accepts, and starts the profile of star 1.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return select.isFinishing();
			}
		});
		Intent profile = nextStarted();
		assertEquals(FansGroupProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("1", profile.getStringExtra("starId"));
		// The display screen that led here has finished too.
		assertTrue(display.isFinishing());
		// The fan group page tells of the extra stick and shows the stolen one.
		final Activity group = open(FansGroupProfileActivity.class, profile);
		// The toast is raised while the group page is created, so it is read without waiting.
		assertEquals(" 又增加了荧光棒1枚！继续加油哦！", lastToast());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return group.findViewById(R.id.steal_glow_stick_iv).getVisibility() == View.VISIBLE;
			}
		});

		// The star stolen from is now a recent one.
		click(thief, R.id.use_props);
		Activity again = follow();
		final HorizontalListView list = (HorizontalListView) again.findViewById(R.id.listview);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Polled because the recent list loads after the screen opens.
				return list.getAdapter().getCount() == 1;
			}
		});
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = nextStarted();
		assertEquals(StealActivity.class.getName(), next.getComponent().getClassName());
		// The recent star is the one stolen from, id 4.
		assertEquals("4", next.getStringExtra("starId"));
		// Its only fan who lit it today has lost that stick already.
		final Activity second = open(StealActivity.class, next);
		waitText(second, R.id.name_tv, "白若溪");
		click(second, R.id.steal);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return second.findViewById(R.id.steal_tip_fail).getVisibility() == View.VISIBLE;
			}
		});
		// The thief screen still shows 1 item after the failed steal.
		assertEquals("1", text(thief, R.id.play_total_props_tv));
	}

	@Test
	public void stealingWithoutItemsIsRefused() {
		// The second account holds no thief items.
		logIn(TANG_EMAIL, TANG_PASSWORD);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StealActivity.class);
		intent.putExtra("source", 111);
		intent.putExtra("starId", "4");
		intent.putExtra("nickname", "白若溪");
		// The steal screen is opened directly with the extras the star search sends.
		Activity steal = open(StealActivity.class, intent);
		waitText(steal, R.id.name_tv, "白若溪");
		click(steal, R.id.steal);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "道具已用完无法再偷取！".equals(lastToast());
			}
		});
		// The refusal leaves the steal button visible.
		assertEquals(View.VISIBLE, steal.findViewById(R.id.steal).getVisibility());
	}

	@Test
	public void shieldIsBoughtUsedCountsDownAndKeepsMySticks() throws Exception {
		// 阿杰 (a weibo account) lit 白若溪 today and has just the shield's price.
		logIn(JIE_WEIBO_UID, null);
		final Activity shield = open(InZeroPlayActivity.class);
		// 200 credits is exactly the shield's price, so buying is enabled; with no items, use is
		// not.
		waitText(shield, R.id.play_total_point_tv, "200");
		assertEquals("0", text(shield, R.id.play_total_props_tv));
		assertTrue(shield.findViewById(R.id.exchange_btn).isEnabled());
		assertFalse(shield.findViewById(R.id.use_props).isEnabled());
		click(shield, R.id.exchange_btn);
		// After buying, the credits are 0, so buying is disabled.
		waitText(shield, R.id.play_total_point_tv, "0");
		assertEquals("1", text(shield, R.id.play_total_props_tv));
		assertFalse(shield.findViewById(R.id.exchange_btn).isEnabled());
		click(shield, R.id.use_props);
		// Using the item starts a countdown, whose label appears once the server answers.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(shield, R.id.expirationTime).startsWith("道具剩余有效时间:");
			}
		});
		assertEquals("0", text(shield, R.id.play_total_props_tv));
		String first = text(shield, R.id.expirationTime);
		// Both the real clock and the looper clock move a second forward, so the compared text
		// changes whichever clock the countdown reads.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(first.equals(text(shield, R.id.expirationTime)));
		// A new visit reads the protection from the server.
		final Activity later = open(InZeroPlayActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A fresh screen reads 0 days and 23 hours left, which holds only within the
				// protection's first hour.
				return text(later, R.id.expirationTime).startsWith("道具剩余有效时间:0天23小时");
			}
		});

		// A thief comes for 白若溪's sticks and spends the item for nothing.
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		Activity thief = open(InvincibleThiefPlayActivity.class);
		// The demo account still has one thief item.
		waitText(thief, R.id.play_total_props_tv, "1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StealActivity.class);
		// Unlike the search's intent, this one carries no source extra.
		intent.putExtra("starId", "4");
		intent.putExtra("nickname", "白若溪");
		Activity steal = open(StealActivity.class, intent);
		waitText(steal, R.id.name_tv, "白若溪");
		click(steal, R.id.steal);
		// The item count falls to 0 although nothing is stolen.
		waitText(thief, R.id.play_total_props_tv, "0");
		assertEquals("TA有无敌金钟罩护身，暂时无法窃取荧光棒！", lastToast());
		// The success tip stays hidden.
		assertEquals(View.GONE, steal.findViewById(R.id.steal_tip_success).getVisibility());
	}
}
