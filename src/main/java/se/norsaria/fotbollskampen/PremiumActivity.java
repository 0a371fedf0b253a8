package se.norsaria.fotbollskampen;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_premium)
public class PremiumActivity extends BaseABActivity {

	@AfterViews
	protected void afterViews() {
		enableHomeAsUp();
	}
}
