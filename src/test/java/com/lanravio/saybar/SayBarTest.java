/*
 * Exercises the say bar screens with Robolectric: star bars and their paging, say details with
 * pictures and comments, new says with smileys, categories and pictures, favourites and reply
 * markers. Screens are opened with the intents their callers would send. Loading runs in the
 * background, so each test then polls with waitForRows, waitForFirst, waitForText, waitForFinish
 * or waitForToast. Lists are read through contents, which maps adapter items to their text, and
 * paging is driven by pullUp and pullDown, which feed touch drags to the pull-to-refresh views.
 * SayBarLogic and RemindLogic calls set up or check state directly, and MediaProvider with
 * useCamera gives the gallery and camera paths a media store to resolve.
 */
package com.lanravio.saybar;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanravio.AppTestCase;
import com.lanravio.R;
import com.lanravio.activity.FansGroupProfileActivity;
import com.lanravio.activity.NewSayActivity;
import com.lanravio.activity.OriginalPicViewActivity;
import com.lanravio.activity.PreviewPicActivity;
import com.lanravio.activity.SayBarActivity;
import com.lanravio.activity.SayDetailActivity;
import com.lanravio.activity.SayListActivity;
import com.lanravio.activity.SayListCategoryActivity;
import com.lanravio.activity.StarListActivity;
import com.lanravio.activity.UserProfileActivity;
import com.lanravio.business.RemindLogic;
import com.lanravio.business.SayBarLogic;
import com.lanravio.models.Say;
import com.lanravio.net.HttpResult;
import com.lanravio.oauth.sina.Weibo;
import com.lanravio.service.FansService;
import com.lanravio.view.pulltorefresh.PullToRefreshGridView;
import com.lanravio.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The say bar: stars' bars, says with pictures and smileys, comments and favourites. */
public class SayBarTest extends AppTestCase {
	/**
	 * Credentials of user 1003, who wrote say 1, used to comment or read reminders as that user.
	 */
	private static final String TANG_EMAIL = "tangtang@example.com";
	// the seeded password of user 1003
	private static final String TANG_PASSWORD = "tang123";

	/**
	 * Application context shared by the intents and by the direct logic calls.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * The device's media provider. Starting the camera, a target-22 app's file:// output goes
	 * through it; it hands back the file's uri, so the photo lands where the app looks for it.
	 * A gallery link reads as the one picture gallery.jpg in the cache; asked for all columns,
	 * it gives them in its own order, the path third.
	 */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Whatever path arrives as arg comes back as a file uri under EXTRA_STREAM; nothing is
			// checked or created.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// With no projection, the default order puts _data third. With a projection,
			// add(column, value) skips columns not in it, so only the asked-for columns are
			// filled. Every query returns this one row, whatever the uri or selection.
			MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {"_id", "_display_name", "_data"});
			cursor.newRow().add("_id", 7).add("_display_name", "gallery.jpg").add("_data", new File(getContext().getCacheDir(), "gallery.jpg").getPath());
			return cursor;
		}

		// nothing else is asked of it
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
	/** Star 1's bar as the star search opens it. */
	private SayListActivity openStarBar() {
		Intent intent = new Intent(app, SayListActivity.class);
		intent.putExtra("source", 117);
		intent.putExtra("starid", "1");
		intent.putExtra("starname", "林晓光");
		final SayListActivity list = open(SayListActivity.class, intent);
		// Returns only once the list has at least one row, so callers can read contents at once.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return contents(list).size() > 0;
			}
		});
		return list;
	}

	/** A say as its star's bar opens it, once loaded. */
	private SayDetailActivity openSay(String starid, String starname, String tid, int category) {
		Intent intent = new Intent(app, SayDetailActivity.class);
		intent.putExtra("source", 117);
		intent.putExtra("starid", starid);
		intent.putExtra("starname", starname);
		intent.putExtra("tid", tid);
		// category is sent as a string, while categoryStr is the label at that index of
		// R.array.catagory_item, so category 1 takes the second label.
		intent.putExtra("category", String.valueOf(category));
		intent.putExtra("categoryStr", app.getResources().getStringArray(R.array.catagory_item)[category]);
		final SayDetailActivity detail = open(SayDetailActivity.class, intent);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The nickname filling in is the sign that the say has loaded.
				return text(detail, R.id.tvNickname).length() > 0;
			}
		});
		return detail;
	}

	/** Say 1: star 1, category 1, a picture, one comment by the demo user. */
	private SayDetailActivity openSayOne() {
		return openSay("1", "林晓光", "1", 1);
	}

	/** The new say screen as star 1's bar opens it. */
	private NewSayActivity openNewSay() {
		Intent intent = new Intent(app, NewSayActivity.class);
		intent.putExtra("source", 109);
		intent.putExtra("starid", "1");
		intent.putExtra("starname", "林晓光");
		return open(NewSayActivity.class, intent);
	}

	private void pickCategory(NewSayActivity say, int position) {
		click(say, R.id.categoryLayout);
		// The category chooser is a popup window rather than a dialog, so its list is found
		// through the latest popup's content view. The position is passed as both index and id.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) popup.findViewById(R.id.lv_dialog)).performItemClick(null, position, position);
	}

	/** Hands the caller the result the finished screen set, as the system does. */
	private static void returnResult(Activity caller, Activity finished) {
		// Uses, and consumes, the intent the caller last started for result, handing back null
		// data. The caller must have started finished for result, with nothing else started for
		// result since.
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
				shadowOf(finished).getResultCode(), null);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
	}

	private static List<String> contents(Activity screen) {
		ListAdapter adapter = list(screen).getAdapter();
		List<String> contents = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Only Say and Comment items count; any other adapter item is skipped, so the counts
			// tests wait for are content rows only.
			if (item instanceof Say) {
				contents.add(((Say) item).getContent());
			} else if (item instanceof com.lanravio.models.Comment) {
				contents.add(((com.lanravio.models.Comment) item).getContent());
			}
		}
		return contents;
	}

	private void waitForRows(final Activity screen, final int count) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return contents(screen).size() == count;
			}
		});
	}

	private void waitForFirst(final Activity screen, final String content) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The size check guards get(0) while the list is still empty.
				return contents(screen).size() > 0 && contents(screen).get(0).equals(content);
			}
		});
	}

	private void waitForText(final Activity screen, final int id, final String text) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(screen, id));
			}
		});
	}

	private void waitForFinish(final Activity screen) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	private void waitForToast() {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
	}

	private static void drag(View view, int... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			// The first point is ACTION_DOWN, the last ACTION_UP and those between ACTION_MOVE.
			// For (320, 280, 150, 20, 20) that is a down at 320, moves to 280, 150 and 20, and an
			// up at 20, all at x 100 and one timestamp.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, ys[i], 0));
		}
	}

	/** Scrolls the list to its end and pulls up there. */
	private void pullUp(Activity screen) {
		// The list is first moved to its last row and settled, so the upward drag happens at the
		// end, where pulling up loads more.
		list(screen).setSelection(list(screen).getCount() - 1);
		settle();
		drag(screen.findViewById(R.id.listview), 320, 280, 150, 20, 20);
	}

	private void pullDown(Activity screen) {
		list(screen).setSelection(0);
		settle();
		// The mirror of pullUp: from the top row, the finger moves down from 20 to 320.
		drag(screen.findViewById(R.id.listview), 20, 60, 200, 320, 320);
	}

	/** A device with an SD card and a media provider, as the camera needs. */
	private static void useCamera() {
		// Camera capture needs mounted external storage and a provider under the media store
		// authority. Tests call this before choosing the camera.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** A real small JPEG picture, w by h. */
	private static File writePicture(File file, int w, int h) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				// Left half red, right half blue; with w 400 the split is at x 200.
				image.setRGB(x, y, x < w / 2 ? Color.RED.getRGB() : Color.BLUE.getRGB());
			}
		}
		// Creates the parent directory so the picture can be written to any path, such as a camera
		// output uri.
		file.getParentFile().mkdirs();
		ImageIO.write(image, "jpg", file);
		return file;
	}

	private static int httpStatus(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Only the status code is read, and the connection is closed in finally even if
			// reading throws.
			return conn.getResponseCode();
		} finally {
			conn.disconnect();
		}
	}

	private static Bitmap bitmapOf(ImageView view) {
		// Null while the view has no drawable or a drawable that is not a BitmapDrawable; tests
		// poll this until a bitmap arrives.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	@Test
	public void starBarFromTheTalkTabReadsHotAndNewAndPages() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		// Twenty new says, added to the bar's 2 seeded ones, make 22: a first page of 20 and a
		// second page of 2.
		for (int i = 1; i <= 20; i++) {
			assertTrue(SayBarLogic.post("1", "say " + i, "0", "", "SayBarTest", app).getStatus());
		}
		final SayBarActivity bar = open(SayBarActivity.class);
		final GridView grid = ((PullToRefreshGridView) bar.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getCount() > 0;
			}
		});
		// The first grid cell opens star 1's bar, titled with the star's name followed by the bar
		// title string.
		grid.performItemClick(null, 0, 0);
		final SayListActivity list = (SayListActivity) follow();
		assertEquals("林晓光" + list.getString(R.string.say_bar_list_title_str), text(list, R.id.top_title));
		waitForRows(list, 20);
		// hot first: say 1 is the most read
		assertEquals("今天的新歌太好听了！[哈哈]", contents(list).get(0));
		((RadioButton) list.findViewById(R.id.rbNew)).setChecked(true);
		// New order puts the latest post first. The first pull-up adds the last 2 rows; the second
		// finds nothing, shows the no-more toast and leaves the count at 22.
		waitForFirst(list, "say 20");
		pullUp(list);
		waitForRows(list, 22);
		ShadowToast.reset();
		pullUp(list);
		waitForToast();
		assertEquals(list.getString(R.string.no_more_str), lastToast());
		assertEquals(22, contents(list).size());
		// someone posts meanwhile; pulling down reloads the first page
		SayBarLogic.post("1", "say 21", "0", "", "SayBarTest", app);
		// Pulling down reloads only the first page, so the list drops back to 20 rows with say 21
		// on top.
		pullDown(list);
		waitForFirst(list, "say 21");
		assertEquals(20, contents(list).size());
	}

	@Test
	public void starBarOpensFromTheStarSearchAndFromAFanGroupPage() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		SayBarActivity bar = open(SayBarActivity.class);
		click(bar, R.id.etSayBarSearch);
		final StarListActivity search = (StarListActivity) follow();
		final ListView stars = (ListView) search.findViewById(R.id.star_list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// More than one child means the star rows are laid out. The name is then searched
				// among the visible rows only.
				return stars.getChildCount() > 1;
			}
		});
		TextView found = null;
		for (int i = 0; i < stars.getChildCount(); i++) {
			TextView name = (TextView) stars.getChildAt(i).findViewById(R.id.star_nickname);
			if (name != null && "陈星河".contentEquals(name.getText())) {
				found = name;
			}
		}
		found.performClick();
		SayListActivity list = (SayListActivity) follow();
		waitForRows(list, 1);
		assertEquals("新剧造型超帅，截图分享一下。", contents(list).get(0));

		Intent intent = new Intent(app, FansGroupProfileActivity.class);
		intent.putExtra("source", 151);
		intent.putExtra("starId", "2");
		intent.putExtra("nickname", "苏雨晴");
		// Opened as a fan group page would open it. The title showing the star's name marks it as
		// loaded before its say-bar button is pressed.
		final FansGroupProfileActivity group = open(FansGroupProfileActivity.class, intent);
		waitForText(group, R.id.title_tv, "苏雨晴");
		click(group, R.id.btnSayBar);
		list = (SayListActivity) follow();
		assertEquals("苏雨晴" + list.getString(R.string.say_bar_list_title_str), text(list, R.id.top_title));
		waitForRows(list, 1);
		assertEquals("周末演唱会有人一起去吗？", contents(list).get(0));
	}

	@Test
	public void categoryRowListsThatCategoryOfTheBar() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		// Adds one more category-1 say and one category-2 say. The category-1 list must hold the
		// seeded say 1 and the new say, 2 rows, and leave out the category-2 say.
		SayBarLogic.post("1", "another of category 1", "1", "", "SayBarTest", app);
		SayBarLogic.post("1", "one of category 2", "2", "", "SayBarTest", app);
		SayDetailActivity detail = openSayOne();
		click(detail, R.id.llCategory);
		SayListCategoryActivity category = (SayListCategoryActivity) follow();
		String label = app.getResources().getStringArray(R.array.catagory_item)[1];
		// The title ends with category 1's label in 【】 brackets.
		assertTrue(text(category, R.id.top_title).endsWith("【" + label + "】"));
		waitForRows(category, 2);
		assertTrue(contents(category).contains("今天的新歌太好听了！[哈哈]"));
		assertTrue(contents(category).contains("another of category 1"));
		list(category).getChildAt(0).performClick();
		Intent open = nextStarted();
		assertEquals(SayDetailActivity.class.getName(), open.getComponent().getClassName());
		// A row of the category list opens the detail screen, passing the category on as the
		// string "1".
		assertEquals("1", open.getStringExtra("category"));

		// a category the app has no name for lists under the last name, 其他, as in the bar
		SayBarLogic.post("1", "of a newer category", "6", "", "SayBarTest", app);
		// The say is reached through the bar in new order and then its category list, whose row
		// passes the fallback label on as categoryStr.
		SayListActivity bar = openStarBar();
		((RadioButton) bar.findViewById(R.id.rbNew)).setChecked(true);
		waitForFirst(bar, "of a newer category");
		// Lets the list lay out its rows, since getChildAt reads laid-out views rather than
		// adapter items.
		settle();
		list(bar).getChildAt(0).performClick();
		detail = (SayDetailActivity) follow();
		waitForText(detail, R.id.tvNickname, "小星星");
		click(detail, R.id.llCategory);
		category = (SayListCategoryActivity) follow();
		waitForRows(category, 1);
		settle();
		list(category).getChildAt(0).performClick();
		assertEquals("其他", nextStarted().getStringExtra("categoryStr"));
	}

	@Test
	public void sayShowsItsPictureAndCommentsAndOpensProfiles() {
		logIn(TANG_EMAIL, TANG_PASSWORD);
		for (int i = 1; i <= 20; i++) {
			// Twenty comments by user 1003 on top of the one seeded comment by the demo user give
			// a count of 21.
			SayBarLogic.comment("1", "comment " + i, "", "SayBarTest", app);
		}
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		final SayDetailActivity detail = openSayOne();
		assertEquals("糖糖", text(detail, R.id.tvNickname));
		assertTrue(text(detail, R.id.tvContent).startsWith("今天的新歌太好听了"));
		assertEquals("21", text(detail, R.id.tvCommentCount));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.imageView1).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.imageView2).getVisibility());
		// a long press copies the text
		detail.findViewById(R.id.tvContent).performLongClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// A long press on the text puts the same text on the clipboard.
		assertEquals(text(detail, R.id.tvContent), clipboard.getText().toString());

		// the writer's profile
		click(detail, R.id.userProfileLayout);
		Intent profile = nextStarted();
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("1003", profile.getStringExtra("uid"));
		// newest comments first, 20 to a page; pulling up at the end loads the rest
		waitForRows(detail, 20);
		assertEquals("comment 20", contents(detail).get(0));
		pullUp(detail);
		waitForRows(detail, 21);
		assertEquals("顶！单曲循环中", contents(detail).get(20));
		ShadowToast.reset();
		pullUp(detail);
		waitForToast();
		assertEquals(detail.getString(R.string.no_more_str), lastToast());
		// a commenter's profile, from the avatar of the last comment
		ListView rows = list(detail);
		// The last row is the seeded comment, so its avatar opens user 1001 with source 116.
		rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.ivAvatar).performClick();
		profile = nextStarted();
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("1001", profile.getStringExtra("uid"));
		assertEquals(116, profile.getIntExtra("source", 0));
	}

	@Test
	public void pictureOpensFullSizeAndIsSaved() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		final SayDetailActivity detail = openSayOne();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return bitmapOf((ImageView) detail.findViewById(R.id.imageView1)) != null;
			}
		});
		click(detail, R.id.imageView1);
		final OriginalPicViewActivity picture = (OriginalPicViewActivity) follow();
		// The full-size screen receives the picture's URL on the test server.
		assertEquals(server.url() + "pic/say_1.png", picture.getIntent().getStringExtra("picUrl"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return bitmapOf((ImageView) picture.findViewById(R.id.ivOriginalPic)) != null;
			}
		});
		ShadowToast.reset();
		click(picture, R.id.top_btn_right);
		// The success toast is the tips string followed by the saved file's path. Cutting off the
		// prefix's length leaves the path, which must point to a non-empty file.
		String saved = lastToast().substring(picture.getString(R.string.save_pic_success_tips).length());
		assertTrue(new File(saved).length() > 0);
		click(picture, R.id.top_btn_left);
		assertTrue(picture.isFinishing());
	}

	@Test
	public void newSayWithCategorySmileyAndGalleryPicture() throws Exception {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		final SayListActivity list = openStarBar();
		click(list, R.id.top_btn_right);
		final NewSayActivity say = (NewSayActivity) follow();
		EditText text = (EditText) say.findViewById(R.id.etNewSay);
		text.setText("看我拍的");
		// Puts the cursor at the end so the smiley is appended after the text.
		text.setSelection(text.length());
		// a smiley from the grid
		click(say, R.id.insertFaceLayout);
		GridView smileys = (GridView) say.findViewById(R.id.emotionLayout);
		assertEquals(View.VISIBLE, smileys.getVisibility());
		smileys.performItemClick(null, 0, 0);
		// Item 0 of the grid inserts the first entry of default_smiley_texts.
		String smiley = app.getResources().getStringArray(R.array.default_smiley_texts)[0];
		assertEquals("看我拍的" + smiley, text(say, R.id.etNewSay));
		// a category from the popup
		pickCategory(say, 2);
		// Position 2 of the popup shows the third display label, and the posted say stores its
		// category as "3".
		String label = app.getResources().getStringArray(R.array.catagory_item_display)[2];
		assertEquals(label, text(say, R.id.tvCategory));
		// a picture from the gallery, handed back as a media store link
		click(say, R.id.insertPicLayout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		writePicture(new File(app.getCacheDir(), "gallery.jpg"), 400, 300);
		// The media store link resolves through MediaProvider to gallery.jpg, the 400x300 picture
		// just written.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		shadowOf(say).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(View.VISIBLE, say.findViewById(R.id.ivDisplayPic).getVisibility());
		// previewed, turned once and confirmed: posted turned
		click(say, R.id.ivDisplayPic);
		PreviewPicActivity preview = (PreviewPicActivity) follow();
		ImageView shown = (ImageView) preview.findViewById(R.id.priviewImageView);
		int width = bitmapOf(shown).getWidth();
		click(preview, R.id.rightRotate);
		// One right turn swaps the sides, so the new height equals the old width.
		assertEquals(width, bitmapOf(shown).getHeight());
		click(preview, R.id.previewBtnOk);
		assertTrue(preview.isFinishing());
		// The preview's result is delivered to the new say screen under the preview's own intent.
		shadowOf(say).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

		click(say, R.id.top_btn_right);
		waitForFinish(say);
		assertEquals(say.getString(R.string.sent_success_str), lastToast());
		// Finishing the new say hands its result to the bar, which switches to new order and
		// reloads.
		returnResult(list, say);
		// the bar turns to "new", with the say on top, marked as having a picture
		assertTrue(((RadioButton) list.findViewById(R.id.rbNew)).isChecked());
		waitForFirst(list, "看我拍的" + smiley);
		Say posted = (Say) list(list).getAdapter().getItem(0);
		assertEquals("3", posted.getCategory());
		assertEquals(View.VISIBLE, list(list).getChildAt(0).findViewById(R.id.ivPic).getVisibility());
		String url = posted.getImagepath();
		BufferedImage uploaded = ImageIO.read(new URL(url));
		// The 400x300 picture, turned once, is uploaded as 300 wide and 400 high.
		assertEquals(300, uploaded.getWidth());
		assertEquals(400, uploaded.getHeight());
		// A thumbnail sits beside the upload, with tumb_ before the file name: for .../pic/a.jpg
		// it is .../pic/tumb_a.jpg. It must answer HTTP 200.
		assertEquals(200, httpStatus(url.substring(0, url.lastIndexOf('/') + 1) + "tumb_" + url.substring(url.lastIndexOf('/') + 1)));
	}

	@Test
	public void weiboUserPostsACameraPictureAndSharesTheSay() throws Exception {
		// Logs in by this id with no password. For that login the share checkbox shows and offers
		// the Weibo share.
		logIn("2093847561", null);
		final SayListActivity list = openStarBar();
		click(list, R.id.top_btn_right);
		final NewSayActivity say = (NewSayActivity) follow();
		useCamera();
		CheckBox share = (CheckBox) say.findViewById(R.id.cbShare);
		assertEquals(View.VISIBLE, share.getVisibility());
		assertEquals(say.getString(R.string.share_with_my_sina_weibo_str), share.getText().toString());
		((EditText) say.findViewById(R.id.etNewSay)).setText("现场照片");
		pickCategory(say, 0);
		click(say, R.id.insertPicLayout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names a file output uri. The test writes an 80x60 picture there, as a
		// camera would, then returns RESULT_OK with no data.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(new File(output.getPath()), 80, 60);
		shadowOf(say).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, say.findViewById(R.id.ivDisplayPic).getVisibility());
		share.setChecked(true);
		int before = Weibo.getPosts().size();
		click(say, R.id.top_btn_right);
		waitForFinish(say);
		settle();
		// Weibo records exactly one new post: its text starts with the say, and its second field
		// is the camera file's path.
		assertEquals(before + 1, Weibo.getPosts().size());
		String[] post = Weibo.getPosts().get(before);
		assertTrue(post[0].startsWith("现场照片"));
		assertEquals(output.getPath(), post[1]);
		returnResult(list, say);
		waitForFirst(list, "现场照片");
		Say posted = (Say) list(list).getAdapter().getItem(0);
		// The bar's copy of the say counts one share and has a picture path.
		assertEquals("1", posted.getShareCount());
		assertFalse("".equals(posted.getImagepath()));
	}

	@Test
	public void pictureRemovedInPreviewOrCancelledIsNotPosted() throws Exception {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		final NewSayActivity say = openNewSay();
		click(say, R.id.insertPicLayout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// A 4000x2100 picture, picked by file uri.
		File file = writePicture(new File(app.getCacheDir(), "gallery.jpg"), 4000, 2100);
		shadowOf(say).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		click(say, R.id.ivDisplayPic);
		PreviewPicActivity preview = (PreviewPicActivity) follow();
		// an 8-megapixel photo is still large at half size, so the preview shows a quarter
		assertEquals(1000, bitmapOf((ImageView) preview.findViewById(R.id.priviewImageView)).getWidth());
		click(preview, R.id.previewIVDel);
		assertTrue(preview.isFinishing());
		// Removing the picture in the preview returns with no data and hides the picture area.
		shadowOf(say).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), null);
		assertEquals(View.GONE, say.findViewById(R.id.picLayout).getVisibility());
		// and a shot cancelled adds none
		useCamera();
		click(say, R.id.insertPicLayout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// A cancelled capture returns RESULT_CANCELED, and the picture area stays hidden.
		shadowOf(say).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, say.findViewById(R.id.picLayout).getVisibility());
		((EditText) say.findViewById(R.id.etNewSay)).setText("no picture after all");
		pickCategory(say, 0);
		click(say, R.id.top_btn_right);
		waitForFinish(say);
		// Read straight through SayBarLogic in new order: the top say is this one, with an empty
		// image path.
		Say posted = (Say) ((List<?>) SayBarLogic.getList(117, "1", "", 20, 0, "new", "", "SayBarTest", app).getData()).get(0);
		assertEquals("no picture after all", posted.getContent());
		assertEquals("", posted.getImagepath());
	}

	@Test
	public void emptyTextOrNoCategoryIsRefused() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		NewSayActivity say = openNewSay();
		((EditText) say.findViewById(R.id.etNewSay)).setText("   ");
		click(say, R.id.top_btn_right);
		// Text of only spaces counts as empty. With text but no category the second check refuses
		// the say. Neither attempt reaches the server, which still lists the bar's 2 seeded says.
		assertEquals(say.getString(R.string.input_text_null_tips_str), lastToast());
		((EditText) say.findViewById(R.id.etNewSay)).setText("no category");
		click(say, R.id.top_btn_right);
		assertEquals(say.getString(R.string.no_category_friendly_tips_str), lastToast());
		settle();
		assertFalse(say.isFinishing());
		HttpResult bar = SayBarLogic.getList(117, "1", "", 20, 0, "new", "", "SayBarTest", app);
		assertEquals(2, ((List<?>) bar.getData()).size());
	}

	@Test
	public void smileyAddedNearTheLimitIsCutToIt() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		NewSayActivity say = openNewSay();
		EditText text = (EditText) say.findViewById(R.id.etNewSay);
		// 139 x's, one short of the 140 limit, with the cursor at the end. Adding a smiley would
		// pass the limit, so the text is cut to 140 with a toast and the cursor stays at 140.
		text.setText(new String(new char[139]).replace('\0', 'x'));
		text.setSelection(139);
		click(say, R.id.insertFaceLayout);
		((GridView) say.findViewById(R.id.emotionLayout)).performItemClick(null, 0, 0);
		assertEquals(say.getString(R.string.say_tweet_over_limit_tips_str), lastToast());
		assertEquals(140, text.length());
		assertEquals(140, text.getSelectionStart());
	}

	@Test
	public void commentOnASayShowsFirstAndRemindsItsFollowers() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		final SayDetailActivity detail = openSayOne();
		click(detail, R.id.btnComment);
		final NewSayActivity comment = (NewSayActivity) follow();
		assertEquals(comment.getString(R.string.comment_str), text(comment, R.id.top_title));
		// For a comment, the screen carries the comment title and hides the category row.
		assertEquals(View.GONE, comment.findViewById(R.id.categoryLayout).getVisibility());
		((EditText) comment.findViewById(R.id.etNewSay)).setText("好听！");
		click(comment, R.id.top_btn_right);
		waitForFinish(comment);
		returnResult(detail, comment);
		waitForFirst(detail, "好听！");
		// The comment count goes from the seeded 1 to 2, with the new comment first.
		assertEquals("2", text(detail, R.id.tvCommentCount));
		// the writer (user 1003) is told of one new reply to their says
		logIn(TANG_EMAIL, TANG_PASSWORD);
		// As user 1003, the reminder shows one new reply to their own says.
		assertEquals(1, RemindLogic.getAllRemind(app).getBbs_mine());
	}

	@Test
	public void favouriteIsListedOnTheTalkTabAndDropped() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		// Say tid 4 of star 3, category 3, which is not yet a favourite.
		SayDetailActivity detail = openSay("3", "陈星河", "4", 3);
		assertEquals(detail.getString(R.string.fav_str), text(detail, R.id.btnFav));
		click(detail, R.id.btnFav);
		waitForText(detail, R.id.btnFav, detail.getString(R.string.un_fav_str));
		// my favourites, newest first
		SayBarActivity bar = open(SayBarActivity.class);
		click(bar, R.id.myFavLayout);
		final SayListActivity favs = (SayListActivity) follow();
		assertEquals(favs.getString(R.string.say_bar_list_my_fav_str), text(favs, R.id.top_title));
		assertEquals(View.GONE, favs.findViewById(R.id.orderbyLayout).getVisibility());
		// Three favourites with the new one first; a pull-up at the end ends in a toast.
		waitForRows(favs, 3);
		assertEquals("新剧造型超帅，截图分享一下。", contents(favs).get(0));
		ShadowToast.reset();
		pullUp(favs);
		waitForToast();
		// opened from there and dropped, the list no longer has it
		list(favs).getChildAt(0).performClick();
		final SayDetailActivity fav = (SayDetailActivity) follow();
		waitForText(fav, R.id.btnFav, fav.getString(R.string.un_fav_str));
		click(fav, R.id.btnFav);
		waitForText(fav, R.id.btnFav, fav.getString(R.string.fav_str));
		click(fav, R.id.top_btn_left);
		// Leaving the dropped favourite returns a result that makes the list reload without it, so
		// 3 rows become 2.
		returnResult(favs, fav);
		waitForRows(favs, 2);
		assertFalse(contents(favs).contains("新剧造型超帅，截图分享一下。"));
		// my says
		click(bar, R.id.mySayLayout);
		SayListActivity mine = (SayListActivity) follow();
		assertEquals(mine.getString(R.string.say_bar_list_my_say_str), text(mine, R.id.top_title));
		waitForRows(mine, 1);
		// The demo user's own says list holds one say.
		assertEquals("大家每天都来点亮荧光棒吧！", contents(mine).get(0));
	}

	@Test
	public void newRepliesMarkMyFavouritesAndMySaysUntilOpened() {
		// user 1003 comments on say 2 (the demo user's) and on say 1 (a favourite of the demo user)
		logIn(TANG_EMAIL, TANG_PASSWORD);
		SayBarLogic.comment("2", "我也来", "", "SayBarTest", app);
		SayBarLogic.comment("1", "谢谢大家", "", "SayBarTest", app);
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		// FansService fetches the reminders. The test waits until the unread counts are set, and
		// destroys the service in finally so it never outlives the test.
		ServiceController<FansService> service = Robolectric.buildService(FansService.class).create().startCommand(0, 1);
		try {
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return RemindLogic.queryAllUnreadMsgCount() != null;
				}
			});
		} finally {
			service.destroy();
		}
		final SayBarActivity bar = open(SayBarActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return bar.findViewById(R.id.ivMyFav).getVisibility() == View.VISIBLE;
			}
		});
		// Both markers show, and opening my says clears only its own marker.
		assertEquals(View.VISIBLE, bar.findViewById(R.id.ivMySay).getVisibility());
		click(bar, R.id.mySayLayout);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return bar.findViewById(R.id.ivMySay).getVisibility() == View.GONE;
			}
		});
		assertEquals(View.VISIBLE, bar.findViewById(R.id.ivMyFav).getVisibility());
		// the service took the counts, so the server starts again from 0
		assertEquals(0, RemindLogic.getAllRemind(app).getBbs_fav());
	}

	@Test
	public void profileListsTheUsersSays() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		Intent intent = new Intent(app, UserProfileActivity.class);
		intent.putExtra("source", 116);
		intent.putExtra("uid", "1003");
		final UserProfileActivity profile = open(UserProfileActivity.class, intent);
		waitForText(profile, R.id.top_title, "糖糖");
		click(profile, R.id.sayTotalLayout);
		SayListActivity list = (SayListActivity) follow();
		// Opened from user 1003's say total, the list is titled with their name, hides the order
		// switch and holds their 2 says.
		assertEquals("糖糖的发言", text(list, R.id.top_title));
		assertEquals(View.GONE, list.findViewById(R.id.orderbyLayout).getVisibility());
		waitForRows(list, 2);
		assertEquals("今天的新歌太好听了！[哈哈]", contents(list).get(0));
		assertEquals("新剧造型超帅，截图分享一下。", contents(list).get(1));
	}
}
