/*
 * Shows an about page, fetched as HTML from the API, inside a WebView styled with the app's own
 * fonts. afterViews hides the footer, sets the team background and starts fetchAboutPage off the
 * UI thread. It also registers a WebViewClient that turns mailto links into an email send intent.
 * fetchAboutPage stores the response body in webData and hands off to init on the UI thread. init
 * splices a style block into the page and loads it with the asset folder as base URL.
 */
package se.norsaria.fotbollskampen.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.j256.ormlite.dao.Dao;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

import se.norsaria.fotbollskampen.MainActivity;
import se.norsaria.fotbollskampen.Objects.Account;
import se.norsaria.fotbollskampen.Objects.Team;
import se.norsaria.fotbollskampen.R;
import se.norsaria.fotbollskampen.helpers.FKPreferences_;
import se.norsaria.fotbollskampen.helpers.ORMLiteHelper;

@EFragment(R.layout.fragment_about)
public class AboutFragment extends BaseFragment {

	@ViewById
	WebView web;
	
	@ViewById
	ScrollView scroll;
	
	@ViewById
	LinearLayout footer;
	
	@ViewById
	ImageView background;
	
	@Pref
	FKPreferences_ prefs;
	
	@OrmLiteDao(helper = ORMLiteHelper.class)
	protected Dao<Account, Long> accountDao;
	
	@OrmLiteDao(helper = ORMLiteHelper.class)
	protected Dao<Team, Long> teamDao;

	@FragmentArg
	int fragmentIndex = 0;
	
	String webData;
	
	@AfterViews
	protected void afterViews() {		
		sendStatistics("AboutFragment", "");
        
		// The two literals differ, so this test is always true and the footer is always hidden.
		if(!"Trivia40".equals("Fotbollskampen")) {
			footer.setVisibility(View.GONE);
		}		
		
		setTeamBackground(accountDao, teamDao, prefs.userId().get(), background);		
		fetchAboutPage();
		((MainActivity) this.getActivity()).onSectionAttached(fragmentIndex);

		// Returning true stops the WebView from loading the URL itself; only mailto links are
		// claimed, all other links load inside the WebView as usual.
		WebViewClient wc = new WebViewClient() {
    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			boolean handled = false;
    			if (url.startsWith("mailto:")) {
    				try {
    					// Everything after the scheme becomes the recipient, up to any query part
    					// such as ?subject=.
    					url = url.replace("mailto:", "").split("\\?")[0];
    					Intent sendIntent = new Intent(Intent.ACTION_SEND);
    					
    					// ACTION_SEND with the message/rfc822 type lets the system offer email
    					// apps, with the address from the link as the recipient.
    					sendIntent.setType("message/rfc822");
    					sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{url});

    				    startActivity(sendIntent);
    				    // handled becomes true only after startActivity succeeds; if no app can
    				    // take the intent, the caught exception leaves it false and the WebView
    				    // tries the URL itself.
    				    handled = true;
    					
    				} catch (ActivityNotFoundException e) {
    					e.printStackTrace();
    				}
    			}
    			return handled;
    		}
        };
        
        web.setWebViewClient(wc);
		
	}

	
	/**
	 * On a connection failure or a 4xx or 5xx reply the stack trace is printed and init is never
	 * called, so the WebView stays empty.
	 */
	@Background
	public void fetchAboutPage() {
		try {
			ResponseEntity<String> about = api.getAboutUs();
			webData = about.getBody();
			init();
		} catch (ResourceAccessException e) {
			e.printStackTrace();	
		}catch (HttpClientErrorException e) {
		    e.printStackTrace();
		} catch (HttpServerErrorException e) {
		    e.printStackTrace();
		}
	
	}

/**
 * Touches the WebView, so it must run on the UI thread after the background fetch has set webData.
 */
@UiThread
public void init(){
	
	String css =	"\n" +
					"<style type=\"text/css\">\r\n" + 
					"\t@font-face {font-family: 'robotoRegular'; src: url('fonts/regular.ttf');}\r\n" + 
					"\t@font-face {font-family: 'robotoMedium'; src: url('fonts/medium.ttf');}\r\n" +
					"\tbody {font-size: 10pt; font-family: 'robotoRegular';} \r\n" + 
					"\th1, h2, h3, h4 { font-size: 15pt; font-family: 'robotoMedium';}\r\n" + 
					"\tp { font-family: 'robotoRegular';}\r\n" + 
					"</style>";
	
	// inject the stylesheet right after the opening head tag
	Pattern pattern = Pattern.compile("<head[\\w \"=]*>");
	// The pattern allows only word characters, spaces, quotes and equals signs inside the tag, so
	// <head> or <head lang="sv"> match; an attribute with a hyphen or slash does not, and the page
	// then loads without the fonts.
	Matcher match = pattern.matcher(webData);
	
	if(match.find()) {
		// end() is the index just past '>', so for "<html><head>" pos is 12 and the style becomes
		// the first thing inside head; only the first match is used.
		int pos = match.end();
		
		webData = webData.substring(0, pos) + css + webData.substring(pos);
	}
	
	Log.d("debug", webData);
	
	
	// With the asset folder as base URL, the relative 'fonts/regular.ttf' in the injected CSS
	// resolves to the app's bundled font files.
	web.loadDataWithBaseURL("file:///android_asset/", webData, "text/html", "utf-8", null);
}

}
