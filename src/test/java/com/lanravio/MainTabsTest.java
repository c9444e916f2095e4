/*
 * Logs in through the screen, then clicks each tab button in turn. For each one it checks that the
 * activity ShadowLocalActivityManager made current has the expected class, and that its window is
 * the one in the tab content frame. The two arrays are paired by index.
 */
package com.lanravio;

import android.app.Activity;

import com.lanravio.activity.GamesActivity;
import com.lanravio.activity.MainActivity;
import com.lanravio.activity.MessageActivity;
import com.lanravio.activity.MoreActivity;
import com.lanravio.activity.MyStarListActivity;
import com.lanravio.activity.SayBarActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Each tab of the main screen shows its screen. */
public class MainTabsTest extends AppTestCase {

	@Test
	public void eachTabShowsItsScreen() {
		MainActivity main = logInOnScreen();
		int[] tabs = { R.id.rb_game, R.id.rb_talk, R.id.rb_msg, R.id.rb_more, R.id.rb_home };
		Class<?>[] screens = { GamesActivity.class, SayBarActivity.class, MessageActivity.class,
				MoreActivity.class, MyStarListActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			// Gives the tab's screen time to load its data before the checks.
			settle();
			Activity shown = main.getLocalActivityManager().getCurrentActivity();
			assertEquals(screens[i], shown.getClass());
			// The tab's window is the one shown above the tab bar.
			assertSame(shown.getWindow().getDecorView(),
					((android.view.ViewGroup) main.findViewById(android.R.id.tabcontent)).getChildAt(0));
		}
	}
}
