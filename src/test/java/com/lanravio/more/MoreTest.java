/*
 * Drives the More tab and the screens it opens with Robolectric, checking both what each screen
 * shows and what the logic layer and the local account store report afterwards. openMore logs in
 * and builds MainActivity, keeping its controller in mainController so closeMain can tear it down
 * after every test. openFromMore and openEdit build on openMore. openEdit leaves myProfile and
 * toEdit set for returnToProfile, so returnToProfile must only run after openEdit. Direct calls to
 * RegisterLogic, LoginLogic and PlayLogic read state without going through any screen, so a
 * screen's claim of success can be checked against it.
 */
package com.lanravio.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravio.AppTestCase;
import com.lanravio.R;
import com.lanravio.activity.AboutActivity;
import com.lanravio.activity.FeedbackActivity;
import com.lanravio.activity.ForgotPasswordActivity;
import com.lanravio.activity.HelpActivity;
import com.lanravio.activity.HelpDetailActivity;
import com.lanravio.activity.HelpDetailActivity2;
import com.lanravio.activity.LoginActivity;
import com.lanravio.activity.MainActivity;
import com.lanravio.activity.ModifyPwdActivity;
import com.lanravio.activity.MoreActivity;
import com.lanravio.activity.PrivateMsgActivity;
import com.lanravio.activity.UserProfileActivity;
import com.lanravio.activity.UserProfileEditActivity;
import com.lanravio.business.LoginLogic;
import com.lanravio.business.PlayLogic;
import com.lanravio.business.RegisterLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.Globle;
import com.lanravio.models.LoginResponseData;
import com.lanravio.models.Profile;
import com.lanravio.models.User;
import com.lanravio.service.FansService;
import com.lanravio.utils.MD5;
import com.lanravio.view.HorizontalListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More tab: profiles, password, help, feedback, about, image cache and logout. */
public class MoreTest extends AppTestCase {

	/**
	 * Kept so closeMain can pause, stop and destroy the tabs host after each test; a test that
	 * tears the host down itself sets this to null so teardown skips it.
	 */
	private ActivityController<MainActivity> mainController;
	private MainActivity main;
	/**
	 * Both are set by openEdit: the profile screen that launched the editor, and the intent it
	 * used. returnToProfile needs both to deliver the editor's result.
	 */
	private UserProfileActivity myProfile;
	private Intent toEdit;

	@After
	public void closeMain() {
		if (mainController != null) {
			try {
				mainController.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// destroyed by the test
			}
		}
	}
	/** Logs in, opens the main tabs and the More tab. */
	private MoreActivity openMore() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		// setup() runs the create, start and resume steps, so the tab bar exists before the More
		// button is clicked.
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
		click(main, R.id.rb_more);
		settle();
		// The tabs host their screens as child activities, so the More screen is the local
		// activity manager's current activity rather than a started intent.
		return (MoreActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Clicks a More button and opens the screen it starts. */
	private Activity openFromMore(int button) {
		MoreActivity more = openMore();
		click(more, button);
		// Callers cast the returned screen, so a button that opens a different screen fails with a
		// ClassCastException.
		return follow();
	}

	private void waitForToastOrFinish(final Activity activity) {
		// The wait ends as soon as the screen is finishing or any toast exists. Tests therefore
		// reset ShadowToast before the action whose toast they wait for; otherwise an older toast
		// would end the wait at once.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing() || ShadowToast.getLatestToast() != null;
			}
		});
	}

	private void waitForProfile(final UserProfileActivity profile) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends when the scUserProfile view turns VISIBLE; tests read profile
				// fields only after that.
				return profile.findViewById(R.id.scUserProfile).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** More → my profile → edit, as the user goes there. */
	private UserProfileEditActivity openEdit() {
		myProfile = (UserProfileActivity) openFromMore(R.id.btnMyProfile);
		waitForProfile(myProfile);
		click(myProfile, R.id.top_btn_right);
		// The editor is started for result. Its intent is kept in toEdit both to build the editor
		// and to match the editor's result later.
		toEdit = shadowOf(myProfile).getNextStartedActivityForResult().intent;
		// The editor is built from that very intent, so extras such as province_code reach it as
		// they would on a device.
		UserProfileEditActivity edit = open(UserProfileEditActivity.class, toEdit);
		settle();
		return edit;
	}

	/** Hands the edit screen's result to the profile, as the system does when it closes. */
	private void returnToProfile(Activity edit) {
		// Delivers the editor's result code and data to the profile under the original request.
		shadowOf(myProfile).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private Profile serverProfile(String uid) {
		// Fetches the profile straight through RegisterLogic, bypassing every screen, so
		// assertions see stored state rather than what a screen displays.
		return (Profile) RegisterLogic.getProfile(uid, "UserProfileActivity", RuntimeEnvironment.getApplication()).getData();
	}

	private String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * The expected register date is now minus 30 days. 30 * 86400000L = 2,592,000,000 ms, which
	 * needs the long literal because it exceeds Integer.MAX_VALUE (2,147,483,647).
	 */
	@Test
	public void myProfileShowsTheAccount() {
		UserProfileActivity profile = (UserProfileActivity) openFromMore(R.id.btnMyProfile);
		waitForProfile(profile);
		assertEquals("小星星", text(profile, R.id.tvNickname));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.ivGenderIcon).getVisibility());
		assertEquals("今天也要元气满满", text(profile, R.id.tvMood));
		assertEquals("广东广州", text(profile, R.id.tvProvince));
		// Birth shows only month and day. The edit test later checks that a 10 January birth gives
		// 魔羯座.
		assertEquals("03-21", text(profile, R.id.tvBirth));
		assertEquals("牡羊座", text(profile, R.id.tvConstellation));
		// Registered 30 days before the server started.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis() - 30 * 86400000L)),
				text(profile, R.id.tvRegDate));
		assertEquals("1", text(profile, R.id.tvSayTotal));
		assertEquals(3, ((HorizontalListView) profile.findViewById(R.id.listview)).getAdapter().getCount());
		// Your own profile: the edit button, no block or message buttons.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.top_btn_right).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.userProfileBottomLayout).getVisibility());
	}

	@Test
	public void otherProfileBlocksUnblocksAndMessages() {
		logIn(DEMO_EMAIL, DEMO_PASSWORD);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class);
		// With uid 1003 rather than the logged-in account, the edit button is hidden and the block
		// and message buttons are used.
		intent.putExtra("source", 116);
		// As the fans rank opens it.
		intent.putExtra("uid", "1003");
		intent.putExtra("nickname", "糖糖");
		UserProfileActivity profile = open(UserProfileActivity.class, intent);
		waitForProfile(profile);
		assertEquals("糖糖", text(profile, R.id.tvNickname));
		assertEquals(View.INVISIBLE, profile.findViewById(R.id.top_btn_right).getVisibility());

		click(profile, R.id.btnSayHi);
		Intent hi = nextStarted();
		assertEquals(PrivateMsgActivity.class.getName(), hi.getComponent().getClassName());
		assertEquals("1003", hi.getStringExtra("tuid"));
		// Say-hi and direct message both open PrivateMsgActivity for uid 1003; the type extra
		// tells them apart. Say-hi uses 2 with the default greeting as content, direct message
		// uses 1 with the nickname.
		assertEquals(2, hi.getIntExtra("type", 0));
		assertEquals(string(R.string.say_hi_default_content_str), hi.getStringExtra("content"));
		click(profile, R.id.btnDm);
		Intent dm = nextStarted();
		assertEquals(1, dm.getIntExtra("type", 0));
		assertEquals("糖糖", dm.getStringExtra("nickname"));

		// Cleared before each block toggle so waitForToastOrFinish waits for this click's toast.
		ShadowToast.reset();
		click(profile, R.id.btnSetBlack);
		waitForToastOrFinish(profile);
		assertEquals(string(R.string.set_black_success_str), lastToast());
		// After blocking, the button reads as unblock and direct message is hidden. serverProfile
		// confirms the flag is "1" on the server; unblocking later sets it back to "0".
		assertEquals(string(R.string.set_un_black_str), text(profile, R.id.btnSetBlack));
		assertEquals(View.GONE, profile.findViewById(R.id.btnDm).getVisibility());
		assertEquals("1", serverProfile("1003").getIs_black());

		ShadowToast.reset();
		click(profile, R.id.btnSetBlack);
		waitForToastOrFinish(profile);
		assertEquals(string(R.string.set_un_black_success_str), lastToast());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.btnSayHi).getVisibility());
		assertEquals("0", serverProfile("1003").getIs_black());
	}

	@Test
	public void editedProfileIsSavedAndShown() {
		UserProfileEditActivity edit = openEdit();
		assertEquals("小星星", text(edit, R.id.etNickname));
		// The profile passes its stored province and city codes to the editor in the start intent.
		assertEquals("440000", toEdit.getStringExtra("province_code"));
		assertEquals("440100", toEdit.getStringExtra("city_code"));
		type(edit, R.id.etNickname, "大星星");
		type(edit, R.id.etMood, "新的心情");

		// Province, then city, from the bundled list.
		click(edit, R.id.tvProvince);
		// Choosing a province opens a second dialog, so each getLatestAlertDialog call picks up
		// whichever dialog is current: provinces first, then cities.
		ShadowAlertDialog provinces = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		provinces.clickOnItem(Arrays.asList(provinces.getItems()).indexOf("浙江"));
		ShadowAlertDialog cities = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		cities.clickOnItem(Arrays.asList(cities.getItems()).indexOf("杭州"));
		assertEquals("浙江杭州", text(edit, R.id.tvProvince));

		click(edit, R.id.tvBirth);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, so (1990, 0, 10) is 10 January 1990, shown as
		// 1990-01-10. On the profile it becomes 01-10, with the constellation 魔羯座.
		date.updateDate(1990, 0, 10);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("1990-01-10", text(edit, R.id.tvBirth));

		click(edit, R.id.top_btn_right);
		waitForToastOrFinish(edit);
		assertTrue(edit.isFinishing());
		// The saved nickname is already in the local account store when the editor finishes,
		// before the profile reloads.
		assertEquals("大星星", Configuration.getConfiguration().getAccountDB(edit).getNickname());

		// The profile reloads on the edit screen's result.
		returnToProfile(edit);
		// The profile reloads in the background after the result, so the test polls for the new
		// nickname before reading the other fields.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "大星星".equals(text(myProfile, R.id.tvNickname));
			}
		});
		assertEquals("新的心情", text(myProfile, R.id.tvMood));
		assertEquals("浙江杭州", text(myProfile, R.id.tvProvince));
		assertEquals("01-10", text(myProfile, R.id.tvBirth));
		assertEquals("魔羯座", text(myProfile, R.id.tvConstellation));
	}

	@Test
	public void avatarPictureIsUploaded() throws Exception {
		final UserProfileEditActivity edit = openEdit();
		// A picture picked from the gallery.
		File picture = new File(edit.getCacheDir(), "me.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The content resolver answers this uri with a one-row cursor whose _data column holds the
		// PNG's path, so resolving the picked uri leads to the file.
		Uri uri = Uri.parse("content://gallery/images/7");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList("_data"));
		cursor.setResults(new Object[][] { { picture.getPath() } });
		shadowOf(edit.getContentResolver()).setCursor(uri, cursor);
		String oldAvatar = serverProfile("1001").getAvatar();

		click(edit, R.id.ivAvatar);
		// Clicking the avatar starts an ACTION_PICK for result; answering it with RESULT_OK and
		// the uri hands the editor the picture.
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The upload runs in the background; the wait ends once the editor has set result
				// code 118.
				return shadowOf(edit).getResultCode() == 118;
			}
		});
		String newAvatar = serverProfile("1001").getAvatar();
		// The server's avatar value changed, and the local account store holds the same new value.
		assertNotEquals(oldAvatar, newAvatar);
		assertEquals(newAvatar, Configuration.getConfiguration().getAccountDB(edit).getAvatar());
	}

	@Test
	public void emptyNicknameIsRefused() {
		UserProfileEditActivity edit = openEdit();
		// ivNicknameClose empties the nickname field. Saving must then stop locally with a toast,
		// keep the screen open and leave the server's nickname untouched.
		click(edit, R.id.ivNicknameClose);
		click(edit, R.id.top_btn_right);
		settle();
		assertEquals(string(R.string.input_text_not_allow_empty_nickname_tips_str), lastToast());
		assertFalse(edit.isFinishing());
		assertEquals("小星星", serverProfile("1001").getNickname());
	}

	@Test
	public void passwordChangeLogsInAgain() {
		ModifyPwdActivity pwd = (ModifyPwdActivity) openFromMore(R.id.btnModifyPwd);
		// The session token before the change, kept to show that a new one is issued.
		String oldCu = Configuration.getConfiguration().getUser().getCu();
		type(pwd, R.id.etOldPwd, DEMO_PASSWORD);
		type(pwd, R.id.etNewPwd, "newpass1");
		type(pwd, R.id.etPwdConfirm, "newpass1");
		ShadowToast.reset();
		click(pwd, R.id.top_btn_right);
		waitForToastOrFinish(pwd);
		assertTrue(pwd.isFinishing());
		assertEquals(string(R.string.modify_password_success_str), lastToast());
		User stored = Configuration.getConfiguration().getAccountDB(pwd);
		// The account store keeps the MD5 of the new password, not the plain text.
		assertEquals(MD5.md5("newpass1"), stored.getPassword());
		assertNotEquals(oldCu, stored.getCu());
		// The new session works, and the old password no longer logs in.
		assertNotEquals("", PlayLogic.getMyCredit("GamesActivity", pwd).getData());
		assertEquals(1103, ((LoginResponseData) LoginLogic.login(DEMO_EMAIL, MD5.md5(DEMO_PASSWORD), "LoginActivity",
				pwd).getData()).getCode());
	}

	@Test
	public void passwordChangedButTheLoginAfterItFailsKeepsTheNewPassword() {
		ModifyPwdActivity pwd = (ModifyPwdActivity) openFromMore(R.id.btnModifyPwd);
		// AsyncTasks queue on this executor until runAll, which lets the test act between the
		// password change and the login that follows it.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		type(pwd, R.id.etOldPwd, DEMO_PASSWORD);
		type(pwd, R.id.etNewPwd, "newpass1");
		type(pwd, R.id.etPwdConfirm, "newpass1");
		click(pwd, R.id.top_btn_right);
		// The first runAll runs the change request. The login queued after it runs only at the
		// second runAll, once the network has been removed.
		tasks.runAll();
		settle();
		// The change went through; the network drops before the login after it.
		shadowOf((ConnectivityManager) pwd.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowToast.reset();
		tasks.runAll();
		settle();
		// The login fails with the network toast and the screen stays open. Even so, both the
		// in-memory user and the account store already hold the new password hash.
		assertEquals("哎呀，网络不给力，请稍后再试。", lastToast());
		assertFalse(pwd.isFinishing());
		assertEquals(MD5.md5("newpass1"), Configuration.getConfiguration().getUser().getPassword());
		assertEquals(MD5.md5("newpass1"), Configuration.getConfiguration().getAccountDB(pwd).getPassword());
	}

	@Test
	public void wrongOldOrMismatchedNewPasswordIsRefused() {
		ModifyPwdActivity pwd = (ModifyPwdActivity) openFromMore(R.id.btnModifyPwd);
		type(pwd, R.id.etOldPwd, DEMO_PASSWORD);
		type(pwd, R.id.etNewPwd, "newpass1");
		type(pwd, R.id.etPwdConfirm, "newpass2");
		click(pwd, R.id.top_btn_right);
		// Mismatched new passwords are caught before any request, so the toast is checked at once
		// without waiting.
		assertEquals(string(R.string.reg_password_not_same_str), lastToast());

		type(pwd, R.id.etOldPwd, "not-my-password");
		type(pwd, R.id.etPwdConfirm, "newpass1");
		ShadowToast.reset();
		click(pwd, R.id.top_btn_right);
		waitForToastOrFinish(pwd);
		assertFalse(pwd.isFinishing());
		assertEquals("原密码错误", lastToast());
		// A wrong old password leaves the account unchanged: the original password still logs in
		// with code 0.
		assertEquals(0, ((LoginResponseData) LoginLogic.login(DEMO_EMAIL, MD5.md5(DEMO_PASSWORD), "LoginActivity",
				pwd).getData()).getCode());
	}

	@Test
	public void forgottenPasswordKnownAndUnknownEmail() {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.forgotPwdLayout);
		ForgotPasswordActivity forgot = (ForgotPasswordActivity) follow();
		// An unregistered address gets an error toast and the screen stays open. The registered
		// address then finishes the screen with the sent toast.
		type(forgot, R.id.etEmail, "nobody@example.com");
		click(forgot, R.id.btnResetPwd);
		waitForToastOrFinish(forgot);
		assertFalse(forgot.isFinishing());
		assertEquals("该邮箱尚未注册", lastToast());

		type(forgot, R.id.etEmail, DEMO_EMAIL);
		ShadowToast.reset();
		click(forgot, R.id.btnResetPwd);
		waitForToastOrFinish(forgot);
		assertTrue(forgot.isFinishing());
		assertEquals(string(R.string.sent_password_to_email_str), lastToast());
	}

	@Test
	public void helpDetailsAndAbout() {
		HelpActivity help = (HelpActivity) openFromMore(R.id.btnHelp);
		click(help, R.id.tvHowtoJoin);
		HelpDetailActivity detail = (HelpDetailActivity) follow();
		assertEquals(string(R.string.how_to_join), text(detail, R.id.desc_tv));
		click(help, R.id.tvHowtoUpgradePopularity);
		HelpDetailActivity2 detail2 = (HelpDetailActivity2) follow();
		assertTrue(detail2.findViewById(R.id.howtoUpgradePopularityTipsLayout).isShown());

		// The More tab's current activity is looked up again through main, which openFromMore set,
		// to press About.
		click(main.getLocalActivityManager().getCurrentActivity(), R.id.btnAbout);
		AboutActivity about = (AboutActivity) follow();
		assertTrue(about.findViewById(R.id.llLogo).isShown());
		click(about, R.id.top_btn_left);
		assertTrue(about.isFinishing());
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() {
		FeedbackActivity feedback = (FeedbackActivity) openFromMore(R.id.btnSuggestion);
		// Reset so the null check below shows that the empty submit produced no toast at all.
		ShadowToast.reset();
		click(feedback, R.id.top_btn_right);
		settle();
		// Nothing is sent: no reply toast and the screen stays.
		assertNull(ShadowToast.getLatestToast());
		assertFalse(feedback.isFinishing());

		type(feedback, R.id.etFeedback, "希望多加几个明星");
		click(feedback, R.id.top_btn_right);
		waitForToastOrFinish(feedback);
		assertTrue(feedback.isFinishing());
		assertEquals(string(R.string.sent_success_str), lastToast());
	}

	@Test
	public void clearImageCacheEmptiesTheCache() throws Exception {
		MoreActivity more = openMore();
		// A file placed in Globle.IMAGE_CACHE_DIR, creating the directory if needed. After the
		// dialog is confirmed, the file must be gone while the More screen stays open.
		File cached = new File(Globle.IMAGE_CACHE_DIR, "cached.png");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		click(more, R.id.btnClearImgCache);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(cached.exists());
		assertFalse(more.isFinishing());
	}

	@Test
	public void logoutClearsTheSessionAndReturnsToLogin() {
		final MoreActivity more = openMore();
		click(more, R.id.btnLoginOut);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return more.isFinishing();
			}
		});
		// Logout empties the session token both in memory and in the account store.
		assertEquals("", Configuration.getConfiguration().getUser().getCu());
		assertEquals("", Configuration.getConfiguration().getAccountDB(more).getCu());
		Intent next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// On a device the tab's finish also finishes its ActivityGroup, MainActivity; Robolectric
		// does not pass it on, so the test does.
		main.finish();
		// After the host is destroyed, the FansService stop is checked. mainController is nulled
		// so closeMain does not destroy it a second time.
		mainController.pause().stop().destroy();
		mainController = null;
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(FansService.class.getName(), stopped.getComponent().getClassName());

		// The login screen is opened with the very intent the logout started, and it shows the
		// demo email in the username field.
		LoginActivity login = open(LoginActivity.class, next);
		assertFalse(login.isFinishing());
		assertEquals(DEMO_EMAIL, text(login, R.id.etUsername));
	}
}
