/*
 * Downloads the games, stores their players in the ORMLite database, and groups the games into
 * four sections for MatchAdapter. The adapter gets one flat list plus (start index, header) pairs.
 * The adapter's clear-history button calls clearEnded, which asks the server to drop ended games
 * and then reloads through getData. The two click handlers only open other screens.
 */
package se.norsaria.fotbollskampen.fragment;

import android.util.Pair;
import android.view.View;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.springframework.web.client.RestClientException;

import se.norsaria.fotbollskampen.FbFriendsActivity_;
import se.norsaria.fotbollskampen.InviteActivity_;
import se.norsaria.fotbollskampen.MainActivity;
import se.norsaria.fotbollskampen.Objects.Player;
import se.norsaria.fotbollskampen.Objects.PlayerServer;
import se.norsaria.fotbollskampen.Objects.Session;
import se.norsaria.fotbollskampen.R;
import se.norsaria.fotbollskampen.adapters.MatchAdapter;
import se.norsaria.fotbollskampen.helpers.ORMLiteHelper;

/**
 * The player's games in sections (challenges, your turn, their turn, ended), and the way to find
 * opponents: Facebook friends and invites.
 */
@EFragment(R.layout.fragment_matches)
public class MatchesFragment extends BaseFragment {

	/**
	 * Header strings by section index. sectionOf yields indexes into this array, so its order is
	 * the order in which the sections are listed.
	 */
	private static final int[] SECTION_HEADERS = {R.string.GAME_LIST_CHALLENGE_SECTION, R.string.GAME_LIST_YOUR_TURN_SECTION,
			R.string.GAME_LIST_THEIR_TURN_SECTION, R.string.GAME_LIST_ENDED_SECTION};

	@FragmentArg
	int fragmentIndex = 0;

	@ViewById
	ListView matchList;

	@Bean
	MatchAdapter adapter;

	@OrmLiteDao(helper = ORMLiteHelper.class)
	protected Dao<Player, Long> playerDao;

	@AfterViews
	protected void afterViews() {
		sendStatistics("MatchesFragment", "");
		((MainActivity) getActivity()).onSectionAttached(fragmentIndex);
		matchList.setAdapter(adapter);
		adapter.setOnClearHistoryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearEnded();
			}
		});
		getData();
	}

	/**
	 * States other than the three named ones fall into section 2, the their-turn section.
	 */
	private static int sectionOf(String stateContext) {
		switch (stateContext) {
			case "CHALLENGE":
				return 0;
			case "YOU":
				return 1;
			case "ENDED":
				return 3;
			default:
				return 2;
		}
	}

	/**
	 * Keeps the games' players, whom MatchAdapter reads from the database, and lists the games by
	 * section.
	 */
	@Override
	public void getData() {
		try {
			Session[] games = api.getGames().getResults();
			// Players are saved before the list is built so that the adapter finds them in the
			// database when it binds rows. createOrUpdate keeps one row per id when a player
			// appears in several games.
			for (Session s : games) {
				for (PlayerServer p : s.getPlayers()) {
					if (p.getPlayer() != null) {
						playerDao.createOrUpdate(p.getPlayer());
					}
				}
			}
			ArrayList<Session> items = new ArrayList<Session>();
			ArrayList<Pair<Integer, Integer>> sections = new ArrayList<Pair<Integer, Integer>>();
			// All games are scanned once per section, so each section keeps the server's order,
			// and a section without games gets no header. Example: states YOU, ENDED, YOU give
			// items [YOU, YOU, ENDED] and sections (0, your turn), (2, ended).
			for (int section = 0; section < SECTION_HEADERS.length; section++) {
				int first = items.size();
				for (Session s : games) {
					if (sectionOf(s.getState_context()) == section) {
						items.add(s);
					}
				}
				if (items.size() > first) {
					sections.add(new Pair<Integer, Integer>(first, SECTION_HEADERS[section]));
				}
			}
			showGames(items, sections);
		} catch (RestClientException | SQLException e) {
			e.printStackTrace();
		}
	}

	@UiThread
	void showGames(ArrayList<Session> items, ArrayList<Pair<Integer, Integer>> sections) {
		// The adapter's data is replaced and announced together on the UI thread.
		adapter.setData(items, sections);
		adapter.notifyDataSetChanged();
	}

	@Background
	void clearEnded() {
		try {
			// getData follows directly, so the list is reloaded only after a successful clear.
			api.clearEndedGames();
			getData();
		} catch (RestClientException e) {
			e.printStackTrace();
		}
	}

	@Click
	void findFriends() {
		FbFriendsActivity_.intent(getActivity()).start();
	}

	@Click
	void invite() {
		InviteActivity_.intent(getActivity()).start();
	}
}
