package se.norsaria.fotbollskampen;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import se.norsaria.fotbollskampen.Objects.Player;

@EActivity(R.layout.activity_profile)
public class ProfileActivity extends BaseABActivity {

	@Extra
	Player player;

	@AfterViews
	protected void afterViews() {
		enableHomeAsUp();
	}
}
