// Stand-in for the comScore analytics SDK: keeps the auto-start labels it is given.
package com.comscore.analytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class comScore {

	private static final Map<String, String> autoStartLabels = new LinkedHashMap<String, String>();

	private comScore() {
	}

	public static synchronized void setAutoStartLabel(String name, String value) {
		autoStartLabels.put(name, value);
	}

	/** A copy of the labels set so far (a later value for a name replaces the earlier one). */
	public static synchronized Map<String, String> getAutoStartLabels() {
		return Collections.unmodifiableMap(new LinkedHashMap<String, String>(autoStartLabels));
	}
}
