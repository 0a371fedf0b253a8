/*
 * Hosts the main screen: a navigation drawer whose selected position picks one content fragment,
 * which is swapped into the container after a short delay. The account stored in the local
 * database, looked up by the user id in preferences, decides between two menu layouts. Premium
 * accounts have no upgrade entry, so from position 4 upward their entries sit one place earlier
 * than for other accounts, in both fragment choice and title. Once views are ready, it registers
 * for cloud messaging, fetching an id in the background when preferences hold none, and posts it
 * with the auth token to the push URL from the server config.
 */
package se.norsaria.fotbollskampen;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

import se.norsaria.fotbollskampen.Objects.Account;
import se.norsaria.fotbollskampen.Objects.Config;
import se.norsaria.fotbollskampen.Objects.Level;
import se.norsaria.fotbollskampen.Objects.Player;
import se.norsaria.fotbollskampen.fragment.AboutFragment_;
import se.norsaria.fotbollskampen.fragment.BadgesFragment_;
import se.norsaria.fotbollskampen.fragment.BaseFragment;
import se.norsaria.fotbollskampen.fragment.ContactFragment_;
import se.norsaria.fotbollskampen.fragment.LogoutFragment_;
import se.norsaria.fotbollskampen.fragment.MatchesFragment_;
import se.norsaria.fotbollskampen.fragment.NavigationDrawerFragment;
import se.norsaria.fotbollskampen.fragment.PremiumFragment;
import se.norsaria.fotbollskampen.fragment.PremiumFragment_;
import se.norsaria.fotbollskampen.fragment.ProfileFragment_;
import se.norsaria.fotbollskampen.fragment.QuestionFragment_;
import se.norsaria.fotbollskampen.fragment.SettingsFragment_;
import se.norsaria.fotbollskampen.fragment.TableFragment_;
import se.norsaria.fotbollskampen.helpers.FKPreferences_;
import se.norsaria.fotbollskampen.helpers.ORMLiteHelper;

@EActivity
public class MainActivity extends BaseABActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Supplies the user id that keys the account lookup and stores the messaging registration id
     * between launches.
     */
    @Pref
    FKPreferences_ prefs;

    @OrmLiteDao(helper = ORMLiteHelper.class)
    protected Dao<Player, Long> playerDao;

    /**
     * Keyed by the user id from prefs; read on create and on every resume.
     */
    @OrmLiteDao(helper = ORMLiteHelper.class)
    protected Dao<Account, Long> accountDao;

    @OrmLiteDao(helper = ORMLiteHelper.class)
    protected Dao<Level, Long> levelDao;

    // fragment stuff
    private NavigationDrawerFragment mNavigationDrawerFragment;

    // Used to store the last screen title. For use in
    // {@link #restoreActionBar()}.
    private CharSequence mTitle;

    /**
     * The fragment most recently chosen for the container; drawer selection sets it before its
     * delayed commit has run.
     */
    private Fragment currentFragment;

    /**
     * Starts at -1, so the first selection at any non-negative position differs from it and always
     * replaces the container.
     */
    int lastPosition = -1;

    /**
     * Used by onCreate to find the drawer and by onActivityResult to find the fragment currently
     * in the container.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();

    /**
     * Built on the thread that creates the activity, so the delayed fragment commits run on that
     * thread.
     */
    private Handler handler = new Handler();

    /**
     * Read by getFragmentByPosition and onSectionAttached to choose the premium or standard
     * layout; fetchAccountFromDb is the only place that replaces it.
     */
    private Account acc = new Account();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because the drawer fragment is looked up by id inside it.
        setContentView(R.layout.activity_main);

        try {
            Log.e("", "packagename: " + this.getPackageName());
            // Logs a Base64 SHA digest of each signing certificate of the named package; if that
            // package isn't installed, the exception is only printed and startup continues.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "se.norsaria.trivia40", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:",
                        Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // The drawer fragment comes from the layout, not from a transaction.
        mNavigationDrawerFragment = (NavigationDrawerFragment) fragmentManager
                .findFragmentById(R.id.navigation_drawer);

        // The activity's own title stays in place until a section sets one.
        mTitle = getTitle();

        // The drawer opens the profile right away, so the account is loaded first.
        fetchAccountFromDb();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // send the killswitch login broadcast
        Intent killSwitch = new Intent();
        killSwitch.setAction("se.norsaria.fotbollskampen.BROADCAST_KILLSWITCH");
        killSwitch.putExtra("data", "KILLSWITCH_LOGIN");
        // Local broadcasts reach only receivers registered with LocalBroadcastManager in this
        // process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(killSwitch);
    }

    @AfterViews
    protected void afterViews() {
        // Messaging registration is started before init downloads data; both calls return without
        // waiting on the network.
        registerForGCM();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on resume means an account changed in the database while away, for example one
        // that became premium, decides the layout of the next drawer selection.
        fetchAccountFromDb();
    }

    /**
     * When no row is found or on SQLException, acc keeps its previous value, which is the empty
     * Account until a query finds one.
     */
    protected void fetchAccountFromDb() {
        try {
            // The cast widens the stored id to the Long key the DAO expects.
            Account stored = accountDao.queryForId((long) prefs.userId().get());
            if (stored != null) {
                acc = stored;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * With Play Services available, an empty stored id leads to a background registration, which
     * sends its result on; a stored id is sent to the backend again on each call.
     */
    public void registerForGCM() {
        if ("YOUR_GCM_SENDER_ID".isEmpty()) {
            return;
        }

        if (checkPlayServices()) {

            Log.e("", "gcmId: " + prefs.GcmId().get());

            if (prefs.GcmId().get().isEmpty()) {
                registerGcmBackground();
            } else {
                sendGcmToBackend(prefs.GcmId().get());
            }
        } else {
            Log.i("GCM",
                    "No valid Google Play Services APK found.");
        }

    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it
     * doesn't, display a dialog that allows users to download the APK from the
     * Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // A non-success result always returns false: a recoverable one shows the library's fix-up
        // dialog, and any other one closes the activity.
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The third argument is the request code the dialog's activity result comes back
                // with.
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000)
                        .show();
            } else {
                Log.i("GCM",
                        "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Background
    protected void sendGcmToBackend(String key) {
        try {
            Config c = apiServer.getConfig();
            String token = FKApplication.TOKEN;

            JSONObject gcmKey = new JSONObject();
            // The auth token loses its "token " prefix, so "token abc123" becomes "abc123"; the
            // body is then {"registration_id":"abc123","platform":"gcm","token":<messaging id>}.
            gcmKey.put("registration_id", token.replace("token ", ""));
            gcmKey.put("platform", "gcm");
            gcmKey.put("token", key);

            Log.e("", "sending gcm token to backend");

            apiPush.registerGcmToken(gcmKey.toString(),
                    c.getPush_registration_url());

            Log.i("GCM", "Key set to backend.");
        } catch (ResourceAccessException | JSONException
                | HttpClientErrorException | HttpServerErrorException e) {
            Log.d("", "message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Background
    public void registerGcmBackground() {

        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            // The id is stored before sending, so later launches take the send-only path. On
            // IOException nothing is stored, and the next launch registers again.
            prefs.GcmId()
                    .put(gcm.register("YOUR_GCM_SENDER_ID"));
            Log.i("GCM", "Key fetched from play services.");
            sendGcmToBackend(prefs.GcmId().get());
        } catch (IOException ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Ignored while the activity is finishing. Choosing the position already shown builds nothing,
     * so selecting 2 twice replaces the container once.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        boolean finishing = isFinishing();
        try {
            if (!finishing) {
                if (position != lastPosition) {

                    Fragment newFragment = getFragmentByPosition(position);

                    // This local manager shadows the field of the same name.
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    final FragmentTransaction trans = fragmentManager
                            .beginTransaction().replace(R.id.container,
                                    newFragment);
                    try {
                        // The commit runs 250 ms later on the handler. currentFragment is assigned
                        // right away, before the transaction is committed. By then the state may
                        // have been saved, when commit() would throw.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getSupportFragmentManager().isStateSaved()) {
                                    trans.commitAllowingStateLoss();
                                } else {
                                    trans.commit();
                                }
                            }
                        }, 250);
                    } catch (IllegalStateException e) {
                        trans.commitAllowingStateLoss();
                    }
                    currentFragment = newFragment;
                }
                // Updated even when the position was unchanged, so it always holds the last
                // selection.
                lastPosition = position;
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * fragmentIndex is always position + 1, the 1-based number onSectionAttached turns into a
     * title: position 2 builds the table fragment with index 3, which is titled as the
     * leaderboard.
     */
    private Fragment getFragmentByPosition(int position) {
        BaseFragment fragment;
        // Premium accounts map positions 0 to 7 and other accounts 0 to 8, with the upgrade screen
        // at 4. Any other value, negative ones included, builds the profile.
        if (acc.is_premium()) {
            switch (position) {

                case 0:
                    fragment = MatchesFragment_.builder()
                            .fragmentIndex(position + 1).build();
                    break;
                case 1:
                    fragment = BadgesFragment_.builder()
                            .fragmentIndex(position + 1).build();
                    break;
                case 2:
                    fragment = TableFragment_.builder()
                            .fragmentIndex(position + 1).build();
                    break;
                case 3:
                    fragment = QuestionFragment_.builder()
                            .fragmentIndex(position + 1).build();
                    break;
                case 4:
                    fragment = SettingsFragment_.builder()
                            .fragmentIndex(position + 1).build();
                    break;
                case 5:
                    fragment = ContactFragment_.builder()
                            .fragmentIndex(position + 1).build();
                    break;
                case 6:
                    fragment = AboutFragment_.builder()
                            .fragmentIndex(position + 1).build();
                    break;
                case 7:
                    fragment = LogoutFragment_.builder()
                            .fragmentIndex(position + 1).build();
                    break;
                // The profile gets the current account converted to a Player; with no stored row
                // this is the empty Account.
                default:
                    Player p = null;
                    if (acc != null) {
                        p = Account.convertToPlayer(acc);
                    }
                    fragment = ProfileFragment_.builder()
                            .fragmentIndex(position + 1).player(p).build();
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    fragment = MatchesFragment_.builder()
                            .fragmentIndex(position + 1).build();
                    break;
                case 1:
                    fragment = BadgesFragment_.builder()
                            .fragmentIndex(position + 1).build();
                    break;
                case 2:
                    fragment = TableFragment_.builder()
                            .fragmentIndex(position + 1).build();
                    break;
                case 3:
                    fragment = QuestionFragment_.builder()
                            .fragmentIndex(position + 1).build();
                    break;
                case 4:
                    fragment = PremiumFragment_.builder()
                            .fragmentIndex(position + 1).build();
                    break;
                case 5:
                    fragment = SettingsFragment_.builder()
                            .fragmentIndex(position + 1).build();
                    break;
                case 6:
                    fragment = ContactFragment_.builder()
                            .fragmentIndex(position + 1).build();
                    break;
                case 7:
                    fragment = AboutFragment_.builder()
                            .fragmentIndex(position + 1).build();
                    break;
                case 8:
                    fragment = LogoutFragment_.builder()
                            .fragmentIndex(position + 1).build();
                    break;
                default:
                    Player p = null;
                    if (acc != null) {
                        p = Account.convertToPlayer(acc);
                    }
                    fragment = ProfileFragment_.builder()
                            .fragmentIndex(position + 1).player(p).build();
                    break;
            }
        }
        return fragment;
    }

    /**
     * Takes the 1-based number, so it is one more than the drawer position. Number 5 gives the
     * settings title for premium accounts but the upgrade title for others, and numbers outside
     * the layout give an empty title.
     */
    public void onSectionAttached(int number) {
        if (acc.is_premium()) {
            switch (number) {
                case 1:
                    mTitle = getString(R.string.MENU_PLAY_TITLE);
                    break;
                case 2:
                    mTitle = getString(R.string.MENU_BADGES_TITLE);
                    break;
                case 3:
                    mTitle = getString(R.string.MENU_LEADERBOARD_TITLE);
                    break;
                case 4:
                    mTitle = getString(R.string.MENU_CREATE_QUESTION_TITLE);
                    break;
                case 5:
                    mTitle = getString(R.string.MENU_SETTINGS_TITLE);
                    break;
                case 6:
                    mTitle = getString(R.string.MENU_CONTACT_TITLE);
                    break;
                case 7:
                    mTitle = getString(R.string.MENU_ABOUT_TITLE_ANDROID);
                    break;
                case 8:
                    mTitle = getString(R.string.MENU_LOGOUT_TITLE);
                    break;
                default:
                    mTitle = "";
            }
        } else {
            switch (number) {
                case 1:
                    mTitle = getString(R.string.MENU_PLAY_TITLE);
                    break;
                case 2:
                    mTitle = getString(R.string.MENU_BADGES_TITLE);
                    break;
                case 3:
                    mTitle = getString(R.string.MENU_LEADERBOARD_TITLE);
                    break;
                case 4:
                    mTitle = getString(R.string.MENU_CREATE_QUESTION_TITLE);
                    break;
                case 5:
                    mTitle = getString(R.string.MENU_UPGRADE_PREMIUM_TITLE);
                    break;
                case 6:
                    mTitle = getString(R.string.MENU_SETTINGS_TITLE);
                    break;
                case 7:
                    mTitle = getString(R.string.MENU_CONTACT_TITLE);
                    break;
                case 8:
                    mTitle = getString(R.string.MENU_ABOUT_TITLE_ANDROID);
                    break;
                case 9:
                    mTitle = getString(R.string.MENU_LOGOUT_TITLE);
                    break;
                default:
                    mTitle = "";
            }
        }
    }

    /**
     * Applies the title kept by the section and title setters; it is called each time the options
     * menu is created with the drawer closed.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(mTitle);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With the drawer open, the main menu isn't inflated and the stored title isn't applied.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home icon opens the drawer here; the base class would close the screen on it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mNavigationDrawerFragment.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are passed on only when the container holds a PremiumFragment at that moment;
        // other fragments don't get them from here.
        Fragment f = fragmentManager.findFragmentById(R.id.container);

        if (f instanceof PremiumFragment) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Marks the drawer entry and records a table fragment and the leaderboard title without
     * running any transaction. Setting lastPosition means a later drawer selection of the same
     * position won't replace the container.
     */
    public void setSelected(int pos) {
        Log.d("", "setselected main");
        mNavigationDrawerFragment.setSelectedFromMain(pos);
        currentFragment = TableFragment_.builder().fragmentIndex(pos).build();

        mTitle = getString(R.string.MENU_LEADERBOARD_TITLE);
        lastPosition = pos;
    }

    /**
     * Shows the title at once and keeps it, so restoreActionBar shows the same title when the menu
     * is rebuilt.
     */
    public void setActionBarTitle(String title) {
        mTitle = title;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(mTitle);
    }

    /**
     * Called from afterViews right after messaging registration starts.
     */
    public void init() {
        downloadEssentialData();
    }

    public void updateDrawer() {
        mNavigationDrawerFragment.refreshUI();
    }

    /**
     * Only writes a log line.
     */
    public void updateTeamDrawer() {
        Log.e("", "Trivia..");
    }
}
