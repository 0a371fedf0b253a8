/*
 * Shows the terms in a WebView and, on accept, records acceptance in preferences before
 * continuing. A type extra of "facebook" sets result 1001 and closes, which makes the caller
 * resume its Facebook login; any other value, including the empty default, opens account creation.
 * Decline closes without storing anything.
 */
package se.norsaria.fotbollskampen;

import android.webkit.WebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import se.norsaria.fotbollskampen.helpers.FKPreferences_;

@EActivity(R.layout.terms_and_condition)
public class TermsAndConditionActivity extends BaseABActivity {

	@ViewById
	WebView text;
	@Extra
	String type = "";
	@AfterViews
	public void afterViews(){
		enableHomeAsUp();
		text.loadUrl("https://api.quizapp.example//eula/");

	}

	@Pref
	FKPreferences_ prefs;
	
	@Click 
	public void Accept(){
		prefs.termsAndConditionAccepted().put(true);

		if(this.type.equals("facebook")){
			// Tells the caller to continue with the Facebook login
			setResult(1001);
			this.finish();
		} else {
			NewAccountActivity_.intent(this).start();
		}
		this.finish();
	}

	@Click
	public void decline(){
		finish();
	}
	

}
