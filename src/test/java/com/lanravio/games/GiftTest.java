/*
 * Drives the free-gift screens end to end under Robolectric: the gift list in RobPlayActivity, a
 * gift's detail screen and its rob popup, sharing, and claiming through GetGiftActivity,
 * MyGiftActivity and MyGiftDetailActivity. The helpers chain in order. giftList waits for the list
 * adapter. gift clicks a row, follows the started detail screen and waits for its total. rob taps
 * a button and waits for the popup's progress bar to hide before reading the tip. popup always
 * reads the latest popup window, so it must be called after the click that shows one. Each test
 * logs in first.
 */
package com.lanravio.games;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravio.R;
import com.lanravio.activity.GetGiftActivity;
import com.lanravio.activity.MyGiftActivity;
import com.lanravio.activity.MyGiftDetailActivity;
import com.lanravio.activity.OriginalPicViewActivity;
import com.lanravio.activity.RobDetailActivity;
import com.lanravio.activity.RobPlayActivity;
import com.lanravio.activity.UserProfileActivity;
import com.lanravio.oauth.sina.Weibo;
import com.lanravio.view.HorizontalListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Free gifts: the list, a gift, robbing it, sharing it and claiming a won one. */
public class GiftTest extends GamesCase {

	/** The gift list as the game dialog opens it, loaded. */
	private Activity giftList() {
		// The test treats a set adapter as the sign that the first load is done; counts and rows
		// read earlier would be missing.
		final Activity rob = open(RobPlayActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list(rob).getAdapter() != null;
			}
		});
		return rob;
	}

	private ListView list(Activity activity) {
		// One helper serves both lists: the rob screen's list, or the my-gifts list for any other
		// activity; another activity type would look up an id it lacks and get null.
		return (ListView) activity.findViewById(activity instanceof RobPlayActivity ? R.id.rob_listview : R.id.mygifts_listview);
	}

	private View row(Activity activity, int position) {
		ListView list = list(activity);
		// Builds a fresh row from the adapter with no convertView, so texts and clicks come from
		// the adapter's getView rather than from whatever children the list has laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private String rowText(Activity activity, int position, int id) {
		return ((TextView) row(activity, position).findViewById(id)).getText().toString();
	}

	/** Opens the gift of that row of the list and waits for its total (the seed's 10, 50, 2 and 5). */
	private Activity gift(Activity list, int position) {
		// The row click starts the detail screen, and follow returns the activity that click
		// started.
		row(list, position).performClick();
		Activity detail = follow();
		// The expected total is picked by position from a fixed array, so only positions 0 to 3
		// work. For example, gift(rob, 1) waits for "50", and position 4 throws
		// ArrayIndexOutOfBoundsException.
		waitText(detail, R.id.gift_total_tv, new String[] { "10", "50", "2", "5" }[position]);
		return detail;
	}

	/** Taps rob (on the screen or in its popup) and waits for the popup's answer. */
	private String rob(Activity detail, int button) {
		// The main rob button sits on the detail screen; other buttons such as try again sit in
		// the popup that is already open, so they are clicked there.
		if (button == R.id.rob_button) {
			click(detail, button);
		} else {
			popup().findViewById(button).performClick();
		}
		// Looked up after the click, so it is the latest popup, the one that will show this rob's
		// answer.
		final View popup = popup();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A GONE progress bar marks that the answer has arrived; reading the tip sooner
				// could return earlier or empty text.
				return popup.findViewById(R.id.progressBar1).getVisibility() == View.GONE;
			}
		});
		return ((TextView) popup.findViewById(R.id.popupwindow_tip_tv)).getText().toString();
	}

	private View popup() {
		// Returns the content of the most recent PopupWindow the application showed; it throws
		// NullPointerException if none has been shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void giftListShowsWhatRemainsAndAGiftShowsItsPicturesAndLuckyUsers() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		Activity rob = giftList();
		// Four gifts are listed. Row 0 still has stock, so its two tips show the wording for
		// remaining and the count 7. Row 3 has ended, so both tips show the ended wording.
		assertEquals(4, list(rob).getAdapter().getCount());
		assertEquals("剩余", rowText(rob, 0, R.id.gift_count_tip_tv1));
		assertEquals("7", rowText(rob, 0, R.id.gift_count_tip_tv2));
		assertEquals("已经", rowText(rob, 3, R.id.gift_count_tip_tv1));
		assertEquals("结束", rowText(rob, 3, R.id.gift_count_tip_tv2));

		// Row 0 waits for its total of 10. It shows 7 left, a cost of 50 credits and the account's
		// 500 credits.
		Activity detail = gift(rob, 0);
		assertEquals("签名海报", text(detail, R.id.top_title_tv));
		assertEquals("7", text(detail, R.id.gift_remain_tv));
		assertEquals("50", text(detail, R.id.credits_consume));
		assertEquals("500", text(detail, R.id.my_credits_tv));
		// Only the first picture slot is shown for this gift; tapping it starts the picture viewer
		// with the large image's URL.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.imageView2).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.imageView3).getVisibility());
		click(detail, R.id.imageView2);
		Intent picture = nextStarted();
		assertEquals(OriginalPicViewActivity.class.getName(), picture.getComponent().getClassName());
		assertTrue(picture.getStringExtra("picUrl").endsWith("/gift_1_b.png"));
		HorizontalListView lucky = (HorizontalListView) detail.findViewById(R.id.listview);
		assertEquals(1, lucky.getAdapter().getCount());
		// Simulates a tap on the single lucky user. The profile intent carries source 116 and that
		// user's uid.
		lucky.performItemClick(lucky.getAdapter().getView(0, null, lucky), 0, 0);
		Intent profile = nextStarted();
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(116, profile.getIntExtra("source", 0));
		assertEquals("1001", profile.getStringExtra("uid"));
	}

	@Test
	public void robbingWinsTheGiftOrLosesOnlyTheCredits() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		final Activity rob = giftList();
		// Everyone wins the glow sticks.
		Activity detail = gift(rob, 1);
		// Row 1 costs 10 credits, so 500 becomes 490 and the 50 left become 49.
		assertEquals("亲，你太给力啦！恭喜你抢得“好礼”一份 ！", rob(detail, R.id.rob_button));
		assertEquals("490", text(detail, R.id.my_credits_tv));
		assertEquals("49", text(detail, R.id.gift_remain_tv));
		// The list reloads the count from the server.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "49".equals(rowText(rob, 1, R.id.gift_count_tip_tv2));
			}
		});
		// The get button in the win popup starts the claim screen with gift id 2 and the log id 3
		// of this win.
		popup().findViewById(R.id.get_btn).performClick();
		Intent claim = nextStarted();
		assertEquals(GetGiftActivity.class.getName(), claim.getComponent().getClassName());
		assertEquals("2", claim.getStringExtra("giftId"));
		assertEquals("3", claim.getStringExtra("logid"));

		// The poster is won by 3 in 10: the server draws a win, then a loss.
		server.nextDraws(1, 100);
		// The queued draws are used by the next two robs in order, so this rob wins and the one
		// after it loses.
		detail = gift(rob, 0);
		assertEquals("亲，你太给力啦！恭喜你抢得“好礼”一份 ！", rob(detail, R.id.rob_button));
		// Row 0 costs 50: 490 minus 50 gives 440, and the lost rob below takes it to 390.
		assertEquals("440", text(detail, R.id.my_credits_tv));
		// Give up answers the win popup before the next rob.
		popup().findViewById(R.id.give_up_btn).performClick();
		assertEquals("亲，运气不佳，木有抢到。", rob(detail, R.id.rob_button));
		assertEquals("390", text(detail, R.id.my_credits_tv));
		// After a loss the popup shows its second button group, from which try again is clicked
		// next.
		assertEquals(View.VISIBLE, popup().findViewById(R.id.btn_group_ll2).getVisibility());
		// Another try, then the server's own count of my credits.
		rob(detail, R.id.try_again_btn);
		assertEquals("340", text(detail, R.id.my_credits_tv));
		// Reopening the gift reloads the credits from the server, and these must agree with the
		// 340 the screen worked out itself.
		assertEquals("340", text(gift(rob, 0), R.id.my_credits_tv));
	}

	@Test
	public void aFirstWinIsPostedToWeiboOnce() {
		// 阿杰 signs in with Sina weibo and has won nothing yet; everyone wins the glow sticks.
		logIn(JIE_WEIBO_UID, null);
		// The weibo account logs in by uid with no password.
		Activity detail = gift(giftList(), 1);
		// Counting from the current size keeps any earlier posts out of the check.
		final int posts = Weibo.getPosts().size();
		// Two wins in a row. After the first post, the wait is already met on the second pass, so
		// settle below must give any late second post time to land before the count is checked.
		for (int i = 0; i < 2; i++) {
			assertEquals("亲，你太给力啦！恭喜你抢得“好礼”一份 ！", rob(detail, R.id.rob_button));
			popup().findViewById(R.id.give_up_btn).performClick();
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return Weibo.getPosts().size() > posts;
				}
			});
		}
		settle();
		// Two wins give one post: only the first win is posted.
		assertEquals(posts + 1, Weibo.getPosts().size());
		// The post's first element holds its text, which names the glow-stick gift.
		assertTrue(Weibo.getPosts().get(posts)[0].contains("“应援荧光棒”"));
	}

	@Test
	public void aGiftDescriptionStartsANewLineAtEachLineBreak() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		Activity rob = giftList();
		// Views are kept from two detail screens; settle then lets layout give them real heights
		// to compare.
		View poster = gift(rob, 0).findViewById(R.id.gift_desc_tv);
		View shirt = gift(rob, 3).findViewById(R.id.gift_desc_tv);
		settle();
		// The shirt's description breaks into two short lines, which take more room than the
		// poster's longer one.
		assertTrue(shirt.getHeight() > poster.getHeight());
	}

	@Test
	public void aCountChangeDuringTheFirstLoadLeavesNoLoadingDialog() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		// The replies are held until both loads have started.
		PausedExecutorService network = new PausedExecutorService();
		// AsyncTasks now queue on the paused executor and run only at runAll, so both loads are in
		// flight at the same time.
		ShadowPausedAsyncTask.overrideExecutor(network);
		Activity rob = open(RobPlayActivity.class);
		// A won rob reports the new count while the list is still loading.
		rob.sendBroadcast(new Intent("com.lanravio.GIFT_COUNT_CHANGE_ACTION"));
		// Idling the main looper delivers the broadcast, so the second load starts before any
		// reply.
		shadowOf(Looper.getMainLooper()).idle();
		// Both queued loads now run and reply.
		network.runAll();
		settle();
		// Each load shows its own loading dialog, two in all, and none may still be showing
		// afterwards.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void aGiftSoldOutNotStartedOrTooDearIsNotRobbed() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		Activity rob = giftList();
		// Row 3 has ended, so rob answers with a toast.
		click(gift(rob, 3), R.id.rob_button);
		assertEquals("亲，礼品已经抢完鸟！", lastToast());

		// The tickets open tomorrow: the button counts down to the start.
		Activity tickets = gift(rob, 2);
		click(tickets, R.id.rob_button);
		assertEquals("表急，还木有开始！", lastToast());
		String left = text(tickets, R.id.rob_button);
		// The countdown reads days, hours, minutes and seconds. The day digit is 0 or 1 because
		// the start is the next day. left is passed as the message so a failure shows the text.
		assertTrue(left, left.matches("距离开始还有[01]天\\d+小时\\d+分\\d+秒"));
		// Advancing the main looper one second fires the countdown's tick, so the text must
		// change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(left.equals(text(tickets, R.id.rob_button)));

		// 糖糖 has 150 credits, the tickets cost 200.
		logIn(TANG_EMAIL, TANG_PASSWORD);
		// A fresh list is opened after the user switch, so the screen shows the new account's
		// credits.
		Activity dear = gift(giftList(), 2);
		// 150 is below the 200 the tickets cost, so the rob is refused with a toast.
		assertEquals("150", text(dear, R.id.my_credits_tv));
		click(dear, R.id.rob_button);
		assertEquals("亲，积分不够鸟！", lastToast());
	}

	@Test
	public void sharingAGiftPostsItAndEarnsTheShareCredits() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		Activity detail = gift(giftList(), 0);
		// The share count before the click places the new entry at index shares.
		int shares = ShareSDK.getShares().size();
		click(detail, R.id.share_btn);
		List<HashMap<String, Object>> all = ShareSDK.getShares();
		assertEquals(shares + 1, all.size());
		// The share goes to Sina weibo, and its text contains the free-gift phrase.
		assertEquals(ShareSDK.SINA_WEIBO, all.get(shares).get("platform"));
		assertTrue(((String) all.get(shares).get("text")).contains("抢免费礼物"));
		// bbs.share adds the share credits, and the gift reloads them.
		waitText(detail, R.id.my_credits_tv, "510");
		// Read after the credits reached 510, by which time the share has completed.
		assertEquals("分享成功！", lastToast());
	}

	@Test
	public void aWonGiftIsClaimedWithItsAddressAndThenListedAsClaimed() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		// The my-gift link on the list screen starts MyGiftActivity.
		click(giftList(), R.id.goto_my_gift_ll);
		final Activity mine = follow();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list(mine).getAdapter() != null;
			}
		});
		// Row 0 is the poster the demo account won, still unclaimed.
		assertEquals("签名海报", rowText(mine, 0, R.id.gift_desc_tv));
		assertEquals("未领取", rowText(mine, 0, R.id.gift_receive_tip_tv));
		// An unclaimed row opens the address form.
		row(mine, 0).performClick();
		Activity claim = follow();
		assertEquals(GetGiftActivity.class, claim.getClass());
		assertEquals("签名海报", text(claim, R.id.top_title_tv));
		((EditText) claim.findViewById(R.id.address_et)).setText("广东省广州市天河路1号");
		((EditText) claim.findViewById(R.id.phone_et)).setText("13912345678");
		((EditText) claim.findViewById(R.id.name_et)).setText("李小星");
		// Submitting sends the address. The toast is polled because the reply arrives later, and
		// the form finishes on success.
		click(claim, R.id.commit_btn);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "提交邮寄信息成功".equals(lastToast());
			}
		});
		assertTrue(claim.isFinishing());

		// The finished form has started a fresh my-gift list, which follow picks up.
		final Activity again = follow();
		assertEquals(MyGiftActivity.class, again.getClass());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list(again).getAdapter() != null;
			}
		});
		// The same row now reads claimed and opens the details screen instead of the form.
		assertEquals("已领取", rowText(again, 0, R.id.gift_receive_tip_tv));
		row(again, 0).performClick();
		Activity details = follow();
		assertEquals(MyGiftDetailActivity.class, details.getClass());
		// The details screen puts a label before each stored field.
		assertEquals("我的地址：广东省广州市天河路1号", text(details, R.id.address_tv));
		assertEquals("手机号码：13912345678", text(details, R.id.phone_tv));
		assertEquals("姓名：李小星", text(details, R.id.name_tv));
		// The description fills later than the address fields, so it alone is waited for.
		waitText(details, R.id.gift_desc_tv, "林晓光亲笔签名海报一张，包邮到家。");
		assertEquals(View.VISIBLE, details.findViewById(R.id.imageView2).getVisibility());
		assertEquals(1, ((HorizontalListView) details.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void theAddressFormRefusesEmptyFieldsAndABadPhoneNumber() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		// Opens the form directly with the extras it reads, with address, phone and name all
		// empty.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetGiftActivity.class);
		intent.putExtra("giftId", "1");
		intent.putExtra("logid", "2");
		intent.putExtra("title", "签名海报");
		intent.putExtra("address", "");
		intent.putExtra("phone", "");
		intent.putExtra("name", "");
		Activity claim = open(GetGiftActivity.class, intent);
		// Each row holds an address, a phone number, a name and the toast expected, with one bad
		// field per row in the order the form checks them. A lone space counts as an empty phone,
		// and a number of the right length but the wrong form is refused by format.
		String[][] forms = { { "", "13912345678", "李小星", "邮寄地址不能为空" },
				{ "天河路1号", " ", "李小星", "手机号码不能为空" },
				{ "天河路1号", "12345678901", "李小星", "手机号码格式不正确" },
				{ "天河路1号", "13912345678", "", "姓名不能为空" } };
		for (String[] form : forms) {
			((EditText) claim.findViewById(R.id.address_et)).setText(form[0]);
			((EditText) claim.findViewById(R.id.phone_et)).setText(form[1]);
			((EditText) claim.findViewById(R.id.name_et)).setText(form[2]);
			click(claim, R.id.commit_btn);
			// The toast is read straight after the click, so the check runs before anything is
			// sent.
			assertEquals(form[3], lastToast());
		}
		settle();
		// No row was accepted, so the form is still open.
		assertFalse(claim.isFinishing());
		// Nothing reached the server: the gift is still unclaimed.
		final Activity mine = open(MyGiftActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list(mine).getAdapter() != null;
			}
		});
		assertEquals("未领取", rowText(mine, 0, R.id.gift_receive_tip_tv));
	}
}
