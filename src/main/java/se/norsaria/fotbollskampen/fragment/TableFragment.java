/*
 * Shows a leaderboard of individual players for the week, month or season chosen in a segmented
 * control, and pins the current user's own row below it when that user is not in the visible list.
 * Statistics load on background threads in fetchStatistics, which stores them in the shared stats
 * field and queues updateAdapter on the UI thread. That pass drops rows with no points for the
 * chosen period and, when needed, downloads the user's own standing once into catUser and draws it
 * through showMyStats. downloadDatabase refreshes the local lb.db file by ETag and then reloads
 * the current period. The segment listener reads acc, so getAccount must have loaded it first.
 */
package se.norsaria.fotbollskampen.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.dao.Dao;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;

import se.norsaria.fotbollskampen.MainActivity;
import se.norsaria.fotbollskampen.Objects.Account;
import se.norsaria.fotbollskampen.Objects.CategoryData;
import se.norsaria.fotbollskampen.Objects.Config;
import se.norsaria.fotbollskampen.Objects.Level;
import se.norsaria.fotbollskampen.Objects.Player;
import se.norsaria.fotbollskampen.Objects.PlayerLeaderboard;
import se.norsaria.fotbollskampen.Objects.RoundMe;
import se.norsaria.fotbollskampen.Objects.Stats;
import se.norsaria.fotbollskampen.Objects.TeamLeaderboard;
import se.norsaria.fotbollskampen.PremiumActivity_;
import se.norsaria.fotbollskampen.ProfileActivity_;
import se.norsaria.fotbollskampen.R;
import se.norsaria.fotbollskampen.adapters.TableIndividAdapter;
import se.norsaria.fotbollskampen.helpers.ORMLiteHelper;
import se.norsaria.fotbollskampen.helpers.FKPreferences_;

@EFragment(R.layout.fragment_leaderboard)
public class TableFragment extends BaseFragment {


    @ViewById(R.id.table)
    ListView table;

    @ViewById(R.id.root)
    RelativeLayout root;

    @ViewById(R.id.headerRoot)
    View header;

    @ViewById(R.id.meHolder)
    View meHolder;

    @ViewById(R.id.radioWeek)
    RadioButton week;

    @ViewById(R.id.emptyView)
    TextView emptyView;

    @ViewById(R.id.radioMonth)
    RadioButton month;

    @ViewById(R.id.segment)
    SegmentedGroup segment;

    @ViewById(R.id.radioSeason)
    RadioButton season;

    @ViewById(R.id.logoFooter)
    LinearLayout logoFooter;

    TableIndividAdapter padapter;
    TeamLeaderboard[] teamLeaderboard;
    PlayerLeaderboard[] playerLeaderboard;
    PlayerLeaderboard[] playerLeaderboardTeam;
    /**
     * Section index handed to MainActivity.onSectionAttached once the views exist.
     */
    int fragmentIndex = 0;

    @Pref
    FKPreferences_ prefs;

    /**
     * Latest rows from getPlayerIndividualStats, written by background loads and read by
     * updateAdapter on the UI thread.
     */
    ArrayList<Stats> stats;
    /**
     * The user's own week, month and season standing; stays null until getMyStats succeeds, and is
     * then reused by every later pass.
     */
    CategoryData catUser;

    /**
     * First account row from accountDao; its premium flag decides whether week and season can be
     * selected.
     */
    Account acc;

    /**
     * Bound to the same view as week, as the two fields below are bound to month and season; both
     * names are used in this class.
     */
    @ViewById(R.id.radioWeek)
    RadioButton radioWeek;

    @ViewById(R.id.radioMonth)
    RadioButton radioMonth;

    @ViewById(R.id.radioSeason)
    RadioButton radioSeason;

    @OrmLiteDao(helper = ORMLiteHelper.class)
    protected Dao<Account, Long> accountDao;

    @OrmLiteDao(helper = ORMLiteHelper.class)
    protected Dao<Player, Long> playerDao;

    @OrmLiteDao(helper = ORMLiteHelper.class)
    protected Dao<Level, Long> levelDao;
    /**
     * When this equals "teamPlayer", getAccount also loads the leaderboard at once through
     * getData.
     */
    String extraSegment;


    /**
     * Reloads the checked period on every resume, mapping week, month and season to the time codes
     * 0, 1 and 2 used throughout; the account is queried here only if it is still missing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (acc == null) {
            getAccount();
        }

        if (week.isChecked()) {
            fetchStatistics(0);
        } else if (month.isChecked()) {
            Log.e("", "updating month");
            fetchStatistics(1);
        } else {
            fetchStatistics(2);
        }


    }

    /**
     * Runs once the injected views exist: it wires the empty view, loads the account, starts the
     * conditional database download and installs the list and segment listeners.
     */
    @AfterViews
    protected void afterViews() {
        sendStatistics("TableFragment", "");
        table.setEmptyView(emptyView);
        getAccount();
        downloadDatabase();
        ((MainActivity) getActivity()).onSectionAttached(fragmentIndex);
        segment.setTintColor(getResources().getColor(R.color.g40), Color.WHITE);

        table.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // The profile screen gets a Player carrying only the tapped row's user id.
                Player p = new Player();
                p.setId(padapter.getItem(i).getUser_id());
                Log.e("", "playerid: " + p.getId());

                ProfileActivity_.intent(getActivity()).player(p).start();

            }
        });

        table.setAdapter(padapter);

        segment.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // For an account without premium, picking week or season opens PremiumActivity and
                // checks month instead; that re-entry runs the month case, so the list ends up on
                // month data. Each allowed case sets the adapter's time to the same code it
                // fetches.
                switch (checkedId) {
                    case R.id.radioWeek:

                        if (acc.is_premium() == false) {
                            PremiumActivity_.intent(getActivity()).start();
                            radioMonth.setChecked(true); // triggers listener again
                        } else {
                            padapter.setTime(0);
                            fetchStatistics(0);
                        }
                        break;
                    case R.id.radioMonth:

                        padapter.setTime(1);
                        fetchStatistics(1);
                        break;
                    case R.id.radioSeason:

                        if (acc.is_premium() == false) {
                            PremiumActivity_.intent(getActivity()).start();

                            radioMonth.setChecked(true); // triggers listener again
                        } else {
                            padapter.setTime(2);
                            fetchStatistics(2);
                        }

                        break;
                }

            }
        });


    }

    @Override
    public void getData() {
        // Unlike fetchStatistics, this loads on the calling thread and catches nothing; in this
        // class it is reached through getAccount.
        int time;

        if (week.isChecked()) {
            time = 0;
        } else if (month.isChecked()) {
            time = 1;
        } else {
            time = 2;
        }

        stats = getPlayerIndividualStats(time, 40L);
        updateAdapter();

    }

    @UiThread
    public void updateAdapter() {
        // The queued pass can run after the screen has gone; it stops then so no view of a
        // finishing activity is touched.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }


        Log.d("", "updateadapter");
        // A background fetch may replace the field meanwhile; this pass keeps the list it started
        // with.
        ArrayList<Stats> stats = this.stats;
        int userId = prefs.userId().get();
        boolean userIsIncluded = false;
        ArrayList<Stats> shownStats = new ArrayList<Stats>();

        // With no rows the adapter is emptied and the empty text set; meHolder keeps its last
        // visibility.
        if (stats.size() == 0) {
            padapter.init(new Stats[0]);
            padapter.notifyDataSetChanged();
            emptyView.setText(getString(R.string.LEADERBOARD_NO_RESULTS_TITLE));
            table.setEmptyView(emptyView);

        } else {
            // Only rows with points in the selected period are shown
            for (int i = 0; i < stats.size(); i++) {
                // Example: with week checked and rows scoring 12, 0 and 5 weekly points, two rows
                // are shown; if the user's row is the one with 0, userIsIncluded stays false and
                // the pinned row is used.
                if (week.isChecked()) {
                    if (stats.get(i).getW_scores() != 0) {
                        shownStats.add(stats.get(i));
                        if (stats.get(i).getUser_id() == userId) {
                            userIsIncluded = true;
                        }
                    }
                } else if (month.isChecked()) {
                    if (stats.get(i).getM_scores() != 0) {
                        shownStats.add(stats.get(i));
                        if (stats.get(i).getUser_id() == userId) {
                            userIsIncluded = true;
                        }
                    }
                } else {
                    if (stats.get(i).getY_scores() != 0) {
                        shownStats.add(stats.get(i));
                        if (stats.get(i).getUser_id() == userId) {
                            userIsIncluded = true;
                        }
                    }
                }
            }

            Stats[] shownItems = shownStats.toArray(new Stats[shownStats.size()]);
            Log.d("", "shownStats:" + shownItems.length);
            padapter.init(shownItems);
            padapter.notifyDataSetChanged();
            // The first time the user is missing, catUser has to be downloaded in the background;
            // later passes draw it straight from the cached value.
            if (!userIsIncluded){

                if (catUser == null){
                    getMyStats();

                } else {
                    showMyStats();
                }

            }else{
                // Hidden when the user already appears in the list, so the row is not shown twice.
                meHolder.setVisibility(View.GONE);
            }
        }

    }

    @Background
    protected void getMyStats() {

        Log.e("", "Fetching json");

        try {
            Config c = apiServer.getConfig();
            String json = downloadJson(c.getStatistics_url(), prefs.userId().get());
            ObjectMapper mapper = new ObjectMapper();

            catUser = mapper.readValue(json, CategoryData.class);
            // The user id comes from preferences and is set on the parsed object.
            catUser.setUserId(prefs.userId().get());
            showMyStats();

        } catch (JsonParseException e1) {
            e1.printStackTrace();
        } catch (JsonMappingException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (NullPointerException e1) {
            e1.printStackTrace();
        } catch (ResourceAccessException e1) {
            e1.printStackTrace();
        } catch (HttpServerErrorException e1) {
            e1.printStackTrace();
        } catch (HttpClientErrorException e1) {
            e1.printStackTrace();
        }

    }

    @UiThread
    protected void showMyStats() {
        int myUserId = prefs.userId().get();

        ArrayList<RoundMe> stats = new ArrayList<RoundMe>();
        if (week.isChecked()) {
            if (catUser.getWeek() == null) {

                meHolder.setVisibility(View.GONE);
                return;
            }
            stats = catUser.getWeek().getRound_me();
        } else if (month.isChecked()) {
            if (catUser.getMonth() == null) {

                meHolder.setVisibility(View.GONE);
                return;
            }
            stats = catUser.getMonth().getRound_me();
        } else {
            if (catUser.getSeason() == null) {

                meHolder.setVisibility(View.GONE);
                return;
            }
            stats = catUser.getSeason().getRound_me();
        }
        // Visibility depends only on the list being non-empty; with no matching entry the row
        // keeps whatever text it had.
        if (stats != null && stats.size() != 0) {
            for (RoundMe stat : stats) {
                if (stat.getUser_id() == myUserId) {
                    ((TextView) meHolder.findViewById(R.id.tableteam)).setText(stat.getDisplayname());
                    ((TextView) meHolder.findViewById(R.id.tablepoints)).setText(String.valueOf(stat.getScores()));
                    ((TextView) meHolder.findViewById(R.id.tableposition)).setText(String.valueOf(stat.getRank()));
                    ((TextView) meHolder.findViewById(R.id.tableteam)).setTextColor(getResources().getColor(R.color.quiz_button_play));
                    ((TextView) meHolder.findViewById(R.id.tablepoints)).setTextColor(getResources().getColor(R.color.quiz_button_play));
                    ((TextView) meHolder.findViewById(R.id.tableposition)).setTextColor(getResources().getColor(R.color.quiz_button_play));
                    break;
                }
            }
            meHolder.setVisibility(View.VISIBLE);
        } else {

            meHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the calling thread, the UI thread when reached from afterViews and onResume. For an
     * account without premium it marks week and season with gold text and a lock icon of 10 by 15
     * dp, converted to pixels for the screen density; a premium account leaves both buttons as
     * they are.
     */
    public void getAccount() {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        try {
            acc = accountDao.queryForFirst(accountDao.queryBuilder().prepare());

            if (acc.is_premium() == false) {
                float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
                        .getDisplayMetrics());
                float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources()
                        .getDisplayMetrics());
                Drawable drawable = getResources().getDrawable(R.drawable.lock);
                // setCompoundDrawables draws a drawable only within bounds set on it, so they are
                // set first.
                drawable.setBounds(0, 0, (int) width, (int) height);

                radioWeek.setTextColor(getResources().getColor(R.color.gold));
                radioSeason.setTextColor(getResources().getColor(R.color.gold));
                radioWeek.setCompoundDrawables(null, null, drawable, null);
                radioSeason.setCompoundDrawables(null, null, drawable, null);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The loading text is set before the synchronous load so it shows if that load leaves the
        // list empty.
        if (extraSegment != null && extraSegment.equals("teamPlayer")) {

            emptyView.setText(R.string.LOADING_TOAST);
            getData();

        }
    }

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Background
    protected void fetchStatistics(int time) {


        try {

            stats = getPlayerIndividualStats(time, 40L);
            updateAdapter();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    public void failed() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        table.setEmptyView(emptyView);
        emptyView.setText(getString(R.string.LOADING_TOAST));
    }

    /**
     * The leaderboard database is replaced only on a 200 response. Any other status, such as an
     * unchanged ETag, leaves the existing lb.db and the stored ETag untouched, and so does a
     * screen left during the download. A failed write drops the stored ETag.
     */
    @Background
    public void downloadDatabase() {
        try {
            Config c = apiServer.getConfig();

            // Conditional download: the server only sends the database when its ETag changed
            apiDB.setHeader("If-None-Match", prefs.LeaderBoardetag().get());
            ResponseEntity<byte[]> leaderboardResponse = apiDB.downloadLeaderBoard(c.getLeaderboard_db_url());

            if (leaderboardResponse.getStatusCode() == HttpStatus.OK) {
                Log.e("", "Response OK!" + prefs.LeaderBoardetag().get());

                // The target folder comes from the activity, so nothing is written once the
                // fragment has been detached.
                if (getActivity() == null) {
                    return;
                }
                // The new ETag is stored before the write; the catch below removes it when the
                // write fails, so the next request no longer carries this tag and the server does
                // not report the database as unchanged.
                prefs.LeaderBoardetag().put(leaderboardResponse.getHeaders().getETag());
                File leaderboard;
                BufferedOutputStream bos = null;
                File databaseDir = getActivity().getDir("databases", Context.MODE_PRIVATE);
                // getDir returns an app-private folder whose parent is the app's data directory,
                // so lb.db is written into that directory's databases folder.
                String base = databaseDir.getParentFile().getAbsolutePath();

                leaderboard = new File(base + "/databases/", "lb.db");
                try {
                    // mkdirs followed by the delete leaves the parent folders in place and no
                    // entry named lb.db, so the stream starts a fresh file.
                    leaderboard.mkdirs();
                    if (leaderboard.exists()) {
                        leaderboard.delete();
                    }
                    bos = new BufferedOutputStream(new FileOutputStream(leaderboard));
                    // The whole response body is held in memory as a byte array and written in one
                    // call.
                    bos.write(leaderboardResponse.getBody());
                    bos.flush();

                } catch (IOException e) {
                    e.printStackTrace();
                    prefs.LeaderBoardetag().remove();

                } finally {
                    try {
                        if (bos != null) {
                            bos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The checked period is reloaded after every 200 response, including one whose
                // write failed.
                if (week.isChecked()) {
                    fetchStatistics(0);
                } else if (month.isChecked()) {
                    Log.e("", "updating month");
                    fetchStatistics(1);
                } else {
                    fetchStatistics(2);
                }

            }
        } catch (RestClientException e) {
            e.printStackTrace();
        }

    }


}
