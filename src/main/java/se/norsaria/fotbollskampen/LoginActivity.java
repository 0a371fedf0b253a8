/*
 * Signs the user in with a username and password, then prepares local data before opening the main
 * screen. The login click starts initAuth on a background thread. That call posts the credentials
 * as JSON, keeps the returned token in FKApplication.TOKEN and, on a 200 status, goes on to
 * getAccountDetails. That step saves the profile and then calls success on the UI thread, which
 * stores the encrypted token and starts downloadDatabase in the background. downloadDatabase
 * refreshes the trivia and leaderboard database files with ETag-conditional requests, then starts
 * MainActivity and finishes this screen. The progress field is shared by the login spinner and the
 * download spinner.
 */
package se.norsaria.fotbollskampen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;

import se.norsaria.fotbollskampen.Objects.Account;
import se.norsaria.fotbollskampen.Objects.Config;
import se.norsaria.fotbollskampen.Objects.FKBackground;
import se.norsaria.fotbollskampen.Objects.Team;
import se.norsaria.fotbollskampen.helpers.FKPreferences_;
import se.norsaria.fotbollskampen.helpers.ORMLiteHelper;
import se.norsaria.fotbollskampen.helpers.SimpleCrypto;
import se.norsaria.fotbollskampen.helpers.TrackingHelper;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseABActivity {

    @ViewById
    ImageView cmore;

    /**
     * Starts as "0" so that the later check for "200" fails unless a login response has actually
     * set it.
     */
    String httpcode = "0";
    @ViewById
    EditText username;
    @ViewById
    EditText password;
    @ViewById
    Button login;
    String user;
    String pass;
    Account account;
    ProgressDialog progress;
    @OrmLiteDao(helper = ORMLiteHelper.class)
    protected Dao<Account, Long> accountDao;
    @OrmLiteDao(helper = ORMLiteHelper.class)
    protected Dao<Team, Long> teamDao;
    @OrmLiteDao(helper = ORMLiteHelper.class)
    protected Dao<FKBackground, Long> backgroundDao;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted from
     * downloadDatabase run on the UI thread.
     */
    Handler handler = new Handler();


    @Pref
    FKPreferences_ prefs;

    @AfterViews
    protected void afterViews() {
        enableHomeAsUp();
        // The cmore image is only shown in the "Fotbollskampen" flavor.
        if (!BuildConfig.FLAVOR.equals("Fotbollskampen"))
            cmore.setVisibility(View.GONE);
        // Sets the button state for whatever text the fields hold before any typing happens.
        checkIfReady();
        username.addTextChangedListener(textWatcher);
        password.addTextChangedListener(textWatcher);
    }

    /**
     * Shared by both fields, so any edit to either one re-checks both lengths.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(final CharSequence s, final int start,
                                      final int count, final int after) {
            // Runs before the edit is applied, so it still sees the old text; onTextChanged
            // repeats the check with the new text.
            checkIfReady();
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start,
                                  final int before, final int count) {
            checkIfReady();
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }
    };

    @Click
    public void login() {
        String username = this.username.getText().toString().trim();
        String pass = password.getText().toString().trim();

        // The button state is based on untrimmed lengths, so input such as three spaces passes
        // checkIfReady but trims to empty here and shows the unknown-error toast.
        if (!username.isEmpty() && !pass.isEmpty()) {
            progress = ProgressDialog.show(this, getString(R.string.LOGIN_LOGGING_IN_TOAST),
                    getString(R.string.PLEASE_WAIT), true);
            initAuth();
        } else {
            failed(2);

        }

    }

    @Background
    public void initAuth() {

        user = username.getText().toString().trim();
        pass = password.getText().toString().trim();
        // JSONObject.quote adds the surrounding quotes and escapes characters such as quotes and
        // backslashes, so any password still yields valid JSON.
        String jsonObject = "{\"username\" : " + JSONObject.quote(user) + ",\"password\" : " + JSONObject.quote(pass) + "}";


        try {
            ResponseEntity<String> response = api.login(jsonObject);
            // The token is stored before the status is read, so a body without "token" raises
            // JSONException and httpcode keeps its earlier value.
            FKApplication.TOKEN = "token " + new JSONObject(response.getBody()).getString("token");
            if (!response.getStatusCode().toString().isEmpty()) {
                Log.d("", "inne i httpcode!=null");
                httpcode = response.getStatusCode().toString();
            }
        } catch (ResourceAccessException e) {
            e.printStackTrace();
            // Status 1 shows the connection-error message, used when the server cannot be reached.
            failed(1);
        } catch (HttpClientErrorException e) {
            // A 406 response leads to showGoToPlay instead of an error toast, and no further login
            // steps run.
            if (e.getStatusCode() == HttpStatus.NOT_ACCEPTABLE) {
                showGoToPlay();
                return;
            }
            // Any other 4xx status is reported as a wrong username or password.
            failed(0);
            e.printStackTrace();
        } catch (JSONException js) {
            js.printStackTrace();
            failed(2);
        } catch (HttpServerErrorException ht) {
            ht.printStackTrace();
            failed(2);
        } catch (HttpStatusCodeException statusException) {
            if (statusException.getStatusCode() == HttpStatus.NOT_ACCEPTABLE) {
                showGoToPlay();
                return;
            }
        }
        // getAccountDetails runs on this same background thread, because it is called directly.
        if (httpcode.contains("200")) {
            getAccountDetails();
        }

    }

    @UiThread
    public void success() {
        // Records a login with method "Normal" in Crashlytics Answers.
        Answers.getInstance().logLogin(new LoginEvent()
                .putMethod("Normal"));
        try {
            prefs.refresh().put(true);
            // If encrypt or a preference write throws, downloadDatabase is skipped, but the login
            // spinner is still dismissed below.
            prefs.token().put(SimpleCrypto.encrypt(FKApplication.TOKEN));
            // downloadDatabase is a background method, so this returns at once and removeSpinner
            // runs straight after.
            downloadDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        removeSpinner();

    }

    @UiThread
    public void failed(int status) {
        String message;
        // 0 means bad credentials, 1 means a connection error and 2 means an unknown error; any
        // other value returns without dismissing the spinner or showing a toast.
        switch (status) {
            case 0:
                message = getString(R.string.LOGIN_WRONG_USERNAME_PASSWORD_ERROR);
                break;
            case 1:
                message = getString(R.string.ROUTER_INTERNET_CONNECTION_ERROR);
                break;
            case 2:
                message = getString(R.string.LOGIN_UNKNOWN_ERROR);
                break;
            default:
                return;
        }
        removeSpinner();
        Toast generic_error = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        generic_error.show();
    }

    /**
     * Failures other than 406 are only logged, so success still runs even when account was not
     * loaded.
     */
    public void getAccountDetails() {
        try {
            account = api.getMyProfile();
            prefs.userId().put(account.getId());
            // Account.save also takes the background DAO, so the account's background data is
            // persisted along with it.
            Account.save(account, accountDao, backgroundDao);
        } catch (HttpStatusCodeException statusException) {
            if (statusException.getStatusCode() == HttpStatus.NOT_ACCEPTABLE) {
                showGoToPlay();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The extra analytics run only in the "Trivia40" flavor; the NullPointerException catch
        // covers an account that failed to load.
        if (BuildConfig.FLAVOR.equals("Trivia40")) {
            comScore.setAutoStartLabel("Login", "Classic");
            try {


                TrackingHelper.trackLogonEvent(account.getUsername(), "clasico");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        downloadEssentialData();

        success();

    }


    @UiThread
    public void removeSpinner() {
        // progress is only created in login and startDownloadSpinner, so it can still be null
        // here.
        if (progress != null) {
            progress.dismiss();
        }
    }

    @Receiver(actions = "se.norsaria.fotbollskampen.BROADCAST_KILLSWITCH", local = true)
    public void killswitchReceiver(Intent intent) {
        String extra = intent.getStringExtra("data");
        // Comparing from the literal also handles an intent with no "data" extra, which gives
        // null.
        if ("KILLSWITCH_LOGIN".equals(extra)) {
            finish();
        }
    }

    @Click
    public void forgotpassword() {
        // Releases the ORMLite open helper through OpenHelperManager before starting
        // ForgotPasswordActivity.
        OpenHelperManager.releaseHelper();
        ForgotPasswordActivity_.intent(this).start();
    }

    @Background
    public void downloadDatabase() {//TODO refactor!
        Log.e("", "downloading DB");
        try {
            // Posted through handler because this method runs on a background thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startDownloadSpinner();
                }
            });
            Config config = apiServer.getConfig();
            // Before we make the request we add the ETag to the header in the format specified in RFC2616
            apiDB.setHeader("If-None-Match", prefs.etag().get());
            ResponseEntity<byte[]> response = apiDB.downloadDatabase(config.getTrivia_db_url());
            Log.d("download", "response: " + response.getStatusCode());
            if (response.getStatusCode() == HttpStatus.OK) {
                Log.e("", "Response OK!1" + prefs.etag().get());
                prefs.etag().put(response.getHeaders().getETag());
                File databaseDir = getDir("databases", Context.MODE_PRIVATE);
                // getDir("databases") returns a folder inside the app's data directory, so its
                // parent is that data directory and the file ends up in its "databases" subfolder.
                String dataPath = databaseDir.getParentFile().getAbsolutePath();
                File trivia = new File(dataPath + "/databases", "trivia.db");
                BufferedOutputStream bos = null;
                try {
                    // mkdirs on the file path creates the parent folders but also a directory
                    // named trivia.db, which the delete below removes before the file is written.
                    trivia.mkdirs();
                    if (trivia.exists()) {
                        trivia.delete();
                    }
                    bos = new BufferedOutputStream(new FileOutputStream(trivia));
                    bos.write(response.getBody());
                    bos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Clearing the ETag makes the next run send no If-None-Match header, so a
                    // failed write is downloaded again instead of being reported as unchanged.
                    prefs.etag().remove();

                } finally {
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
                this.progress.setProgress(50);
            }
            // The leaderboard uses its own ETag preference and file, lb.db, following the same
            // steps as trivia.db.
            apiDB.setHeader("If-None-Match", prefs.LeaderBoardetag().get());
            ResponseEntity<byte[]> leaderboardResponse = apiDB.downloadLeaderBoard(config.getLeaderboard_db_url());
            if (leaderboardResponse.getStatusCode() == HttpStatus.OK) {
                Log.e("", "Response OK!" + prefs.LeaderBoardetag().get());
                prefs.LeaderBoardetag().put(leaderboardResponse.getHeaders().getETag());
                File databaseDir = getDir("databases", Context.MODE_PRIVATE);
                String dataPath = databaseDir.getParentFile().getAbsolutePath();
                File leaderboard = new File(dataPath + "/databases", "lb.db");
                BufferedOutputStream bos = null;
                try {
                    leaderboard.mkdirs();
                    if (leaderboard.exists()) {
                        leaderboard.delete();
                    }
                    bos = new BufferedOutputStream(new FileOutputStream(leaderboard));
                    bos.write(leaderboardResponse.getBody());
                    bos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    prefs.LeaderBoardetag().remove();
                } finally {
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            try {
                initJson(config.getStatistics_url(),prefs.userId().get());
                // A team value of 0 means no team statistics are fetched; errors here, including
                // an unloaded account, are only logged.
                if (account.getTeam() != 0)
                    initTeamJson(config.getTeam_statistics_url(),account.getTeam());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stopDownloadSpinner();
                }
            });
        } catch (HttpStatusCodeException statusException) {
            stopDownloadSpinner();
            // On 406 the method returns before MainActivity starts; any other status error, and a
            // connection error below, still open the main screen.
            if (statusException.getStatusCode() == HttpStatus.NOT_ACCEPTABLE) {
                showGoToPlay();
                return;
            }
        }
        catch (ResourceAccessException e) {
            e.printStackTrace();
            stopDownloadSpinner();
        }


        // Reached after a completed download, a non-406 status error or a connection error.
        MainActivity_.intent(this).start();
        finish();
    }


    @UiThread
    public void stopDownloadSpinner() {
        // No null check here; it depends on startDownloadSpinner having set progress first.
        progress.dismiss();
    }

    @UiThread
    public void startDownloadSpinner() {
        progress = ProgressDialog.show(this, getString(R.string.ROUTER_READING_DATA),
                getString(R.string.PLEASE_WAIT), true);
    }


    public void checkIfReady() {
        final String password = this.password.getText().toString();
        final String username = this.username.getText().toString();
        // Both raw lengths must be at least 3, so "ab" with any password leaves the button
        // unclickable and dimmed to 0.7 alpha.
        if (username.length() > 2 && password.length() > 2) {
            login.setClickable(true);
            login.setAlpha(1.0f);
        } else {
            login.setClickable(false);
            login.setAlpha(0.7f);
        }
    }

}
