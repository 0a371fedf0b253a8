/*
 * Shows the settings screen over the signed-in user's team background. It passes the preferences'
 * user id and both ORMLite DAOs to BaseFragment.setTeamBackground. That method runs in the
 * background and changes the image only for a premium account with a team.
 */
package se.norsaria.fotbollskampen.fragment;

import android.widget.ImageView;

import com.j256.ormlite.dao.Dao;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

import se.norsaria.fotbollskampen.MainActivity;
import se.norsaria.fotbollskampen.Objects.Account;
import se.norsaria.fotbollskampen.Objects.Team;
import se.norsaria.fotbollskampen.R;
import se.norsaria.fotbollskampen.helpers.FKPreferences_;
import se.norsaria.fotbollskampen.helpers.ORMLiteHelper;

@EFragment(R.layout.fragment_settings)
public class SettingsFragment extends BaseFragment {

	@FragmentArg
	int fragmentIndex = 0;

	@ViewById
	ImageView background;

	@Pref
	FKPreferences_ prefs;

	@OrmLiteDao(helper = ORMLiteHelper.class)
	protected Dao<Account, Long> accountDao;

	@OrmLiteDao(helper = ORMLiteHelper.class)
	protected Dao<Team, Long> teamDao;

	@AfterViews
	protected void afterViews() {
		sendStatistics("SettingsFragment", "");
		// Only started here, so the image arrives later on the UI thread.
		setTeamBackground(accountDao, teamDao, prefs.userId().get(), background);
		((MainActivity) getActivity()).onSectionAttached(fragmentIndex);
	}
}
