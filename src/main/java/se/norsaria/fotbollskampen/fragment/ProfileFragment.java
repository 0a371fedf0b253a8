package se.norsaria.fotbollskampen.fragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

import se.norsaria.fotbollskampen.MainActivity;
import se.norsaria.fotbollskampen.Objects.Player;
import se.norsaria.fotbollskampen.R;

@EFragment(R.layout.fragment_profile)
public class ProfileFragment extends BaseFragment {

	@FragmentArg
	int fragmentIndex = 0;

	@FragmentArg
	Player player;

	@AfterViews
	protected void afterViews() {
		sendStatistics("ProfileFragment", "");
		((MainActivity) getActivity()).onSectionAttached(fragmentIndex);
	}
}
