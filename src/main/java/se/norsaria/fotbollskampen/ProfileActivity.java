package se.norsaria.fotbollskampen;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import se.norsaria.fotbollskampen.Objects.Player;
import se.norsaria.fotbollskampen.fragment.ProfileFragment_;

/**
 * Another player's profile, opened from the leaderboard and the friends list.
 */
@EActivity(R.layout.activity_fragment)
public class ProfileActivity extends BaseABActivity {

	@Extra
	Player player;

	@AfterViews
	protected void afterViews() {
		enableHomeAsUp();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, ProfileFragment_.builder().player(player).build())
				.commit();
	}
}
