/*
 * Shows the player's level badges. For each level, a text says either that the level is reached or
 * how many points it needs, and badge images appear for the reached levels. afterViews reports
 * statistics, tells the activity which section is shown and starts initData off the UI thread.
 * initData loads the category data for the stored user and every level, sorted by ascending level.
 * If category data came back, initUI on the UI thread compares the all-time score with each
 * level's minimum, counts the reached levels and passes that count to setBadges.
 */
package se.norsaria.fotbollskampen.fragment;

import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import se.norsaria.fotbollskampen.MainActivity;
import se.norsaria.fotbollskampen.Objects.Account;
import se.norsaria.fotbollskampen.Objects.CategoryData;
import se.norsaria.fotbollskampen.Objects.Level;
import se.norsaria.fotbollskampen.Objects.Player;
import se.norsaria.fotbollskampen.Objects.PlayerStatistics;
import se.norsaria.fotbollskampen.R;
import se.norsaria.fotbollskampen.helpers.FKPreferences_;
import se.norsaria.fotbollskampen.helpers.ORMLiteHelper;

@EFragment(R.layout.fragment_badges)
public class BadgesFragment extends BaseFragment {
	
	/**
	 * Filled by initData; it stays null if loading fails, and a null value skips the UI update
	 * entirely.
	 */
	private CategoryData cat;
	
	private ArrayList<Level> levels = new ArrayList<Level>();
	
	private PlayerStatistics playerstats;
	
	int count;
	
	@OrmLiteDao(helper = ORMLiteHelper.class)
	protected Dao<Level, Long> levelDao;
	
	@OrmLiteDao(helper = ORMLiteHelper.class)
	protected Dao<Account, Long> accountDao;
	
	@ViewById
	ImageView badge1;
	
	@ViewById
	ImageView badge2;
	
	@ViewById 
	ImageView badge3;
	
	@ViewById
	ImageView badge4;
	
	@ViewById
	ImageView badge5;
	
	@ViewById
	ImageView badge6;
	
	@ViewById
	TextView text1;
	
	@ViewById
	TextView text2;
	
	@ViewById
	TextView text3;
	
	@ViewById
	TextView text4;
	
	@ViewById
	TextView text5;
	
	@ViewById
	TextView text6;

	@FragmentArg
	int fragmentIndex = 0;
	

	
	@Pref
	FKPreferences_ prefs;
	
	Player player;
	
	@AfterViews
	public void afterViews()
	{
		sendStatistics("BadgesFragment", "");
		
		((MainActivity) this.getActivity()).onSectionAttached(fragmentIndex);
		
		this.initData();
	
	}
	

	@Background
	protected void initData()
	{
		try {
			
			// An SQLException from either query is only printed; levels then keeps its previous
			// list, which is empty on the first run.
			cat = getCategoryData(prefs.userId().get());
			
			levels = new ArrayList<Level>(levelDao.query(levelDao.queryBuilder()
					.orderBy("level", true)
					.prepare()));
	
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if (cat != null) {
			this.initUI();
		}
	}
	
	@UiThread
	protected void initUI () {
		// Reset on each run so a repeated initUI does not add to an earlier total.
		count = 0;
		playerstats = cat.getForever();
		
		for (int i = 0; i < levels.size(); i++)
		{
			Log.e("", "level score" + levels.get(i).getMinimum_points_needed());
			Log.e("", "level name" + levels.get(i).getName());
			try {
				// Fallback for indices without a case (0, and 7 upward): text set on it is never
				// displayed, but a reached level there still adds to count.
				TextView levelText = new TextView(getActivity());
				
				switch (i) {
				
				case 1:
					levelText = text1;
					break;
				case 2:
					levelText = text2;
					break;
				case 3:
					levelText = text3;
					break;
				case 4:
					levelText = text4;
					break;
				case 5:
					levelText = text5;
					break;
				case 6:
					levelText = text6;
					break;
				}
				
				// The test is >=, so a level whose minimum equals the score counts as reached.
				if (playerstats.getScores()>=levels.get(i).getMinimum_points_needed()) {
					
					levelText.setText(getString(R.string.BADGES_UPPER_TEXT_AFTER) + " " + levels.get(i).getName() + " " + levels.get(i).getMinimum_points_needed() + " " + getString(R.string.POINTS_PLURAL));
					count++;
					
				}
				else
				{
					levelText.setText(getString(R.string.BADGES_UPPER_TEXT_BEFORE) + " " + levels.get(i).getMinimum_points_needed() + " " + getString(R.string.POINTS_PLURAL));
					
				}
				
			}catch(NullPointerException e) {
				// A null view or null statistics object on one level is only printed, and the loop
				// moves on to the next level.
				e.printStackTrace();
			}
		}
		
		setBadges(count);
		
	}
	
	
	/**
	 * Badge n appears only when count > n, one more than its number. For example, count 3 (levels
	 * 0, 1 and 2 reached) shows badge1 and badge2, count 0 or 1 shows none, and count 7 shows all
	 * six; images not loaded keep what the layout gives them.
	 */
	public void setBadges(int count){
		
		if (count > 1){
			Picasso.with(getActivity()).load(R.drawable.ic_badge0).into(badge1);
			if (count > 2){
				Picasso.with(getActivity()).load(R.drawable.ic_badge1).into(badge2);
				if (count > 3){
					Picasso.with(getActivity()).load(R.drawable.ic_badge2).into(badge3);
					if (count > 4){
						Picasso.with(getActivity()).load(R.drawable.ic_badge3).into(badge4);
						if (count > 5){
							Picasso.with(getActivity()).load(R.drawable.ic_badge4).into(badge5);
							if (count > 6){
								Picasso.with(getActivity()).load(R.drawable.ic_badge5).into(badge6);
							}
						}
					}
				}
			}
		}
	}
	
}
