/*
 * Robolectric tests of the list of all stars: alphabetical sections, the A–Z side bar, search by
 * characters or pinyin, and the application form shown when a search finds nothing. openList or a
 * direct open sets the stars and list fields that names, shown and search read. Expected orders
 * and counts come from the demo server's six stars plus any applied during the test.
 */
package com.lanravio.stars;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravio.AppTestCase;
import com.lanravio.R;
import com.lanravio.activity.MainActivity;
import com.lanravio.activity.RegJoinFansGroupActivity;
import com.lanravio.activity.StarApplyActivity;
import com.lanravio.activity.StarListActivity;
import com.lanravio.business.LigtenLogic;
import com.lanravio.business.RegisterLogic;
import com.lanravio.models.StarMeta;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The list of all stars: A-Z with the side bar, search, and the application for a missing star. */
public class StarListTest extends AppTestCase {

	private StarListActivity stars;
	private ListView list;

	/** The star list as the home tab's "+" opens it, once loaded. */
	private void openList(MainActivity main, final int count) {
		click(main.getLocalActivityManager().getCurrentActivity(), R.id.lighten_add_btn);
		stars = (StarListActivity) follow();
		list = (ListView) stars.findViewById(R.id.star_list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The count is passed in because an applied star makes seven.
				return list.getAdapter().getCount() == count;
			}
		});
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every adapter item is a StarMeta; section letters live inside row views, so seven
			// stars give seven names.
			names.add(((StarMeta) list.getAdapter().getItem(i)).getNickname());
		}
		return names;
	}

	/** The row the list moved to. */
	private int shown() {
		// The side bar may move the list by selection or by scrolling. getSelectedItemPosition is
		// -1 when nothing is selected, so the first visible row is used then.
		return list.getSelectedItemPosition() >= 0 ? list.getSelectedItemPosition() : list.getFirstVisiblePosition();
	}

	private List<String> search(final String text) {
		((AutoCompleteTextView) stars.findViewById(R.id.star_search_av)).setText(text);
		settle();
		return names();
	}

	@Test
	public void browseAtoZWithTheSideBarAndSearchByNameOrPinyin() {
		MainActivity main = logInOnScreen();
		// A star that came in through an application has no pinyin from the server.
		RegisterLogic.starApply("赵云飞", "1", "", main);
		openList(main, 7);
		assertEquals(Arrays.asList("白若溪", "陈星河", "林晓光", "苏雨晴", "王子墨", "叶知秋", "赵云飞"), names());
		View header = list.getAdapter().getView(6, null, list).findViewById(R.id.section);
		// The section view's first child holds the letter.
		assertEquals("Z", ((TextView) ((android.view.ViewGroup) header).getChildAt(0)).getText().toString());

		// Touching "W" and "Z" on the side bar (rows '#', 'A'..'Z') moves the list there.
		View bar = stars.findViewById(R.id.sideBar);
		// The bar is split into 27 equal cells, '#' then A to Z. Cell 23 is W and cell 26 is Z,
		// and adding 0.5 aims at a cell's middle.
		float cell = bar.getHeight() / 27f;
		// A zero height would put every touch at y 0, on '#'.
		assertTrue(bar.getHeight() > 0);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, cell * 23.5f, 0));
		settle();
		// W leads to 王子墨, at index 4.
		assertEquals(4, shown());
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, cell * 26.5f, 0));
		settle();
		assertEquals(6, shown());

		assertEquals(Arrays.asList("苏雨晴"), search("苏"));
		assertEquals(Arrays.asList("苏雨晴"), search("su"));
		// 赵云飞 came without server pinyin, yet "zhao" finds it.
		assertEquals(Arrays.asList("赵云飞"), search("zhao"));
		assertEquals(View.GONE, stars.findViewById(R.id.top_btn_right).getVisibility());
		assertEquals(7, search("").size());
		assertEquals(0, search("刘").size());
		// The apply button appears only when a search finds nothing.
		assertEquals(View.VISIBLE, stars.findViewById(R.id.top_btn_right).getVisibility());
	}

	@Test
	public void applyForAStarThatIsNotInTheList() {
		logInOnScreen();
		// The list's own default (no source) leads to the application when a search finds nothing.
		stars = open(StarListActivity.class);
		list = (ListView) stars.findViewById(R.id.star_list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 6;
			}
		});
		search("刘");
		click(stars, R.id.top_btn_right);
		StarApplyActivity apply = (StarApplyActivity) follow();
		// A star the server already has is refused: its message shows and the form stays.
		((EditText) apply.findViewById(R.id.etStarname)).setText("苏雨晴");
		ShadowToast.reset();
		click(apply, R.id.top_btn_right);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		// The server's refusal message shows and the form stays open.
		assertEquals("这个应援团已经有了", lastToast());
		assertFalse(apply.isFinishing());
		((EditText) apply.findViewById(R.id.etStarname)).setText("刘晓丽");
		click(apply, R.id.rbFemale);
		click(apply, R.id.top_btn_right);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return apply.isFinishing();
			}
		});
		assertEquals(RegJoinFansGroupActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Fetched straight from the server; the newly applied star is listed last.
		List<StarMeta> all = (List<StarMeta>) LigtenLogic.getStars(0, "", apply).getData();
		assertEquals("刘晓丽", all.get(all.size() - 1).getNickname());
	}
}
