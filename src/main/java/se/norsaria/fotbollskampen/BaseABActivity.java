package se.norsaria.fotbollskampen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.androidannotations.rest.spring.annotations.RestService;
import org.springframework.web.client.RestClientException;

import se.norsaria.fotbollskampen.Objects.Level;
import se.norsaria.fotbollskampen.Objects.Team;
import se.norsaria.fotbollskampen.api.FKInterfaceDatabases;
import se.norsaria.fotbollskampen.api.FKInterfaces;
import se.norsaria.fotbollskampen.api.FKInterfacesJson;
import se.norsaria.fotbollskampen.api.FKInterfacesPush;
import se.norsaria.fotbollskampen.api.FKInterfacesServer;
import se.norsaria.fotbollskampen.helpers.FKPreferences_;
import se.norsaria.fotbollskampen.helpers.ORMLiteHelper;
import se.norsaria.fotbollskampen.helpers.TrackingHelper;

/**
 * Base of the app's screens: the server clients, the essential data and statistics downloads, the
 * upgrade dialog and the action bar's up button.
 */
@EActivity
public abstract class BaseABActivity extends AppCompatActivity {

	@RestService
	protected FKInterfaces api;
	@RestService
	protected FKInterfacesServer apiServer;
	@RestService
	protected FKInterfaceDatabases apiDB;
	@RestService
	protected FKInterfacesJson apijson;
	@RestService
	protected FKInterfacesPush apiPush;

	@OrmLiteDao(helper = ORMLiteHelper.class)
	protected Dao<Level, Long> baseLevelDao;
	@OrmLiteDao(helper = ORMLiteHelper.class)
	protected Dao<Team, Long> baseTeamDao;

	/**
	 * The screens report their lifecycle to the measurement service in the Trivia40 flavor.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BuildConfig.FLAVOR.equals("Trivia40")) {
			TrackingHelper.configureAppMeasurement(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (BuildConfig.FLAVOR.equals("Trivia40")) {
			TrackingHelper.startActivity(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (BuildConfig.FLAVOR.equals("Trivia40")) {
			TrackingHelper.stopActivity();
		}
	}

	@AfterInject
	protected void initApi() {
		String serverUrl = new FKPreferences_(this).serverUrl().get();
		api.setRootUrl(serverUrl);
		apiServer.setRootUrl(serverUrl);
	}

	public void enableHomeAsUp() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The server answers 406 to an app version it no longer serves: offer the store page.
	 */
	@UiThread
	public void showGoToPlay() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.UPGRADE_ERROR_TITLE_ANDROID)
				.setPositiveButton(R.string.OK_BUTTON_TITLE, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
					}
				})
				.show();
	}

	public File getCacheImageFile(String filename) {
		return new File(getCacheDir(), filename);
	}

	/**
	 * Levels and teams, which the badges and backgrounds read from the local database.
	 */
	@Background
	public void downloadEssentialData() {
		try {
			for (Level level : api.getLevels()) {
				baseLevelDao.createOrUpdate(level);
			}
			for (Team team : api.getTeams()) {
				baseTeamDao.createOrUpdate(team);
			}
		} catch (RestClientException | java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	public void initJson(String url, int userId) throws IOException {
		storeStatistics(statisticsFile(this, "user", userId), apijson.downloadJson(url, userId));
	}

	public void initTeamJson(String url, int teamId) throws IOException {
		storeStatistics(statisticsFile(this, "team", teamId), apijson.downloadJson(url, teamId));
	}

	/**
	 * Where the statistics JSON of a user or a team is kept; BaseFragment reads it back.
	 */
	public static File statisticsFile(Context context, String kind, int id) {
		return new File(context.getFilesDir(), "statistics_" + kind + "_" + id + ".json");
	}

	private static void storeStatistics(File file, String json) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(json.getBytes(Charset.forName("UTF-8")));
		} finally {
			out.close();
		}
	}
}
