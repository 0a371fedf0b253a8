package se.norsaria.fotbollskampen.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.rest.spring.annotations.RestService;

import se.norsaria.fotbollskampen.BaseABActivity;
import se.norsaria.fotbollskampen.BuildConfig;
import se.norsaria.fotbollskampen.Objects.Account;
import se.norsaria.fotbollskampen.Objects.CategoryData;
import se.norsaria.fotbollskampen.Objects.Stats;
import se.norsaria.fotbollskampen.Objects.Team;
import se.norsaria.fotbollskampen.R;
import se.norsaria.fotbollskampen.api.FKInterfaceDatabases;
import se.norsaria.fotbollskampen.api.FKInterfaces;
import se.norsaria.fotbollskampen.api.FKInterfacesJson;
import se.norsaria.fotbollskampen.api.FKInterfacesServer;
import se.norsaria.fotbollskampen.helpers.FKPreferences_;
import se.norsaria.fotbollskampen.helpers.TrackingHelper;

/**
 * Base of the main screen's fragments: the server clients, the stored statistics, the leaderboard
 * rows of lb.db and the team background.
 */
@EFragment
public abstract class BaseFragment extends Fragment {

	/**
	 * lb.db's score column for each period: 0 week, 1 month, 2 season.
	 */
	private static final String[] SCORE_COLUMNS = {"w_scores", "m_scores", "y_scores"};

	@RestService
	protected FKInterfaces api;
	@RestService
	protected FKInterfacesServer apiServer;
	@RestService
	protected FKInterfaceDatabases apiDB;
	@RestService
	protected FKInterfacesJson apijson;

	@AfterViews
	protected void initApi() {
		String serverUrl = new FKPreferences_(getActivity()).serverUrl().get();
		api.setRootUrl(serverUrl);
		apiServer.setRootUrl(serverUrl);
	}

	/**
	 * Reports the fragment's screen to the measurement service (Trivia40 flavor), as
	 * "trivia:menu[:detail]:screen".
	 */
	public void sendStatistics(String screen, String detail) {
		if (BuildConfig.FLAVOR.equals("Trivia40")) {
			TrackingHelper.sendStatisticsWithScreen("android", "trivia", "menu", detail.isEmpty() ? null : detail, screen, null);
		}
	}

	/**
	 * Loads the data a fragment shows; fragments that have any override it.
	 */
	@Background
	public void getData() {
	}

	/**
	 * The upgrade dialog of the hosting screen.
	 */
	@UiThread
	public void showGoToPlay() {
		((BaseABActivity) getActivity()).showGoToPlay();
	}

	/**
	 * The statistics of a user as initJson stored them, or null when none are stored.
	 */
	public CategoryData getCategoryData(int userId) {
		File file = BaseABActivity.statisticsFile(getActivity(), "user", userId);
		if (!file.exists()) {
			return null;
		}
		try {
			CategoryData data = new ObjectMapper().readValue(file, CategoryData.class);
			data.setUserId(userId);
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String downloadJson(String url, int userId) {
		return apijson.downloadJson(url, userId);
	}

	/**
	 * The leaderboard rows of lb.db, best first in the period (0 week, 1 month, 2 season), at most
	 * limit of them.
	 */
	public ArrayList<Stats> getPlayerIndividualStats(int time, long limit) {
		ArrayList<Stats> stats = new ArrayList<Stats>();
		File file = getActivity().getDatabasePath("lb.db");
		if (!file.exists()) {
			return stats;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			Cursor c = db.rawQuery("SELECT user_id, display_name, w_scores, m_scores, y_scores FROM stats ORDER BY " + SCORE_COLUMNS[time] + " DESC LIMIT ?", new String[]{String.valueOf(limit)});
			while (c.moveToNext()) {
				stats.add(new Stats(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3), c.getInt(4)));
			}
			c.close();
		} finally {
			db.close();
		}
		return stats;
	}

	/**
	 * A premium account with a team shows that team's selected background: the cached file when
	 * there is one, else the image from its URL.
	 */
	@Background
	protected void setTeamBackground(Dao<Account, Long> accountDao, Dao<Team, Long> teamDao, int userId, ImageView background) {
		try {
			Account acc = accountDao.queryForId((long) userId);
			if (acc != null && acc.is_premium() && acc.getTeam() != 0) {
				String src = teamDao.queryForId((long) acc.getTeam()).getSelected_background().getImage();
				File cacheFile = ((BaseABActivity) getActivity()).getCacheImageFile(src.substring(src.lastIndexOf('/') + 1));
				if (cacheFile.exists()) {
					setImage(BitmapFactory.decodeFile(cacheFile.getPath()), R.drawable.background, background);
				} else {
					setBackground(background, src);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads the image into the cache and shows it.
	 */
	@Background
	public void setBackground(ImageView image, String src) {
		try {
			File cacheFile = ((BaseABActivity) getActivity()).getCacheImageFile(src.substring(src.lastIndexOf('/') + 1));
			InputStream in = new URL(src).openStream();
			FileOutputStream out = new FileOutputStream(cacheFile);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			setImage(BitmapFactory.decodeFile(cacheFile.getPath()), R.drawable.background, image);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the bitmap, or the resource when there is none.
	 */
	@UiThread
	protected void setImage(Bitmap bmp, int resource, ImageView image) {
		if (image == null) {
			return;
		}
		if (bmp != null) {
			image.setImageBitmap(bmp);
		} else {
			image.setImageResource(resource);
		}
	}
}
