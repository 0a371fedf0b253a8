/*
 * Robolectric tests of what sign-in, registration, screen changes and the activity lifecycle
 * report to the Adobe measurement, comScore and Answers stubs. Those stubs keep shared state for
 * the whole run, so checks read either the newest entry or only the entries added after a count
 * taken first. Measurement and comScore data are expected only in the Trivia40 flavor, and other
 * flavors must record nothing there. Answers is checked in every flavor.
 */
package se.norsaria.fotbollskampen.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.comscore.analytics.comScore;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import se.norsaria.fotbollskampen.BuildConfig;
import se.norsaria.fotbollskampen.LoginActivity_;
import se.norsaria.fotbollskampen.MainActivity_;
import se.norsaria.fotbollskampen.NewAccountActivity_;
import se.norsaria.fotbollskampen.R;
import se.norsaria.fotbollskampen.ServerTestBase;
import se.norsaria.fotbollskampen.StartActivity_;

/**
 * What the screens report to the measurement, comScore and Answers stand-ins: the measurement and
 * comScore only in the Trivia40 flavor.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends ServerTestBase {

	private static final boolean TRIVIA40 = BuildConfig.FLAVOR.equals("Trivia40");

	private static ADMS_Measurement.Hit lastHit() {
		List<ADMS_Measurement.Hit> hits = ADMS_Measurement.sharedInstance().getHits();
		// Null when nothing has been recorded yet, so a caller that dereferences the result throws
		// NullPointerException in that case.
		return hits.isEmpty() ? null : hits.get(hits.size() - 1);
	}

	/**
	 * The login and new-account screens share the username, password and login ids, and the email
	 * field is filled only when mail is given. The test waits for the screen to finish, which
	 * marks the end of the submit round trip.
	 */
	private void submit(Class<? extends android.app.Activity> screen, String user, String mail) throws Exception {
		final android.app.Activity activity = Robolectric.setupActivity(screen);
		((EditText) activity.findViewById(R.id.username)).setText(user);
		if (mail != null) {
			((EditText) activity.findViewById(R.id.email)).setText(mail);
		}
		((EditText) activity.findViewById(R.id.password)).setText("secret");
		activity.findViewById(R.id.login).performClick();
		waitFor(() -> activity.isFinishing());
	}

	@Test
	public void fragmentScreenIsTrackedWithAppStateAndHierarchy() throws Exception {
		signIn(5);
		activity = Robolectric.setupActivity(MainActivity_.class);
		int before = ADMS_Measurement.sharedInstance().getHits().size();
		// Entry 6 shows the contact fragment; the track hit copies the channel, eVars and hiers as
		// they are set at that moment.
		choose(6);
		if (TRIVIA40) {
			ADMS_Measurement.Hit hit = lastHit();
			assertEquals("track", hit.getCall());
			assertEquals("trivia", hit.getChannel());
			assertEquals("trivia:menu:ContactFragment", hit.getAppState());
			assertEquals("examplemedia>aplicacion_android>exampleradio>example trivia android>2.1.8>trivia>menu>contactfragment", hit.getHier(1));
			assertEquals("D=c1", hit.getEvar(1));
			// This reads the instance and not the hit, so prop 1 must be unset after tracking.
			assertEquals(null, ADMS_Measurement.sharedInstance().getProp(1));
		} else {
			assertEquals(before, ADMS_Measurement.sharedInstance().getHits().size());
		}
	}

	@Test
	public void passwordLogInTracksLogonEvent() throws Exception {
		submit(LoginActivity_.class, "anna", null);
		// The newest Answers event must be the login; get throws if nothing was logged, and the
		// cast fails if the newest event is a custom one.
		Object login = Answers.getInstance().getEvents().get(Answers.getInstance().getEvents().size() - 1);
		assertEquals("Normal", ((LoginEvent) login).getMethod());
		if (TRIVIA40) {
			assertEquals("ok login", lastHit().getAppState());
			assertEquals("event21", lastHit().getEvents());
			assertEquals("clasico", lastHit().getEvar(37));
			assertEquals("anna", lastHit().getContextData().get("username"));
			assertEquals("Classic", comScore.getAutoStartLabels().get("Login"));
		}
	}

	@Test
	public void registrationTracksRegisterAccount() throws Exception {
		int before = ADMS_Measurement.sharedInstance().getHits().size();
		submit(NewAccountActivity_.class, "cia", "cia@example.com");
		boolean registered = false;
		List<ADMS_Measurement.Hit> hits = ADMS_Measurement.sharedInstance().getHits();
		// Hits from earlier tests stay in the shared instance, so only the hits after the starting
		// count are searched.
		for (ADMS_Measurement.Hit hit : hits.subList(before, hits.size())) {
			registered |= "ok registro".equals(hit.getAppState()) && "cia".equals(hit.getContextData().get("username"));
		}
		assertEquals(TRIVIA40, registered);
	}

	@Test
	public void screensStartAndStopMeasurementWithTheirLifecycle() {
		ActivityController<StartActivity_> controller = Robolectric.buildActivity(StartActivity_.class).setup();
		ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
		assertEquals(TRIVIA40, measurement.isActivityStarted());
		// Other flavors never configure measurement, so the suite ids stay null and SSL stays
		// false.
		assertEquals(TRIVIA40 ? "YOUR_REPORT_SUITE_IDS" : null, measurement.getReportSuiteIDs());
		assertEquals(TRIVIA40, measurement.isSSL());
		// Pausing must stop measurement in every flavor.
		controller.pause();
		assertFalse(measurement.isActivityStarted());
	}
}
