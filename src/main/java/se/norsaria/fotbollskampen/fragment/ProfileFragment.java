/*
 * Fills the views in two steps. The player argument's name is shown at once. Then, on a background
 * thread, the code reads the statistics URL from the config, downloads the JSON for the player's
 * id and parses it. showStatistics then overwrites the name and sets the score and avatar on the
 * UI thread.
 */
package se.norsaria.fotbollskampen.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.springframework.web.client.RestClientException;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import se.norsaria.fotbollskampen.MainActivity;
import se.norsaria.fotbollskampen.Objects.CategoryData;
import se.norsaria.fotbollskampen.Objects.Player;
import se.norsaria.fotbollskampen.R;
import se.norsaria.fotbollskampen.helpers.FKPreferences_;

/**
 * A player's name, avatar and all-time score from the server's statistics. Shown in the main
 * screen and, for other players, in ProfileActivity.
 */
@EFragment(R.layout.fragment_profile)
public class ProfileFragment extends BaseFragment {

	@FragmentArg
	int fragmentIndex = 0;

	@FragmentArg
	Player player;

	@Pref
	FKPreferences_ prefs;

	@ViewById
	ImageView avatar;

	@ViewById
	TextView name;

	@ViewById
	TextView score;

	@AfterViews
	protected void afterViews() {
		sendStatistics("ProfileFragment", "");
		// Other hosts have no section to report.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).onSectionAttached(fragmentIndex);
		}
		if (player != null) {
			name.setText(player.getDisplay_name());
		}
		// Built without a player, the profile is the signed-in user's own.
		loadStatistics(player != null ? player.getId() : prefs.userId().get());
	}

	@Background
	void loadStatistics(int playerId) {
		try {
			// The config is requested on every load, and the id is appended directly after the URL
			// it returns.
			String json = downloadJson(apiServer.getConfig().getStatistics_url(), playerId);
			showStatistics(new ObjectMapper().readValue(json, CategoryData.class));
		} catch (IOException | RestClientException e) {
			e.printStackTrace();
		}
	}

	@UiThread
	@IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
	void showStatistics(CategoryData data) {
		name.setText(data.getDisplay_name());
		// The score is the all-time total, formatted into the PROFILE_SCORE string.
		score.setText(getString(R.string.PROFILE_SCORE, data.getForever().getScores()));
		if (data.getAvatar() != null) {
			// The avatar is cropped to a circle, and ic_container is shown if it fails to load.
			Picasso.with(getActivity()).load(data.getAvatar()).error(R.drawable.ic_container).transform(new CropCircleTransformation()).into(avatar);
		}
	}
}
