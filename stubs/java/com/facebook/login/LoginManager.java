// Stand-in for the Facebook SDK: logs in "the Facebook user" set up with setUpUser. The result
// is posted on the main Looper to the registered callback, as the real flow returns later.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LoginManager {

	private static final LoginManager INSTANCE = new LoginManager();

	private static AccessToken userToken;
	private static List<String> userFriendIds = Collections.emptyList();

	private FacebookCallback<LoginResult> callback;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Sets up the Facebook user that a login will log in, with that user's friends. A null token
	 * means there is no user, so a login is cancelled. Also logs out any current user.
	 */
	public static synchronized void setUpUser(AccessToken token, String... friendIds) {
		userToken = token;
		userFriendIds = friendIds == null ? Collections.<String>emptyList()
				: Collections.unmodifiableList(new ArrayList<String>(Arrays.asList(friendIds)));
		AccessToken.setCurrentAccessToken(null);
	}

	/** The friend ids set up for the token's user; empty for any other token or for null. */
	public static synchronized List<String> getFriendIds(AccessToken token) {
		if (token == null || userToken == null || !same(token.getUserId(), userToken.getUserId())) {
			return Collections.emptyList();
		}
		return userFriendIds;
	}

	public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final AccessToken token;
		final FacebookCallback<LoginResult> target;
		synchronized (LoginManager.class) {
			token = userToken;
		}
		synchronized (this) {
			target = callback;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token != null) {
					AccessToken.setCurrentAccessToken(token);
					if (target != null) {
						target.onSuccess(new LoginResult(token));
					}
				} else if (target != null) {
					target.onCancel();
				}
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
