package se.norsaria.fotbollskampen;

import android.content.Intent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

import se.norsaria.fotbollskampen.fragment.PremiumFragment_;

/**
 * The premium offer, opened from the leaderboard; purchase results go to its fragment, as in
 * MainActivity.
 */
@EActivity(R.layout.activity_fragment)
public class PremiumActivity extends BaseABActivity {

	@AfterViews
	protected void afterViews() {
		enableHomeAsUp();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, PremiumFragment_.builder().build())
				.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getSupportFragmentManager().findFragmentById(R.id.container).onActivityResult(requestCode, resultCode, data);
	}
}
