/*
 * Offers ways to invite friends: SMS, email, a Facebook link share, a tweet and, for the Trivia40
 * flavor with WhatsApp installed, WhatsApp. Each handler builds a localized text from the app
 * name, the user's display name and an invite link, then starts the matching share screen and logs
 * a custom Answers event. The SMS, email, Twitter and Facebook handlers also set a comScore label
 * on Trivia40. onCreate prepares the Facebook SDK and share dialog. afterViews loads the premium
 * team background and the account that every handler reads the display name from.
 */
package se.norsaria.fotbollskampen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.comscore.analytics.comScore;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.j256.ormlite.dao.Dao;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.sql.SQLException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import se.norsaria.fotbollskampen.Objects.Account;
import se.norsaria.fotbollskampen.Objects.Team;
import se.norsaria.fotbollskampen.helpers.FKPreferences_;
import se.norsaria.fotbollskampen.helpers.ORMLiteHelper;

@SuppressLint("Registered")
@EActivity(R.layout.activity_invite)
public class InviteActivity extends BaseABActivity {

    @Pref
    FKPreferences_ prefs;
    @ViewById
    ImageView background;
    @ViewById
    Button whatsappbutton;
    /**
     * Read by all five share handlers for the display name; it is assigned only in afterViews.
     */
    Account acc;
    @OrmLiteDao(helper = ORMLiteHelper.class)
    protected Dao<Account, Long> accountDao;
    @OrmLiteDao(helper = ORMLiteHelper.class)
    protected Dao<Team, Long> teamDao;
    ShareDialog shareDialog;
    CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialized before the callback manager and share dialog are
        // created.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
    }

    @AfterViews
    public void afterViews() {
        // Made visible only for Trivia40 with WhatsApp installed; otherwise the button keeps its
        // layout visibility.
        if (BuildConfig.FLAVOR.equals("Trivia40") && isWhatsappInstalled())
            whatsappbutton.setVisibility(View.VISIBLE);
        enableHomeAsUp();
        try {
            Account acc = accountDao.queryForId(Long.valueOf(prefs.userId().get()));
            // Premium accounts with a team get their team's background, from the cached file when
            // it exists and otherwise from the URL. Any failure leaves the layout's image and is
            // caught below.
            if (acc.is_premium() && acc.getTeam() != 0) {
                Team t = teamDao.queryForId(Long.valueOf(acc.getTeam()));
                String filename = "";
                try {
                    // The cache name is the text after the last slash, e.g. .../img/pitch.jpg
                    // gives pitch.jpg. With no slash, the whole string is kept.
                    filename = t.getSelected_background().getImage().substring(t.getSelected_background().getImage().lastIndexOf('/') + 1, t.getSelected_background().getImage().length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                File cacheFile = getCacheImageFile(filename);
                if (cacheFile.exists())
                    Picasso.with(this).load(cacheFile).placeholder(R.drawable.background).error(R.drawable.background).into(background);
                else
                    Picasso.with(this).load(t.getSelected_background().getImage()).placeholder(R.drawable.background).error(R.drawable.background).into(background);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Sets the field the handlers use; the acc in the block above is a local that shadows
            // it. If this query throws, the field keeps its previous value.
            acc = accountDao.queryForId(Long.valueOf(prefs.userId().get()));
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Click
    protected void inviteSms() {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // An sms: URI with no number opens a messaging app with no recipient, and sms_body fills
        // in the text.
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.putExtra("sms_body", getString(R.string.INVITE_FRIENDS_SMS_SHARE_MESSAGE, getString(R.string.APP_NAME), acc.getDisplay_name(), "http://invite.example/app"));
        startActivity(sendIntent);

        Answers.getInstance().logCustom(new CustomEvent("Invite SMS"));
        if (BuildConfig.FLAVOR.equals("Trivia40"))
            comScore.setAutoStartLabel("Invite", "SMS");
    }

    @Click
    protected void inviteFacebook() {
        try {
            // If link content cannot be shown, nothing happens and no event is logged. Each click
            // builds a new dialog in place of the one from onCreate.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                shareDialog = new ShareDialog(this);
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(getString(R.string.INVITE_FRIENDS_MAIL_SHARE_SUBJECT, getString(R.string.APP_NAME)))
                        .setContentDescription(getString(R.string.INVITE_FRIENDS_FACEBOOK_SHARE_MESSAGE, getString(R.string.APP_NAME), acc.getDisplay_name(), "http://invite.example/app"))
                        .setContentUrl(Uri.parse("http://invite.example/share"))
                        .build();

                shareDialog.show(linkContent);
                Answers.getInstance().logCustom(new CustomEvent("Invite Facebook"));
                if (BuildConfig.FLAVOR.equals("Trivia40"))
                    comScore.setAutoStartLabel("Invite", "Facebook");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Click
    protected void inviteMail() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.INVITE_FRIENDS_MAIL_SHARE_SUBJECT, getString(R.string.APP_NAME)));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.INVITE_FRIENDS_MAIL_SHARE_MESSAGE, getString(R.string.APP_NAME), acc.getDisplay_name(), "http://invite.example/app"));
        Intent mailer = Intent.createChooser(intent, null);
        startActivity(mailer);
        Answers.getInstance().logCustom(new CustomEvent("Invite mail"));
        if (BuildConfig.FLAVOR.equals("Trivia40"))
            comScore.setAutoStartLabel("Invite", "Mail");
    }

    @Click
    protected void inviteTwitter() {
        // Opens the tweet composer with the invite text filled in.
        TweetComposer.Builder builder = new TweetComposer.Builder(this)
                .text(getString(R.string.INVITE_FRIENDS_TWITTER_SHARE_MESSAGE, getString(R.string.APP_NAME), acc.getDisplay_name(), "http://invite.example/app"));
        builder.show();
        Answers.getInstance().logCustom(new CustomEvent("Invite Twitter"));
        if (BuildConfig.FLAVOR.equals("Trivia40"))
            comScore.setAutoStartLabel("Invite", "Twitter");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so Facebook SDK screens started from here can report through the
        // callback manager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Click(R.id.whatsappbutton)
    protected void inviteWhatsapp(){
        PackageManager pm = getPackageManager();
        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            // Uses the Twitter share text for WhatsApp as well.
            String text = getString(R.string.INVITE_FRIENDS_TWITTER_SHARE_MESSAGE, getString(R.string.APP_NAME), acc.getDisplay_name(), "http://invite.example/app");
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code
            //in catch block will be called
            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            // Since the package is set, the chooser resolves only to WhatsApp. No comScore label
            // is set for this channel.
            startActivity(Intent.createChooser(waIntent, "Share with"));
            Answers.getInstance().logCustom(new CustomEvent("Invite Whatsapp"));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Check if WhatsApp is installed on the device
    private boolean isWhatsappInstalled() {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // that is the only case that returns false.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
