// Stand-in for Crashlytics Answers: a login event with its login method.
package com.crashlytics.android.answers;

public class LoginEvent {

	private String method;

	public LoginEvent() {
	}

	public LoginEvent putMethod(String method) {
		this.method = method;
		return this;
	}

	public String getMethod() {
		return method;
	}
}
