/*
 * Robolectric tests that walk a newcomer from LoginActivity through e-mail registration or weibo
 * sign-in, the star choice, joining a fan group and the finish page to MainActivity. The weibo
 * identities are preset through static signIn calls on Weibo and OAuthV2Client, and an After hook
 * resets them with nulls. Each flow waits on activities finishing, toasts or started intents. It
 * then checks the account saved through Configuration and, where useful, asks LoginLogic or
 * RegisterLogic directly what the server holds. Callers reset ShadowToast before an action whose
 * outcome waitFor must detect.
 */
package com.lanravio.stars;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravio.AppTestCase;
import com.lanravio.R;
import com.lanravio.activity.LoginActivity;
import com.lanravio.activity.MainActivity;
import com.lanravio.activity.MyStarListActivity;
import com.lanravio.activity.RegEmailActivity;
import com.lanravio.activity.RegFinishActivity;
import com.lanravio.activity.RegJoinFansGroupActivity;
import com.lanravio.activity.RegNicknameActivity;
import com.lanravio.activity.StarListActivity;
import com.lanravio.business.LoginLogic;
import com.lanravio.business.RegisterLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.ExistRegistResponseData;
import com.lanravio.models.LoginResponseData;
import com.lanravio.models.User;
import com.lanravio.oauth.sina.Weibo;
import com.lanravio.oauth.tencent.TencentAccessTokenKeeper;
import com.lanravio.view.pulltorefresh.PullToRefreshListView;
import com.tencent.weibo.oauthv2.OAuthV2Client;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Joining the app: e-mail registration and sign-in with Sina or Tencent weibo. */
public class JoinAppTest extends AppTestCase {

	@After
	public void signOutOfWeibo() {
		Weibo.signIn(null, null, null);
		OAuthV2Client.signIn(null, null, null);
	}

	private <T extends Activity> T followTo(Class<T> type) {
		Activity next = follow();
		// Requires the exact class, so a subclass also fails here, and the cast below cannot
		// throw.
		assertEquals(type, next.getClass());
		return type.cast(next);
	}

	private void waitFor(final Activity activity) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Success finishes the activity, while failure leaves it open with a toast. Any
				// toast left over ends the wait at once, which is why callers reset ShadowToast
				// first.
				return activity.isFinishing() || ShadowToast.getLatestToast() != null;
			}
		});
	}

	/** Fills in the registration form and confirms the e-mail in the dialog. */
	private RegEmailActivity register(String email, String nickname) {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.btnReg);
		RegEmailActivity reg = followTo(RegEmailActivity.class);
		((EditText) reg.findViewById(R.id.etUsername)).setText(email);
		((EditText) reg.findViewById(R.id.etPassword)).setText("secret1");
		((EditText) reg.findViewById(R.id.etPasswordConfirm)).setText("secret1");
		((EditText) reg.findViewById(R.id.etNickname)).setText(nickname);
		click(reg, R.id.rbFemale);
		// The right-hand title button does not register straight away; it opens the confirmation
		// dialog fetched next.
		click(reg, R.id.top_btn_right);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Reset right before the confirm so waitFor reacts only to this attempt.
		ShadowToast.reset();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(reg);
		return reg;
	}

	/** The star list of the registration step, loaded. */
	private StarListActivity starChoice() {
		final StarListActivity list = followTo(StarListActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for any rows at all, since the full count depends on what earlier steps
				// added.
				return ((ListView) list.findViewById(R.id.star_list)).getAdapter().getCount() > 0;
			}
		});
		return list;
	}

	private void tapStar(StarListActivity list, String name) {
		ListView view = (ListView) list.findViewById(R.id.star_list);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Rows are bound afresh and unattached; their nickname views still carry the click
			// listener that opens the group.
			TextView row = (TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.star_nickname);
			if (name.equals(row.getText().toString())) {
				row.performClick();
				return;
			}
		}
		// Failing loudly keeps a missing star from turning into a confusing later timeout.
		throw new AssertionError("no star " + name);
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void registerChooseAStarJoinItAndReachTheTabs() {
		RegEmailActivity reg = register("new@example.com", "新粉丝");
		assertTrue(reg.isFinishing());
		User user = Configuration.getConfiguration().getAccountDB(reg);
		assertEquals("new@example.com", user.getUsername());
		// An e-mail account is stored with the usertype "reg", unlike "sina" or "qq" below.
		assertEquals("reg", user.getUsertype());

		StarListActivity list = starChoice();
		tapStar(list, "苏雨晴");
		final RegJoinFansGroupActivity join = followTo(RegJoinFansGroupActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "苏雨晴".equals(text(join, R.id.name_tv));
			}
		});
		// The group had two fans before this user joins.
		assertEquals("2", text(join, R.id.fans_num_tv));
		click(join, R.id.btnJoinFansGroup);
		waitFor(join);
		RegFinishActivity finish = followTo(RegFinishActivity.class);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reg_finish_and_follow_tips_info_str),
				text(finish, R.id.tvFinishTips));
		// The star list finishes only after the remaining queued work runs.
		settle();
		assertTrue(list.isFinishing());
		click(finish, R.id.btnGo);
		MainActivity main = followTo(MainActivity.class);
		final ListView home = ((PullToRefreshListView) main.getLocalActivityManager().getCurrentActivity()
				.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// One followed star plus the extra entry makes a count of two.
				return home.getAdapter().getCount() == 2;
			}
		});
	}

	@Test
	public void skippingTheStarChoiceGoesToTheFinishPage() {
		register("skip@example.com", "跳过的人");
		StarListActivity list = starChoice();
		click(list, R.id.top_btn_left);
		RegFinishActivity finish = followTo(RegFinishActivity.class);
		// Skipping shows the "not follow" message instead of the follow one.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reg_finish_and_not_follow_tips_info_str),
				text(finish, R.id.tvFinishTips));
		click(finish, R.id.btnGo);
		followTo(MainActivity.class);
	}

	@Test
	public void aTakenEmailOrNicknameShowsItsMessage() {
		// DEMO_EMAIL is the account the other tests log in with, so its address is taken.
		RegEmailActivity reg = register(DEMO_EMAIL, "另一个人");
		assertFalse(reg.isFinishing());
		assertEquals("此邮箱地址已注册过，请更换！", lastToast());
		// A fresh address paired with the demo account's nickname fails on the nickname instead.
		reg = register("other@example.com", "小星星");
		assertFalse(reg.isFinishing());
		assertEquals(reg.getString(R.string.reg_nickname_repeat_tips_str), lastToast());
		// Neither refusal stores a session: the saved account's cu stays empty.
		assertEquals("", Configuration.getConfiguration().getAccountDB(reg).getCu());
	}

	@Test
	public void sinaSignInOfAKnownAccountLogsIn() {
		// A uid the server knows, with its nickname and gender "m".
		Weibo.signIn("2093847561", "阿杰", "m");
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.btnSinaOauth);
		waitFor(login);
		followTo(MainActivity.class);
		User user = Configuration.getConfiguration().getAccountDB(login);
		assertEquals("2093847561", user.getUsername());
		assertEquals("sina", user.getUsertype());
		assertEquals("阿杰", user.getNickname());
		// A successful login stores a non-empty cu, unlike the refused paths.
		assertNotEquals("", user.getCu());
	}

	/** Signs in with a Tencent account the server does not know, and takes the nickname step. */
	private RegNicknameActivity tencentNewcomer(String openid) {
		// Gender is given here in the server's form "2". The Sina case below passes "f" and
		// reaches the nickname step as "2".
		OAuthV2Client.signIn(openid, "腾讯新人", "2");
		final LoginActivity login = open(LoginActivity.class);
		click(login, R.id.btnTencentOauth);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The login screen neither finishes nor toasts on this path, so the wait is for
				// the next started intent.
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		assertFalse(login.isFinishing());
		RegNicknameActivity nick = followTo(RegNicknameActivity.class);
		assertEquals("腾讯新人", text(nick, R.id.etNickname));
		// The Tencent openid has been saved before the nickname step runs.
		assertEquals(openid, TencentAccessTokenKeeper.readAccessToken(nick).getOpenid());
		ShadowToast.reset();
		click(nick, R.id.top_btn_right);
		waitFor(nick);
		return nick;
	}

	@Test
	public void tencentSignInOfANewAccountRegistersItWithANickname() {
		RegNicknameActivity nick = tencentNewcomer("qq-openid-1");
		assertTrue(nick.isFinishing());
		User user = Configuration.getConfiguration().getAccountDB(nick);
		assertEquals("qq-openid-1", user.getUsername());
		assertEquals("qq", user.getUsertype());
		assertEquals("腾讯新人", user.getNickname());
		// After registering, the next screen is started with source 100.
		assertEquals(100, nextStarted().getIntExtra("source", 0));
	}

	@Test
	public void anUnknownIdentityIsAskedForANicknameAndNotLoggedIn() {
		Weibo.signIn("5550001", "阿杰", "f");
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.btnSinaOauth);
		settle();
		Intent next = nextStarted();
		assertEquals(RegNicknameActivity.class.getName(), next.getComponent().getClassName());
		// The weibo identity travels in the extras: uid, usertype and the gender mapped from "f"
		// to "2".
		assertEquals("5550001", next.getStringExtra("autoUid"));
		assertEquals("sina", next.getStringExtra("usertype"));
		assertEquals("2", next.getStringExtra("gender"));
		assertEquals("", Configuration.getConfiguration().getAccountDB(login).getCu());
		// Asked directly, the server refuses autoLogin for this uid with a non-zero code.
		LoginResponseData refused = (LoginResponseData) LoginLogic.autoLogin("5550001", "sina", "", login).getData();
		assertNotEquals(0, refused.getCode());
		// The weibo nickname is taken here: the nickname step says so and stays.
		RegNicknameActivity nick = open(RegNicknameActivity.class, next);
		ShadowToast.reset();
		click(nick, R.id.top_btn_right);
		waitFor(nick);
		assertFalse(nick.isFinishing());
		assertEquals(nick.getString(R.string.reg_nickname_repeat_tips_str), lastToast());
		// The server's exist check for the uid still gives stat 0 after the refused nickname.
		assertEquals(0, ((ExistRegistResponseData) RegisterLogic.exist("5550001", "sina", "", login).getData()).getStat());
	}

	@Test
	public void aWeiboUserSharesAfterJoiningAndLighting() {
		// Posts already recorded are counted first, so this test's shares are found by index. With
		// three earlier posts, the join share lands at index 3 and the lighting share at index 4.
		int posts = OAuthV2Client.getPosts().size();
		tencentNewcomer("qq-openid-2");
		StarListActivity list = starChoice();
		// No one follows 王子墨 yet: the newcomer becomes its creator, which is shared.
		tapStar(list, "王子墨");
		final RegJoinFansGroupActivity join = followTo(RegJoinFansGroupActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "王子墨".equals(text(join, R.id.name_tv));
			}
		});
		click(join, R.id.btnJoinFansGroup);
		waitFor(join);
		RegFinishActivity finish = followTo(RegFinishActivity.class);
		// When the user founds the group, the finish text names the star instead of using the
		// fixed follow message.
		assertTrue(text(finish, R.id.tvFinishTips).contains("王子墨"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return OAuthV2Client.getPosts().size() > 0;
			}
		});
		List<String[]> sent = OAuthV2Client.getPosts();
		assertEquals(posts + 1, sent.size());
		// Element 0 of a recorded post is its text, formatted with the star's name.
		assertEquals(finish.getString(R.string.reg_finish_sync_tx_weibo_str, "王子墨"), sent.get(posts)[0]);

		// The first glow stick ever is shared too.
		click(finish, R.id.btnGo);
		MainActivity main = followTo(MainActivity.class);
		final MyStarListActivity home = (MyStarListActivity) main.getLocalActivityManager().getCurrentActivity();
		final ListView rows = ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 2;
			}
		});
		// Row 0 must be attached already; getChildAt gives null before layout.
		rows.getChildAt(0).findViewById(R.id.glow_stick_iv).performClick();
		// A final copy for the anonymous class. It is also the index where the lighting share must
		// land.
		final int before = posts + 1;
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return OAuthV2Client.getPosts().size() > before;
			}
		});
		assertEquals(home.getString(R.string.first_lighting_sync_tx_weibo_str, "王子墨"), OAuthV2Client.getPosts().get(before)[0]);
	}
}
