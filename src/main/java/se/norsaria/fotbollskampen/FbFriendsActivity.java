/*
 * Shows the Facebook friends of the signed-in user as players from the game API, and lets the user
 * open a friend's profile. Setup may load the premium team's background, then binds the adapter
 * and starts fetchFriends on a background thread. fetchFriends gets the friend list from the Graph
 * API and posts the friend ids to the game API. It then passes the returned players to
 * updateAdapter, which runs on the UI thread. While there is no Facebook access token, the fetch
 * retries every half second.
 */
package se.norsaria.fotbollskampen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.j256.ormlite.dao.Dao;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.norsaria.fotbollskampen.Objects.Account;
import se.norsaria.fotbollskampen.Objects.Player;
import se.norsaria.fotbollskampen.Objects.Team;
import se.norsaria.fotbollskampen.adapters.FBFriendsAdapter;
import se.norsaria.fotbollskampen.api.FKResponse;
import se.norsaria.fotbollskampen.helpers.FKPreferences_;
import se.norsaria.fotbollskampen.helpers.ORMLiteHelper;

@SuppressLint("Registered")
@EActivity(R.layout.activity_fb_friends)
public class FbFriendsActivity extends BaseABActivity {

    @ViewById
    ListView fbfriends;

    @ViewById(R.id.BackgroundImage)
    ImageView background;

    @ViewById(R.id.MessageText)
    TextView emptyView;

    @Bean
    FBFriendsAdapter adapter;

    @Pref
    FKPreferences_ prefs;

    @OrmLiteDao(helper = ORMLiteHelper.class)
    protected Dao<Account, Long> accountDao;

    @OrmLiteDao(helper = ORMLiteHelper.class)
    protected Dao<Team, Long> teamDao;

    Handler handler = new Handler();

    @AfterViews
    public void afterViews() {
        enableHomeAsUp();
        try {
            Account acc = accountDao.queryForId(Long.valueOf(prefs.userId().get()));
            // Only premium accounts with a team get a custom background. Any exception in this
            // block, such as a null account, is caught below, so the list setup after it still
            // runs.
            if (acc.is_premium() && acc.getTeam() != 0) {
                Team t = teamDao.queryForId(Long.valueOf(acc.getTeam()));
                String filename = "";
                try {
                    // Keeps the text after the last slash of the image URL as the cache name, e.g.
                    // .../img/pitch.jpg gives pitch.jpg. With no slash, lastIndexOf gives -1, so
                    // the whole string is kept. If this throws, filename stays empty.
                    filename = t.getSelected_background().getImage().substring(t.getSelected_background().getImage().lastIndexOf('/') + 1, t.getSelected_background().getImage().length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                File cacheFile = getCacheImageFile(filename);
                // A cached copy is used before a download; in both cases Picasso shows the default
                // background while loading or on error.
                if (cacheFile.exists())
                    Picasso.with(this).load(cacheFile).placeholder(R.drawable.background).error(R.drawable.background).into(background);
                else
                    Picasso.with(this).load(t.getSelected_background().getImage()).placeholder(R.drawable.background).error(R.drawable.background).into(background);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        fbfriends.setAdapter(adapter);
        fetchFriends();
        fbfriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // NEW_TASK is set because the intent starts from the application context, not from
                // this activity.
                ProfileActivity_
                        .intent(getApplicationContext())
                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .player(adapter.getItem(position))
                        .start();
            }
        });
        if (BuildConfig.FLAVOR.equals("Trivia40"))
            fbfriends.setBackgroundResource(android.R.color.transparent);
    }

    @Background
    protected void fetchFriends() {
        try {
            if (AccessToken.getCurrentAccessToken() != null) {
                // executeAndWait blocks this background thread until the Graph request has
                // completed.
                GraphRequest.newMyFriendsRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONArrayCallback() {
                            @Override
                            public void onCompleted(JSONArray jArray, GraphResponse response) {
                                JSONArray ids = new JSONArray();
                                JSONObject json = new JSONObject();
                                Log.e("FBFriends", jArray.toString());
                                // A friend object without an id is logged and skipped. The request
                                // body ends up as {"friends": [id, ...]}.
                                for (int i = 0; i < jArray.length(); i++) {
                                    try {
                                        ids.put(jArray.getJSONObject(i).getString("id"));

                                        Log.e("", "ids:" + ids.toString());
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                try {
                                    json.put("friends", ids);
                                    Log.e("", "json" + json.toString());
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                FKResponse<Player> players = api.getFacebookFriends(json.toString());
                                Player[] p = players.getResults();
                                updateAdapter(p);
                            }
                        }
                ).executeAndWait();
            } else
                // No Facebook session yet; retry shortly
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The handler was created with the activity on the main thread, so this
                        // runs there; being an @Background method, fetchFriends moves the work off
                        // it again.
                        fetchFriends();

                    }
                }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    public void updateAdapter(Player[] p) {
        Log.e("", "p length" + p.length);
        // An empty result makes the message view the list's empty view. Otherwise the message is
        // hidden, the adapter is refilled with this array and then told to redraw.
        if (p.length == 0)
            fbfriends.setEmptyView(emptyView);
        else {
            emptyView.setVisibility(View.GONE);
            adapter.init(p);
            adapter.notifyDataSetChanged();
        }
    }
}
