/*
 * Sends analytics hits through the shared ADMS_Measurement instance. startActivity and
 * configureAppMeasurement pass an Activity to sharedInstance, while every other method calls
 * sharedInstance() with no argument and relies on that shared object. The login and registration
 * hits set the same fixed event and eVar values and differ only in eVar37 and the app-state name.
 * sendStatisticsWithScreen builds the app state, props and hierarchy from the section path,
 * mirrors the props into eVars, sends one hit with track() and then clears the variables.
 */
package se.norsaria.fotbollskampen.helpers;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.adms.measurement.ADMS_Measurement;

import java.util.Hashtable;

public class TrackingHelper {

	private static final String TRACKING_RSID = "YOUR_REPORT_SUITE_IDS";

	private static final String TRACKING_SERVER = "tracking.example";
	
	public static String TAG = "TrackingHelper";

	/**
	 * The flag is declared here, but no method in this class reads it.
	 */
	public static final boolean IS_TRACKING = true;
	
	public static void startActivity(Activity activity){
		// Passing the Activity ties the measurement session to it; stopActivity later ends it
		// through the argument-less instance.
		ADMS_Measurement admsMeasurement = ADMS_Measurement.sharedInstance(activity);
		admsMeasurement.startActivity(activity);		
	}	
		
	public static void stopActivity(){
		ADMS_Measurement admsMeasurement = ADMS_Measurement.sharedInstance();
		admsMeasurement.stopActivity();	
	}
	
	public static void configureAppMeasurement(Activity activity){
		ADMS_Measurement admsMeasurement = ADMS_Measurement.sharedInstance(activity);
		admsMeasurement.configureMeasurement(TRACKING_RSID, TRACKING_SERVER);
		// SSL is on, so hits to TRACKING_SERVER go over HTTPS.
		admsMeasurement.setSSL(true);	
	}
	
	public static void trackCustomEvents(String events) {

		// Every custom event carries the same single fixed context entry.
		Hashtable<String, Object> contextData = new Hashtable<String, Object>();
	    contextData.put("contextKey", "value");

	    ADMS_Measurement admsMeasurement = ADMS_Measurement.sharedInstance();
		admsMeasurement.trackEvents(events, contextData);
		
	}	
	
	public static void trackCustomAppState(String appState) {

		Hashtable<String, Object> contextData = new Hashtable<String, Object>();
	    contextData.put("contextKey", "value");

	    ADMS_Measurement admsMeasurement = ADMS_Measurement.sharedInstance();
		admsMeasurement.trackAppState(appState, contextData);
		
	}
	
	public static void trackLogonEvent(String username_value, String type){
        Hashtable<String, Object> contextData = new Hashtable<String, Object>();
        contextData.put("username",username_value);

        ADMS_Measurement admsMeasurement = ADMS_Measurement.sharedInstance();
        // Lists which variables this link-tracking hit sends; the eVars set below must appear here
        // to be included.
        admsMeasurement.setLinkTrackVars("events,eVar13,eVar17,eVar18,eVar19,eVar20,eVar23,eVar30,eVar37");

        admsMeasurement.setEvents("event21");
        // Link-track events are copied from the events just set, so the list is "event21".
        admsMeasurement.setLinkTrackEvents(admsMeasurement.getEvents());

        admsMeasurement.setEvar(13, "example trivia android");
        admsMeasurement.setEvar(17, "aplicacion_android");
        admsMeasurement.setEvar(18, "examplemedia");
        admsMeasurement.setEvar(19, "exampleradio");
        admsMeasurement.setEvar(20, "exampleradio.example");
        admsMeasurement.setEvar(23, "2.1.8");
        admsMeasurement.setEvar(30, "radio");
        // Only eVar37 depends on the caller; the other eVars are fixed.
        admsMeasurement.setEvar(37, type);

        admsMeasurement.trackAppState("ok login",contextData);

	}

    public static void trackRegisterAccount(String username_value){
        Log.e(TAG, "trackregister");

        Hashtable<String, Object> contextData = new Hashtable<String, Object>();
        contextData.put("username",username_value);

        ADMS_Measurement admsMeasurement = ADMS_Measurement.sharedInstance();
        admsMeasurement.setLinkTrackVars("events,eVar13,eVar17,eVar18,eVar19,eVar20,eVar23,eVar30,eVar37");

        admsMeasurement.setEvents("event21");
        admsMeasurement.setLinkTrackEvents(admsMeasurement.getEvents());

        admsMeasurement.setEvar(13, "example trivia android");
        admsMeasurement.setEvar(17, "aplicacion_android");
        admsMeasurement.setEvar(18, "examplemedia");
        admsMeasurement.setEvar(19, "exampleradio");
        admsMeasurement.setEvar(20, "exampleradio.example");
        admsMeasurement.setEvar(23, "2.1.8");
        admsMeasurement.setEvar(30, "radio");
        // Same layout as trackLogonEvent, but eVar37 is fixed and the state name differs.
        admsMeasurement.setEvar(37, "clasico");

        admsMeasurement.trackAppState("ok registro",contextData);

    }

	public static void sendStatisticsWithScreen(String type, String section, String subsection, String subsubsection, String detailPage, String username){
        Log.e(TAG, "TRACKING " +detailPage);
        // A null detailPage sends nothing at all.
        if (detailPage != null){
			ADMS_Measurement admsMeasurement=ADMS_Measurement.sharedInstance();
            admsMeasurement.setReportSuiteIDs("YOUR_PREPROD_REPORT_SUITE_ID");
            admsMeasurement.setChannel(section);
            // Each deeper level replaces the app state, so the last non-null level wins; example:
            // section "juego", subsection "tabla", no subsubsection and detailPage "detalle" gives
            // app state "juego:tabla:detalle" and prop1 "juego>tabla".
            if(section!=null){
				admsMeasurement.setAppState(section);
                if (subsection != null) {
					admsMeasurement.setProp(1, String.format("%s>%s", section, subsection));
					admsMeasurement.setAppState(String.format("%s:%s", section, subsection));
                    if (subsubsection != null) {
						admsMeasurement.setProp(2, String.format("%s>%s>%s", section, subsection, subsubsection));
						admsMeasurement.setAppState(String.format("%s:%s:%s", section, subsection, subsubsection));
                    }
                }
                if (detailPage != null) {
					admsMeasurement.setAppState(String.format("%s:%s", admsMeasurement.getAppState(), detailPage));
				}
			}
            admsMeasurement.setProp(3, type);
            admsMeasurement.setProp(14, "espa\u00f1a");
            admsMeasurement.setProp(17, "aplicacion_android");
            admsMeasurement.setProp(18, "examplemedia");
            admsMeasurement.setProp(19, "exampleradio");
            admsMeasurement.setProp(20, "exampleradio.example");
            admsMeasurement.setProp(22, "musical");
            admsMeasurement.setProp(23, "2.1.8");
            // Defaults prop62 to "anonimo"; a non-empty username replaces it with "logueado" and
            // also fills prop34.
            admsMeasurement.setProp(62, "anonimo");
            admsMeasurement.setProp(30, "radio");
            admsMeasurement.setProp(32, "example trivia android");
			if (!TextUtils.isEmpty(username)) {
                admsMeasurement.setProp(34, username);
                admsMeasurement.setProp(62, "logueado");
			}

            // Reset first, so the hierarchy stays empty when section is null.
            admsMeasurement.setHier(1,"");
            String appStateDetail = null;
            try {
                // Takes the last colon-separated part of the app state in lower case, for example
                // "detalle" from "juego:tabla:detalle"; a null app state throws, and the catch
                // leaves appStateDetail null.
                if (admsMeasurement.getAppState().split(":") != null){appStateDetail = admsMeasurement.getAppState().split(":")[admsMeasurement.getAppState().split(":").length-1].toLowerCase();}
                else{appStateDetail = admsMeasurement.getAppState().toLowerCase();}
            }
            catch (NullPointerException NPE){  Log.e(TAG,"Nullpoint on appStateDetail.isEmpty"); }
			// The hierarchy starts with props 18, 17, 19, 32 and 23, then adds the path; the
			// example above gives "examplemedia>aplicacion_android>exampleradio>example trivia
			// android>2.1.8>juego>tabla>detalle".
			if(section != null){
				if(subsection != null) {
					if(subsubsection != null){
                        admsMeasurement.setHier(1, String.format("%s>%s>%s>%s>%s>%s>%s>%s>%s",admsMeasurement.getProp(18),admsMeasurement.getProp(17),admsMeasurement.getProp(19),admsMeasurement.getProp(32),admsMeasurement.getProp(23), section, subsection,subsubsection,appStateDetail));
                    }else {
						admsMeasurement.setHier(1, String.format("%s>%s>%s>%s>%s>%s>%s>%s",admsMeasurement.getProp(18),admsMeasurement.getProp(17),admsMeasurement.getProp(19),admsMeasurement.getProp(32),admsMeasurement.getProp(23), section, subsection,appStateDetail));
					}
				}else {
                    admsMeasurement.setHier(1, String.format("%s>%s>%s>%s>%s>%s>%s", admsMeasurement.getProp(18), admsMeasurement.getProp(17), admsMeasurement.getProp(19), admsMeasurement.getProp(32), admsMeasurement.getProp(23), section, appStateDetail));
				}
			}
			
            // eVar3 takes the final app state, and eVar4 is set to a "D=" expression naming the
            // channel.
            admsMeasurement.setEvar(3, admsMeasurement.getAppState());
            admsMeasurement.setEvar(4, "D=ch");
			// Each eVar below is set to a "D=" expression naming the prop it mirrors, and only
			// when that prop has a value.
			if(admsMeasurement.getProp(1) != null){
                admsMeasurement.setEvar(1, "D=c1");
			}
			if(admsMeasurement.getProp(2) != null){
                admsMeasurement.setEvar(6, "D=c2");
			}
			if(admsMeasurement.getProp(3) != null){
                admsMeasurement.setEvar(7, "D=c3");
			}
			if(admsMeasurement.getProp(14) != null){
                admsMeasurement.setEvar(14, "D=c14");
			}
			if(admsMeasurement.getProp(17) != null){
                admsMeasurement.setEvar(17, "D=c17");
			}
			if(admsMeasurement.getProp(18) != null){
                admsMeasurement.setEvar(18, "D=c18");
			}
		
			if(admsMeasurement.getProp(19) != null){
                admsMeasurement.setEvar(19, "D=c19");
			}
			
			if(admsMeasurement.getProp(20) != null){
                admsMeasurement.setEvar(20, "D=c20");
			}
		
			if(admsMeasurement.getProp(23) != null){
                admsMeasurement.setEvar(23, "D=c23");
			}
		
			if(admsMeasurement.getProp(30) != null){
                admsMeasurement.setEvar(30, "D=c30");
			}
			if(admsMeasurement.getProp(31) != null){
                admsMeasurement.setEvar(62, "D=c31");
			}
			if(admsMeasurement.getProp(32) != null){
                admsMeasurement.setEvar(13, "D=c32");
			}
			if(admsMeasurement.getProp(34) != null){
                admsMeasurement.setEvar(43, "D=c34");
			}
			if(admsMeasurement.getProp(45) != null){
                admsMeasurement.setEvar(45, "D=c45");
			}
			if(admsMeasurement.getProp(62) != null){
                admsMeasurement.setEvar(22, "D=c62");
			}

			
            admsMeasurement.setAppSection("");
            admsMeasurement.setEvents("event2");
            admsMeasurement.setCurrencyCode("EUR");
            // The report suite set at the start is replaced here, so this value is the one in
            // effect when track() sends the hit.
            admsMeasurement.setReportSuiteIDs(TRACKING_RSID);
            admsMeasurement.setTrackingServer(TRACKING_SERVER);
			admsMeasurement.track();
            // The instance is shared, so clearing stops this hit's props and eVars from carrying
            // over into the next call.
            admsMeasurement.clearVars();
		}
	}
}
