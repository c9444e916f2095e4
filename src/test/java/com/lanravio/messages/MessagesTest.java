/*
 * Tests private and system messages across several accounts. Messages are sent as another user
 * through MessageLogic and fetched by FansService, whose poller runs on a background looper. They
 * are stored in the app's SQLite tables and shown in the msg tab, the conversation screen and the
 * tab-bar badges. deliverService must run after the app has asked to start FansService, since it
 * builds the service from the last started-service intent; pass then moves the clock so the
 * poller's delayed runs fall due. await compares a readable rendering of a screen, the badge pair
 * or an SQL count with the expected value.
 */
package com.lanravio.messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravio.AppTestCase;
import com.lanravio.FansApplication;
import com.lanravio.R;
import com.lanravio.activity.MainActivity;
import com.lanravio.activity.MessageActivity;
import com.lanravio.activity.PrivateMsgActivity;
import com.lanravio.activity.UserProfileActivity;
import com.lanravio.business.MessageLogic;
import com.lanravio.business.SayBarLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.PrivateMessage;
import com.lanravio.models.User;
import com.lanravio.service.FansService;
import com.lanravio.view.BadgeRadioGroup;
import com.lanravio.view.BadgeView;
import com.lanravio.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Private and system messages between users of the stand-in server: sent from the conversation
 * screen, fetched by FansService, listed on the msg tab and counted on the tab bar.
 */
public class MessagesTest extends AppTestCase {
	/**
	 * The uids of the demo, weibo and second accounts, as they appear in intents, sends and SQL.
	 */
	private static final String DEMO_UID = "1001", JIE_UID = "1002", TANG_UID = "1003";
	private static final String TANG_EMAIL = "tangtang@example.com";
	/** 糖糖's seeded password; the app sends its md5. */
	private static final String TANG_PASSWORD = "tang123";
	/** The seeded unread messages to the demo account. */
	private static final String SEED_MSG = "你好呀，一起给晓光应援吧！";
	private static final String SEED_SYS = "你的签名海报已抢到，请尽快填写邮寄信息。";

	/**
	 * Created by the first deliverService of a test and reused for its later start commands.
	 */
	private ServiceController<FansService> service;
	/**
	 * Raised before each start command so every command gets a new id.
	 */
	private int startId;

	@After
	public void stopPolling() {
		// Null when the test never delivered the service.
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void sayHiFromAProfileThenAMessageShowAtOnce() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		// The profile is opened with source 116 and the second account's uid; its title fills once
		// the profile loads.
		final UserProfileActivity profile = open(UserProfileActivity.class, new Intent(app(), UserProfileActivity.class)
				.putExtra("source", 116).putExtra("uid", TANG_UID));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "糖糖".equals(((TextView) profile.findViewById(R.id.top_title)).getText().toString());
			}
		});
		// Say hi starts the conversation with a greeting already sent as the account's own
		// message.
		click(profile, R.id.btnSayHi);
		PrivateMsgActivity chat = (PrivateMsgActivity) follow();
		assertEquals("糖糖", ((TextView) chat.findViewById(R.id.private_msg_title)).getText().toString());
		await(Arrays.asList("> 你好，很高兴认识你！"), chat);

		type(chat, "明天一起去看演唱会吧");
		await(Arrays.asList("> 你好，很高兴认识你！", "> 明天一起去看演唱会吧"), chat);
		// Sending clears the input.
		assertEquals("", ((EditText) chat.findViewById(R.id.send_private_msg_et)).getText().toString());
	}

	@Test
	public void aMessageSentByOneUserReachesTheOthersMsgTab() {
		// logIn returns the user, which is kept so send can act as that account; the last login
		// remains the current user.
		User tang = logIn(TANG_EMAIL, TANG_PASSWORD);
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		send(tang, DEMO_UID, "晚上一起看直播吗？");
		MainActivity main = open(MainActivity.class);
		// MainActivity has asked to start FansService by now, so there is an intent to deliver.
		deliverService();
		// Two private messages and the seeded system message.
		await("msg 3, talk 0", main);

		MessageActivity tab = msgTab(main);
		// The conversation row shows the newest message with an unread count of 2.
		await(Arrays.asList("糖糖: 晚上一起看直播吗？ (2)"), tab);
		row(tab, R.id.pull_refresh_private_msg_list, 0).performClick();
		PrivateMsgActivity chat = (PrivateMsgActivity) follow();
		await(Arrays.asList("< " + SEED_MSG, "< 晚上一起看直播吗？"), chat);
		// Opening the conversation reads both messages, which leaves only the system message
		// counted.
		await("msg 1, talk 0", main);

		type(chat, "好呀，几点？");
		await(Arrays.asList("< " + SEED_MSG, "< 晚上一起看直播吗？", "> 好呀，几点？"), chat);
		// FansService marked them read on the server.
		assertTrue(MessageLogic.privateMsgUnreadList(app()).isEmpty());
	}

	@Test
	public void conversationsListNewestFirstWithTheirUnreadCounts() {
		// The weibo account logs in by uid with no password.
		User jie = logIn("2093847561", null);
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		send(jie, DEMO_UID, "周末演唱会见！");
		MainActivity main = open(MainActivity.class);
		deliverService();
		// Newest first: the weibo account's new message above the seeded one, each with one
		// unread.
		await(Arrays.asList("阿杰: 周末演唱会见！ (1)", "糖糖: " + SEED_MSG + " (1)"), msgTab(main));
	}

	@Test
	public void pollRunsEvery45SecondsOnlyWhileAConversationIsOpen() {
		User tang = logIn(TANG_EMAIL, TANG_PASSWORD);
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		MainActivity main = open(MainActivity.class);
		// Delivered before the send, so its immediate poll misses the new message.
		deliverService();
		send(tang, DEMO_UID, "在吗？");
		// 45 seconds with no conversation open brings no new fetch, so the tab still lists only
		// the seeded message.
		pass(45);
		MessageActivity tab = msgTab(main);
		await(Arrays.asList("糖糖: " + SEED_MSG + " (1)"), tab);

		row(tab, R.id.pull_refresh_private_msg_list, 0).performClick();
		PrivateMsgActivity chat = (PrivateMsgActivity) follow();
		// Opening the conversation asks to start FansService again, and delivering that start
		// polls at once and fetches the message.
		deliverService();
		await(Arrays.asList("< " + SEED_MSG, "< 在吗？"), chat);
		send(tang, DEMO_UID, "快回我");
		// With the conversation open, 45 seconds is enough for the next poll.
		pass(45);
		await(Arrays.asList("< " + SEED_MSG, "< 在吗？", "< 快回我"), chat);
	}

	@Test
	public void systemMessagesShowInTheirTabAndAreReadWhenItIsShown() {
		// Queued before login, so the first poll fetches it together with the seeded one.
		server.sendSystemMessage(DEMO_UID, "周末应援活动开始报名啦！");
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		MainActivity main = open(MainActivity.class);
		deliverService();
		// Two system messages and one private message make 3.
		await("msg 3, talk 0", main);

		MessageActivity tab = msgTab(main);
		click(tab, R.id.sys_msg_rb);
		await(Arrays.asList("应援小秘书: 周末应援活动开始报名啦！", "应援小秘书: " + SEED_SYS), tab);
		// Showing the system tab marks both read, which leaves 1 for the private message.
		await("msg 1, talk 0", main);
		assertTrue(MessageLogic.sysMsgGetUnreadList(app()).isEmpty());

		// One that arrives while the tab is shown is read at once and not counted.
		server.sendSystemMessage(DEMO_UID, "应援物资已寄出。");
		// 90 seconds lets a poll run while no conversation is open.
		pass(90);
		// The new message is stored already read, and the badge stays at 1.
		await(1, "select count(*) from sys_message where read=1 and message='应援物资已寄出。'");
		await("msg 1, talk 0", main);
	}

	@Test
	public void longPressDeletesAConversationOrASystemMessageAndClearEmptiesOne() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		MainActivity main = open(MainActivity.class);
		deliverService();
		MessageActivity tab = msgTab(main);
		await(Arrays.asList("糖糖: " + SEED_MSG + " (1)"), tab);
		// Long press and then the confirm dialog's positive button delete the row and its stored
		// messages.
		deleteRow(tab, R.id.pull_refresh_private_msg_list);
		await(Collections.emptyList(), tab);
		await(0, "select count(*) from private_message");

		click(tab, R.id.sys_msg_rb);
		await(Arrays.asList("应援小秘书: " + SEED_SYS), tab);
		deleteRow(tab, R.id.pull_refresh_sys_msg_list);
		await(Collections.emptyList(), tab);
		await(0, "select count(*) from sys_message");

		// Opened from the profile's message button, which sends no msgId.
		PrivateMsgActivity chat = open(PrivateMsgActivity.class, new Intent(app(), PrivateMsgActivity.class)
				.putExtra("tuid", TANG_UID).putExtra("type", 1).putExtra("nickname", "糖糖"));
		type(chat, "我们换个时间聊");
		await(Arrays.asList("> 我们换个时间聊"), chat);
		// Clear empties both the screen and the private_message table.
		click(chat, R.id.clear_data_btn);
		await(Collections.emptyList(), chat);
		await(0, "select count(*) from private_message");
	}

	@Test
	public void aBlacklistedPairGetsTheServersMessageInstead() {
		logIn(TANG_EMAIL, TANG_PASSWORD);
		// While logged in as the second account, it blacklists the demo account.
		SayBarLogic.setBlack(DEMO_UID, "MessagesTest", app());
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		// The demo account blacklists the weibo account.
		SayBarLogic.setBlack(JIE_UID, "MessagesTest", app());

		PrivateMsgActivity chat = open(PrivateMsgActivity.class, new Intent(app(), PrivateMsgActivity.class)
				.putExtra("tuid", TANG_UID).putExtra("type", 1).putExtra("nickname", "糖糖"));
		// After the refusal the text stays in the input.
		assertEquals("您已被对方拉黑，无法私聊。", refusal(chat));
		assertEquals("在吗？", ((EditText) chat.findViewById(R.id.send_private_msg_et)).getText().toString());

		chat = open(PrivateMsgActivity.class, new Intent(app(), PrivateMsgActivity.class)
				.putExtra("msgId", JIE_UID).putExtra("tuid", JIE_UID).putExtra("type", 3).putExtra("nickname", "阿杰"));
		assertEquals("您已将对方拉黑，无法私聊。", refusal(chat));
		// Neither refused message was stored.
		assertEquals(0, count("select count(*) from private_message"));
	}

	@Test
	public void pollStopsAtTheFirstStoredIdAndMarksTheWholeListRead() {
		User tang = logIn(TANG_EMAIL, TANG_PASSWORD);
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		send(tang, DEMO_UID, "新消息");
		// The seeded message was stored by an earlier poll whose read mark never reached the server.
		Map<String, String> stored = new HashMap<String, String>();
		stored.put("id", "1");
		stored.put("login_id", DEMO_UID);
		stored.put("uid", TANG_UID);
		stored.put("msgid", TANG_UID);
		stored.put("message", SEED_MSG);
		stored.put("read", "0");
		// Row id 1 matches the server id of the seeded message, so the poll stops there.
		FansApplication.mDBOpenHelper.insert(stored, "private_message");
		open(MainActivity.class);
		deliverService();
		// Only the newer message is added.
		await(1, "select count(*) from private_message where message='新消息'");
		// The stored row is not duplicated.
		assertEquals(1, count("select count(*) from private_message where id='1'"));
		// Every fetched message is marked read, the already stored one included.
		assertTrue(MessageLogic.privateMsgUnreadList(app()).isEmpty());
	}

	@Test
	public void badgesCountUnreadMessagesAndNewReplies() {
		logIn(TANG_EMAIL, TANG_PASSWORD);
		// A reply to a say the demo user keeps as a favourite, and one to a say of the demo user's own.
		SayBarLogic.comment("1", "谢谢支持", "0", "MessagesTest", app());
		SayBarLogic.comment("2", "每天都来", "0", "MessagesTest", app());
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		MainActivity main = open(MainActivity.class);
		deliverService();
		// The two replies give talk 2; msg 2 is the two seeded unread messages.
		await("msg 2, talk 2", main);

		click(main, R.id.rb_talk);
		Activity talk = main.getLocalActivityManager().getCurrentActivity();
		// Both talk markers show.
		await(View.VISIBLE, talk.findViewById(R.id.ivMyFav));
		await(View.VISIBLE, talk.findViewById(R.id.ivMySay));
		click(main, R.id.rb_game);
		// The game tab shows its rob_new marker.
		await(View.VISIBLE, main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.rob_new));

		// The server cleared its counts, so the next poll adds nothing to the stored ones.
		pass(90);
		// The stored favourite and own-say counts still add up to 2.
		assertEquals(2, count("select bbs_fav + bbs_mine from remind_message"));
	}

	// ---- the device

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}
	/** Another user sends a private message from their own phone (their session, the app's call). */
	private void send(User from, String tuid, String text) {
		// Swaps the configured user so MessageLogic sends with that account's session, then puts
		// the logged-in user back; code "0" is the success reply.
		User me = Configuration.getConfiguration().getUser();
		Configuration.getConfiguration().setUser(from);
		assertEquals("0", ((PrivateMessage) MessageLogic.sendPrivateMsg(tuid, text, "MessagesTest", app()).getData()).getCode());
		Configuration.getConfiguration().setUser(me);
	}

	/** Starts FansService with the intent the app sent last, and lets the poll it runs at once finish. */
	private void deliverService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (service == null) {
			// create runs once per test; later deliveries send a new start command to the same
			// service.
			service = Robolectric.buildService(FansService.class, intent).create();
		}
		service.withIntent(intent).startCommand(0, ++startId);
		idlePoller();
	}

	/** Moves the clock on, so the poller's delayed run falls due if its interval has passed. */
	private void pass(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		idlePoller();
	}

	/** Waits for the poller's thread to finish what is due, then lets the screens take its broadcasts. */
	private void idlePoller() {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			// The poller's looper is picked by its thread name, backgroud_thread.
			if ("backgroud_thread".equals(looper.getThread().getName())) {
				shadowOf(looper).idle();
			}
		}
		// settle then lets the main thread deliver the poller's broadcasts to the screens.
		settle();
	}

	private MessageActivity msgTab(MainActivity main) {
		click(main, R.id.rb_msg);
		settle();
		return (MessageActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	private void type(PrivateMsgActivity chat, String text) {
		((EditText) chat.findViewById(R.id.send_private_msg_et)).setText(text);
		click(chat, R.id.send_private_msg_btn);
	}

	/** Sends "在吗？" and returns the toast that answers it. */
	private String refusal(PrivateMsgActivity chat) {
		// Reset so that no earlier toast can satisfy the wait.
		ShadowToast.reset();
		type(chat, "在吗？");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		return lastToast();
	}

	private View row(Activity activity, int listId, int position) {
		// PullToRefreshListView wraps a ListView whose adapter may carry header views.
		ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		return rows(list).getView(position, null, list);
	}

	private void deleteRow(MessageActivity tab, int listId) {
		row(tab, listId, 0).performLongClick();
		// Confirms the delete dialog that the long press opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static Adapter rows(ListView list) {
		Adapter adapter = list.getAdapter();
		// Header views would shift positions, so the wrapped adapter is used to index rows from 0.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The count a row's badge draws, 0 while it is hidden. */
	private static int unread(View badge) {
		try {
			// The badge's num field is read by reflection, and a hidden badge counts as 0.
			Field num = BadgeView.class.getDeclaredField("num");
			num.setAccessible(true);
			return badge.getVisibility() == View.VISIBLE ? num.getInt(badge) : 0;
		} catch (ReflectiveOperationException e) {
			// A missing or unreadable field becomes a test failure.
			throw new AssertionError(e);
		}
	}

	private static int count(String sql) {
		Cursor c = FansApplication.mDBOpenHelper.getReadableDatabase().rawQuery(sql, null);
		// count(*) always returns exactly one row, so the first column of the first row is the
		// answer.
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** Waits until what the screen shows (or the count the SQL gives) equals expected. */
	private void await(final Object expected, final Object what) {
		try {
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return expected.equals(seen(what));
				}
			});
		} catch (AssertionError timedOut) {
			// On timeout, assertEquals fails with both values in its message; if they happen to
			// match by now, the original timeout is rethrown.
			assertEquals(expected, seen(what));
			throw timedOut;
		}
	}

	/**
	 * The tab bar's msg and talk counts; a conversation as "< partner's" and "> own" messages; the
	 * shown msg-tab list as "name: text (unread)"; a view's visibility; or a count.
	 */
	private Object seen(Object what) {
		// Chosen by type: a String is SQL, a View gives its visibility, MainActivity gives the
		// badge pair, and any other activity gives its list.
		if (what instanceof String) {
			return count((String) what);
		}
		if (what instanceof View) {
			return ((View) what).getVisibility();
		}
		if (what instanceof MainActivity) {
			BadgeRadioGroup bar = (BadgeRadioGroup) ((Activity) what).findViewById(R.id.main_radio);
			// Index 3 holds the msg tab's badge and index 2 the talk tab's.
			return "msg " + bar.getBadgeNumAtIndex(3) + ", talk " + bar.getBadgeNumAtIndex(2);
		}
		List<String> shown = new ArrayList<String>();
		Activity activity = (Activity) what;
		// A conversation uses its message list; the msg tab uses whichever of its two lists is
		// visible.
		int listId = activity instanceof PrivateMsgActivity ? R.id.pull_refresh_msg_list
				: activity.findViewById(R.id.pull_refresh_private_msg_list).getVisibility() == View.VISIBLE
						? R.id.pull_refresh_private_msg_list : R.id.pull_refresh_sys_msg_list;
		ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		for (int i = 0; i < rows(list).getCount(); i++) {
			View row = rows(list).getView(i, null, list);
			String content = ((TextView) row.findViewById(R.id.content_tv)).getText().toString();
			if (activity instanceof PrivateMsgActivity) {
				// Item view type 1 marks the partner's messages, shown as "< ".
				shown.add((rows(list).getItemViewType(i) == 1 ? "< " : "> ") + content);
			} else {
				String line = ((TextView) row.findViewById(R.id.name_tv)).getText() + ": " + content;
				if (listId == R.id.pull_refresh_private_msg_list) {
					// The unread badge is the second child of the avatar's parent.
					line += " (" + unread(((ViewGroup) row.findViewById(R.id.avatar_iv).getParent()).getChildAt(1)) + ")";
				}
				shown.add(line);
			}
		}
		return shown;
	}
}
