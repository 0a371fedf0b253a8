/*
 * Entry screen that signs the user in with Facebook or sends them to username login or account
 * creation. The Facebook path goes from facebookButton (through the terms screen first in the
 * Trivia40 flavor) to LoginManager, whose callback is registered in afterViews. facebookLogin then
 * runs on a background thread: it exchanges the access token, stores the encrypted token and user
 * id, and saves the profile. downloadDatabase fetches the trivia and leaderboard database files
 * with ETag-conditional requests, loads statistics and opens MainActivity. The shared progress
 * field always holds the most recently shown dialog, so each dismiss acts on that one.
 */
package se.norsaria.fotbollskampen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.j256.ormlite.dao.Dao;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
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

@EActivity(R.layout.activity_start)
public class StartActivity extends BaseABActivity {

	@ViewById
	LinearLayout small_images;
	@ViewById
	ScrollView root;
	/**
	 * Created in onCreate; it links the callback registered in afterViews with the results that
	 * onActivityResult forwards to it.
	 */
	CallbackManager callbackManager;
	@Pref
	FKPreferences_ prefs;
	/**
	 * Set only after a successful Facebook login; downloadDatabase reads its team, so it must be
	 * assigned before that call.
	 */
	Account acc;
	@OrmLiteDao(helper = ORMLiteHelper.class)
	protected Dao<Account, Long>  accountDao;
	@OrmLiteDao(helper = ORMLiteHelper.class)
	protected Dao<FKBackground, Long>  backgroundDao;
	@OrmLiteDao(helper = ORMLiteHelper.class)
	protected Dao<Team, Long>  teamDao;
	/**
	 * One reference reused by the login and download spinners; each show overwrites it, so a
	 * dismiss only closes the latest dialog.
	 */
	ProgressDialog progress;
	
	/**
	 * Created with the activity, on the main thread, so runnables posted to it from background
	 * work run on the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The SDK must be initialised before the CallbackManager is created and before afterViews
		// registers the login callback.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
	}

	@AfterViews
	protected void afterViews() {

		
		Typeface tf;
		if (BuildConfig.DEBUG) {
			tf = Typeface.create("sans-serif-light", Typeface.ITALIC);
		} else {
			tf = Typeface.DEFAULT_BOLD;
		}

		// The small images are kept only in the Fotbollskampen flavor; INVISIBLE keeps their
		// layout space, so the rest of the screen does not shift.
		if (!BuildConfig.FLAVOR.equals("Fotbollskampen")) {
			small_images.setVisibility(View.INVISIBLE);
		}
		
		// On success the spinner is shown and the token is handed to background work; a cancel
		// does nothing and an error is only logged.
		LoginManager.getInstance().registerCallback(callbackManager,
		        new FacebookCallback<LoginResult>() {
		            @Override
		            public void onSuccess(LoginResult loginResult) {
		            	startSpinner();
		    			facebookLogin(loginResult.getAccessToken().getToken());

		            }

		            @Override
		            public void onCancel() {
		            }

		            @Override
		            public void onError(FacebookException exception) {
		            	exception.printStackTrace();
		            }
		        });
	}

	@Click
	public void facebookButton() {
		if (!prefs.termsAndConditionAccepted().get() && BuildConfig.FLAVOR.equals("Trivia40")) {
			// Terms must be accepted first; the result code 1001 triggers the Facebook login
			TermsAndConditionActivity_.intent(this)
				.extra("type", "facebook")
				.startForResult(1001);
		} else {
			// These read permissions are requested both here and when the terms screen returns
			// 1001.
			Collection<String > permissions = Arrays.asList("public_profile", "email", "user_friends");
			LoginManager.getInstance().logInWithReadPermissions(this, permissions);
		}
	}
	/**
	 * Success is judged by the status text containing "200"; any other status only logs, and the
	 * spinner stays up.
	 */
	@Background
	public void facebookLogin(String access) {


		try {

			// Validate account
			JSONObject json = new JSONObject();
			
			json.put("access_token", access);
			json.put("provider", "facebook");
			ResponseEntity<String> response = api.login(json.toString());
			Log.e("", "response" + response.getStatusCode());
			String status = response.getStatusCode().toString();
			if (!status.isEmpty() && status.contains("200")) {

				removeSpinner();
				JSONObject reJSON = new JSONObject(response.getBody());
				// The "token " prefix is kept in the stored value, so the decrypted preference can
				// be used as is.
				FKApplication.TOKEN = "token " + reJSON.getString("token");
				// Save credentials
				prefs.token().put(SimpleCrypto.encrypt(FKApplication.TOKEN));

				Account newAcc = api.getMyProfile();

				// Save user id
				prefs.userId().put(newAcc.getId());
				
				Account.save(newAcc, accountDao, backgroundDao);
				// Assigned before downloadDatabase, which reads acc's team.
				acc = newAcc;
				
				

				// Go to main
				downloadDatabase();
				downloadEssentialData();
				if (BuildConfig.FLAVOR.equals("Trivia40")) {
					comScore.setAutoStartLabel("Login", "Facebook");
					TrackingHelper.trackLogonEvent(newAcc.getUsername(), "facebook");
				}
				
			} else {
				Log.e("StartActivity", "Failed to log in with facebook");
			}

		} catch (HttpStatusCodeException e) {
			// A 406 is handled as a request to upgrade; any other HTTP error status takes the
			// spinner down and shows the failure.
			if (e.getStatusCode() == HttpStatus.NOT_ACCEPTABLE) {
				showGoToPlay();
			} else {
				removeSpinner();
				failed();
			}
		} catch (Exception e) {
			Log.e("", "message1" + e.getMessage());
			try {
				FacebookSdk.sdkInitialize(getApplicationContext());
				LoginManager.getInstance().logOut();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			removeSpinner();

			failed();
			e.printStackTrace();
		}
	}

	/**
	 * Listens only for local broadcasts; the constant is compared first so a missing "data" extra
	 * is treated as no match, and any other value leaves the screen open.
	 */
	@Receiver(actions = "se.norsaria.fotbollskampen.BROADCAST_KILLSWITCH", local = true)
	public void killswitchReceiver(Intent intent) {
		String action = intent.getStringExtra("data");
		if ("KILLSWITCH_LOGIN".equals(action)) {
			finish();
		}
	}

	@Click
	@UiThread
	protected void login() {
		Intent intent = new Intent(this.getApplicationContext(), LoginActivity_.class);
		startActivity(intent);
	}

	@Click
	@UiThread
	protected void createAccount() {
		// In the Trivia40 flavor, until terms are accepted, the terms screen opens instead and
		// continues to account creation itself.
		if (!prefs.termsAndConditionAccepted().get() && BuildConfig.FLAVOR.equals("Trivia40")) {
			TermsAndConditionActivity_.intent(this)
					.extra("type", "register")
					.start();
		} else {
			NewAccountActivity_.intent(this).start();
		}
	}

	@UiThread
	public void removeSpinner() {
		progress.dismiss();
	}

	@UiThread
	public void failed() {
		// The same connection-error text is shown for every login failure.
		Toast toast = Toast.makeText(StartActivity.this, R.string.ROUTER_INTERNET_CONNECTION_ERROR, Toast.LENGTH_LONG);
		toast.show();
		
	}

	@UiThread
	public void startSpinner() {
		progress = ProgressDialog.show(this, getString(R.string.LOGIN_LOGGING_IN_TOAST), getString(R.string.PLEASE_WAIT), true);
	}
	/**
	 * Every result must reach callbackManager, or the Facebook callback never fires; the
	 * resultCode 1001 check matches what the terms screen sets on accept, whatever the request
	 * code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		callbackManager.onActivityResult(requestCode, resultCode, data);
		
		// Terms accepted from the Facebook flow
		if (resultCode == 1001) {
			
			Collection<String > permissions = Arrays.asList("public_profile", "email", "user_friends");
			LoginManager.getInstance().logInWithReadPermissions(this, permissions);
		}

	}

	@Override
	public void showGoToPlay() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getString(R.string.UPGRADE_ERROR_TITLE_ANDROID));
		alert.setPositiveButton(getString(R.string.OK_BUTTON_TITLE), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=se.norsaria.trivia40"));
				startActivity(intent);
			}
		});
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	@Background
	public void downloadDatabase() {
		Log.e("", "downloading DB");
		try{
			handler.post(new Runnable() {
				@Override
				public void run() {
					startDownloadSpinner();
				}
			});
			Config config = apiServer.getConfig();
			try {
				// With the stored ETag sent, any status other than 200 (for example a not-modified
				// reply) leaves the existing file in place.
				apiDB.setHeader("If-None-Match", prefs.etag().get());
				 ResponseEntity<byte[]> response = apiDB.downloadDatabase(config.getTrivia_db_url());
				 Log.d("download","response: "+response.getStatusCode());
				 if(response.getStatusCode() == HttpStatus.OK){
					 Log.e("", "Response OK!1" + prefs.etag().get());
					 // The new ETag is saved before the file is written; a failed write drops it, so
					 // the next run downloads the file again.
					 prefs.etag().put(response.getHeaders().getETag());
					 
					 // The path is built from the parent of the getDir directory, so the file
					 // lands in a "databases" folder under the app's data directory.
					 File dir = this.getDir("databases", Context.MODE_PRIVATE);
					 String parentPath = dir.getParentFile().getAbsolutePath();
				 	 File file = new File(parentPath+"/databases/", "trivia.db");
				 	 BufferedOutputStream out = null;
				 	 
				 	 try {
				 		file.mkdirs();
				 		if(file.exists())
				 			file.delete();
						out = new BufferedOutputStream(new FileOutputStream(file));
						
						out.write(response.getBody());
						out.flush();
					 }catch (IOException e) {
						 e.printStackTrace();
						 prefs.etag().remove();
					 	} finally {
							try {
								if (out != null) {
									out.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
					 	}
				 	 // Runs only after a 200 response, after the write attempt, whether or not it
				 	 // succeeded.
				 	 progress.setProgress(50);
				 	 }
				 
			 } catch (Exception e) {
				 e.printStackTrace();
			}
			try {
				// Same scheme as the game database, with its own ETag preference and the file
				// lb.db.
				apiDB.setHeader("If-None-Match", prefs.LeaderBoardetag().get());
				 ResponseEntity<byte[]> leaderboardResponse = apiDB.downloadLeaderBoard(config.getLeaderboard_db_url());
				 if(leaderboardResponse.getStatusCode() == HttpStatus.OK){
					 Log.e("", "Response OK!" + prefs.LeaderBoardetag().get());
					 prefs.LeaderBoardetag().put(leaderboardResponse.getHeaders().getETag());
					 
					 File dir = this.getDir("databases", Context.MODE_PRIVATE);
					 String parentPath = dir.getParentFile().getAbsolutePath();
				 	 File file = new File(parentPath+"/databases/", "lb.db");
				 	 BufferedOutputStream out = null;
				 	 
				 	 try {
				 		file.mkdirs();
				 		
				 		if(file.exists())
				 			file.delete();
						out = new BufferedOutputStream(new FileOutputStream(file));
						
						out.write(leaderboardResponse.getBody());
						out.flush();
					 }catch (IOException e) {
						 e.printStackTrace();
						 prefs.LeaderBoardetag().remove();
					 	} finally {
							try {
								if (out != null) {
									out.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
					 	}
				 	 
				 	 }
				 
			 } catch (Exception e) {
				 e.printStackTrace();
			}
			try{
				// Team statistics are loaded only when the account's team id is non-zero.
				initJson(config.getStatistics_url(),prefs.userId().get());
				if(acc.getTeam() != 0)
					initTeamJson(config.getTeam_statistics_url(),acc.getTeam());
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Dismissed through the handler because this code runs off the UI thread.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					stopDownloadSpinner();
					
				}
			});
		}catch (HttpStatusCodeException e) {
			stopDownloadSpinner();
			if (e.getStatusCode() == HttpStatus.NOT_ACCEPTABLE) {
				showGoToPlay();
				return;
			}
		}catch(ResourceAccessException e){
			e.printStackTrace();
			removeSpinner();
		}
		
		
		
		// Opens MainActivity, logs the login, and finishes so Back does not return to this screen.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(acc.getTeam() == 0){
				}
				MainActivity_.intent(StartActivity.this).start();
				Answers.getInstance().logLogin(new LoginEvent().putMethod("Facebook"));
				finish();
			}
		});
	}
	
	public void stopDownloadSpinner(){
		progress.dismiss();
	}
	public void startDownloadSpinner(){
		progress = ProgressDialog.show(this, getString(R.string.ROUTER_READING_DATA), getString(R.string.PLEASE_WAIT), true);

	}


}
