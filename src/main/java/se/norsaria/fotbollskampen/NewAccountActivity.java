package se.norsaria.fotbollskampen;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_new_account)
public class NewAccountActivity extends BaseABActivity {

	@AfterViews
	protected void afterViews() {
		enableHomeAsUp();
	}
}
