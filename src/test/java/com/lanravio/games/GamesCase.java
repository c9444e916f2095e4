package com.lanravio.games;

import android.app.Activity;
import android.widget.TextView;

import com.lanravio.AppTestCase;
import com.lanravio.business.LoginLogic;
import com.lanravio.config.Configuration;
import com.lanravio.models.LoginResponseData;
import com.lanravio.models.User;
import com.lanravio.utils.MD5;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** What the game tab's tests share: logging in and reading the screens. */
abstract class GamesCase extends AppTestCase {
	static final String TANG_EMAIL = "tangtang@example.com";
	static final String TANG_PASSWORD = "tang123";
	/** 阿杰, a Sina weibo account. */
	static final String JIE_WEIBO_UID = "2093847561";

	/** Logs in and keeps the user as LoginActivity does: an e-mail account, or a Sina account without password. */
	void logIn(String username, String password) {
		LoginResponseData data = (LoginResponseData) (password != null
				? LoginLogic.login(username, MD5.md5(password), "LoginActivity", RuntimeEnvironment.getApplication())
				: LoginLogic.autoLogin(username, "sina", "LoginActivity", RuntimeEnvironment.getApplication())).getData();
		User user = new User();
		user.setCu(data.getCu());
		user.setCs(data.getCs());
		user.setUid(data.getUid());
		user.setUsertype(data.getUsertype());
		user.setNickname(data.getNickname());
		user.setGender(data.getGender());
		user.setAvatar(data.getAvatar());
		user.setUsername(username);
		user.setPassword(password == null ? "" : MD5.md5(password));
		Configuration.getConfiguration().setUser(user);
		Configuration.getConfiguration().storeAccountDB(user, RuntimeEnvironment.getApplication());
	}

	String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits until the view shows the text. */
	void waitText(final Activity activity, final int id, final String expected) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(text(activity, id));
			}
		});
	}
}
