/*
 * Displays the contact layout. Its only logic is in afterViews, which reports a statistics event
 * and passes fragmentIndex to the hosting activity's onSectionAttached.
 */
package se.norsaria.fotbollskampen.fragment;

import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.j256.ormlite.dao.Dao;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;

import se.norsaria.fotbollskampen.MainActivity;
import se.norsaria.fotbollskampen.Objects.Account;
import se.norsaria.fotbollskampen.Objects.Team;
import se.norsaria.fotbollskampen.R;
import se.norsaria.fotbollskampen.helpers.ORMLiteHelper;

@EFragment(R.layout.fragment_contact)
public class ContactFragment extends BaseFragment {

	@ViewById
	RelativeLayout root;
	
	@ViewById
	ImageView background;
	
	@OrmLiteDao(helper = ORMLiteHelper.class)
	protected Dao<Account, Long> accountDao;
	
	@OrmLiteDao(helper = ORMLiteHelper.class)
	protected Dao<Team, Long> teamDao;
	
	/**
	 * Stays 0 when the fragment is created without this argument.
	 */
	@FragmentArg
	int fragmentIndex = 0;
	
	Account acc;
	
	Handler handler = new Handler();
	
	@AfterViews
	protected void afterViews() {
		
		sendStatistics("ContactFragment", "");
		
		((MainActivity) this.getActivity()).onSectionAttached(fragmentIndex);
	}
}
