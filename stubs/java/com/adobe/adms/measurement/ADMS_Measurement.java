// Stand-in for Adobe measurement (AppMeasurement): a shared instance that keeps the variables it
// is given. track(), trackAppState() and trackEvents() each record a Hit, a snapshot of what would
// be sent, readable with getHits().
package com.adobe.adms.measurement;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ADMS_Measurement {

	private static final ADMS_Measurement INSTANCE = new ADMS_Measurement();

	private final List<Hit> hits = new ArrayList<Hit>();

	private boolean activityStarted;
	private String reportSuiteIDs;
	private String trackingServer;
	private boolean ssl;
	private String currencyCode;

	// Variables of a hit, cleared by clearVars().
	private String appState;
	private String appSection;
	private String channel;
	private String events;
	private String linkTrackVars;
	private String linkTrackEvents;
	private final Map<Integer, String> props = new TreeMap<Integer, String>();
	private final Map<Integer, String> eVars = new TreeMap<Integer, String>();
	private final Map<Integer, String> hiers = new TreeMap<Integer, String>();

	private ADMS_Measurement() {
	}

	public static ADMS_Measurement sharedInstance() {
		return INSTANCE;
	}

	public static ADMS_Measurement sharedInstance(Context context) {
		return INSTANCE;
	}

	public synchronized void startActivity(Activity activity) {
		activityStarted = true;
	}

	public synchronized void stopActivity() {
		activityStarted = false;
	}

	public synchronized void configureMeasurement(String reportSuiteIDs, String trackingServer) {
		this.reportSuiteIDs = reportSuiteIDs;
		this.trackingServer = trackingServer;
	}

	public synchronized void setSSL(boolean ssl) {
		this.ssl = ssl;
	}

	public synchronized void trackEvents(String events, Hashtable<String, Object> contextData) {
		hits.add(new Hit("trackEvents", appState, events, contextData));
	}

	public synchronized void trackAppState(String appState, Hashtable<String, Object> contextData) {
		hits.add(new Hit("trackAppState", appState, events, contextData));
	}

	/**
	 * Like trackEvents and trackAppState above, this stub only appends a Hit in memory and sends
	 * nothing, unlike the Adobe library, which sends the tracked data to the tracking server given
	 * to configureMeasurement.
	 */
	public synchronized void track() {
		hits.add(new Hit("track", appState, events, null));
	}

	public synchronized void clearVars() {
		appState = null;
		appSection = null;
		channel = null;
		events = null;
		linkTrackVars = null;
		linkTrackEvents = null;
		props.clear();
		eVars.clear();
		hiers.clear();
	}

	public synchronized void setLinkTrackVars(String linkTrackVars) {
		this.linkTrackVars = linkTrackVars;
	}

	public synchronized void setLinkTrackEvents(String linkTrackEvents) {
		this.linkTrackEvents = linkTrackEvents;
	}

	public synchronized void setEvents(String events) {
		this.events = events;
	}

	public synchronized String getEvents() {
		return events;
	}

	public synchronized void setEvar(int number, String value) {
		put(eVars, number, value);
	}

	public synchronized String getEvar(int number) {
		return eVars.get(number);
	}

	public synchronized void setProp(int number, String value) {
		put(props, number, value);
	}

	public synchronized String getProp(int number) {
		return props.get(number);
	}

	public synchronized void setHier(int number, String value) {
		put(hiers, number, value);
	}

	public synchronized void setReportSuiteIDs(String reportSuiteIDs) {
		this.reportSuiteIDs = reportSuiteIDs;
	}

	public synchronized void setTrackingServer(String trackingServer) {
		this.trackingServer = trackingServer;
	}

	public synchronized void setChannel(String channel) {
		this.channel = channel;
	}

	public synchronized void setAppState(String appState) {
		this.appState = appState;
	}

	public synchronized String getAppState() {
		return appState;
	}

	public synchronized void setAppSection(String appSection) {
		this.appSection = appSection;
	}

	public synchronized void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	/** Whether startActivity was called without a later stopActivity. */
	public synchronized boolean isActivityStarted() {
		return activityStarted;
	}

	public synchronized boolean isSSL() {
		return ssl;
	}

	public synchronized String getReportSuiteIDs() {
		return reportSuiteIDs;
	}

	/** The hits recorded so far, oldest first. */
	public synchronized List<Hit> getHits() {
		return Collections.unmodifiableList(new ArrayList<Hit>(hits));
	}

	private static void put(Map<Integer, String> vars, int number, String value) {
		if (value == null) {
			vars.remove(number);
		} else {
			vars.put(number, value);
		}
	}

	/** What one tracking call sent: the call's own arguments plus the instance's variables then. */
	public final class Hit {

		private final String call;
		private final String appState;
		private final String events;
		private final String channel;
		private final Map<Integer, String> eVars;
		private final Map<Integer, String> hiers;
		private final Map<String, Object> contextData;

		// Called with the instance locked.
		private Hit(String call, String appState, String events, Hashtable<String, Object> contextData) {
			this.call = call;
			this.appState = appState;
			this.events = events;
			this.channel = ADMS_Measurement.this.channel;
			this.eVars = new TreeMap<Integer, String>(ADMS_Measurement.this.eVars);
			this.hiers = new TreeMap<Integer, String>(ADMS_Measurement.this.hiers);
			this.contextData = contextData == null ? Collections.<String, Object>emptyMap()
					: new HashMap<String, Object>(contextData);
		}

		/** "track", "trackAppState" or "trackEvents". */
		public String getCall() {
			return call;
		}

		public String getAppState() {
			return appState;
		}

		public String getEvents() {
			return events;
		}

		public String getChannel() {
			return channel;
		}

		public String getEvar(int number) {
			return eVars.get(number);
		}

		public String getHier(int number) {
			return hiers.get(number);
		}

		public Map<String, Object> getContextData() {
			return contextData;
		}
	}
}
