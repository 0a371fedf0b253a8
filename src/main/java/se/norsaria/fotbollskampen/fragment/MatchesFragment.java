package se.norsaria.fotbollskampen.fragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

import se.norsaria.fotbollskampen.MainActivity;
import se.norsaria.fotbollskampen.R;

@EFragment(R.layout.fragment_matches)
public class MatchesFragment extends BaseFragment {

	@FragmentArg
	int fragmentIndex = 0;

	@AfterViews
	protected void afterViews() {
		sendStatistics("MatchesFragment", "");
		((MainActivity) getActivity()).onSectionAttached(fragmentIndex);
	}
}
