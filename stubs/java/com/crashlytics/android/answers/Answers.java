// Stand-in for Crashlytics Answers (analytics): keeps the events it is given, in order.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Answers {

	private static final Answers INSTANCE = new Answers();

	private final List<Object> events = new ArrayList<Object>();

	private Answers() {
	}

	public static Answers getInstance() {
		return INSTANCE;
	}

	public synchronized void logLogin(LoginEvent event) {
		events.add(event);
	}

	public synchronized void logCustom(CustomEvent event) {
		events.add(event);
	}

	/** A copy of the events logged so far, oldest first. */
	public synchronized List<Object> getEvents() {
		return Collections.unmodifiableList(new ArrayList<Object>(events));
	}
}
