// Stand-in for Crashlytics Answers: a custom event with its name.
package com.crashlytics.android.answers;

public class CustomEvent {

	private final String eventName;

	public CustomEvent(String eventName) {
		this.eventName = eventName;
	}

	public String getEventName() {
		return eventName;
	}
}
