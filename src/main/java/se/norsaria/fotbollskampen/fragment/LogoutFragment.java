/*
 * Runs the whole sign-out as soon as the view is built. It clears the session in memory and in the
 * preferences and ends the Facebook login. It then starts the start screen in a fresh task and
 * finishes the current activity.
 */
package se.norsaria.fotbollskampen.fragment;

import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.sharedpreferences.Pref;

import se.norsaria.fotbollskampen.FKApplication;
import se.norsaria.fotbollskampen.MainActivity;
import se.norsaria.fotbollskampen.R;
import se.norsaria.fotbollskampen.StartActivity_;
import se.norsaria.fotbollskampen.helpers.FKPreferences_;

/**
 * Signs the user out (token, user id and the Facebook session) and returns to the start screen.
 */
@EFragment(R.layout.fragment_logout)
public class LogoutFragment extends BaseFragment {

	@FragmentArg
	int fragmentIndex = 0;

	@Pref
	FKPreferences_ prefs;

	@AfterViews
	protected void afterViews() {
		sendStatistics("LogoutFragment", "");
		((MainActivity) getActivity()).onSectionAttached(fragmentIndex);
		// Cleared in memory as well as in the stored preferences below.
		FKApplication.TOKEN = "";
		prefs.token().remove();
		prefs.userId().remove();
		// The SDK is initialised before LoginManager is used.
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		LoginManager.getInstance().logOut();
		// NEW_TASK with CLEAR_TASK removes the task's other activities, so Back cannot lead into
		// the signed-in screens.
		StartActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
		getActivity().finish();
	}
}
