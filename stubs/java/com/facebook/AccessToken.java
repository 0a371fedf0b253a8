// Stand-in for the Facebook SDK: a user's access token, and the current (logged-in) one.
package com.facebook;

public class AccessToken {

	private static AccessToken currentAccessToken;

	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	/** Sets the current token; null means nobody is logged in. Used by LoginManager. */
	public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}
}
