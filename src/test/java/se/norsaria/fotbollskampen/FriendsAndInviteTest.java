/*
 * Exercises two social screens on a signed-in account 5: the Facebook friends list and the invite
 * screen. The friends test links account 6 to a Facebook id that is among those given to
 * LoginManager.setUpUser, then expects that one player to be listed and to open a profile screen
 * when tapped. The invite test taps each share button in turn and reads back the started intent,
 * checking that the signed-in display name travels in every message.
 */
package se.norsaria.fotbollskampen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.norsaria.fotbollskampen.Objects.Player;

@RunWith(RobolectricTestRunner.class)
public class FriendsAndInviteTest extends ServerTestBase {

	@Test
	public void facebookFriendsWhoPlayAreListedAndOpenTheirProfile() throws Exception {
		signIn(5);
		server.account(6).facebookId = "200";
		AccessToken token = new AccessToken("fb-anna", "100");
		LoginManager.setUpUser(token, "200", "300");
		AccessToken.setCurrentAccessToken(token);
		FbFriendsActivity_ activity = Robolectric.setupActivity(FbFriendsActivity_.class);
		final ListView list = (ListView) activity.findViewById(R.id.fbfriends);
		// waitFor idles the main looper and polls, failing after 200 rounds, so the list's
		// background load has time to fill the adapter.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Bo", ((Player) list.getAdapter().getItem(0)).getDisplay_name());
		// With a friend found, the empty-list message stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.MessageText).getVisibility());
		list.performItemClick(null, 0, 0);
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertEquals(ProfileActivity_.class.getName(), profile.getComponent().getClassName());
		assertEquals(6, ((Player) profile.getSerializableExtra("player")).getId());
	}

	@Test
	public void invitesCarryTheDisplayName() throws Exception {
		signIn(5);
		PackageInfo whatsapp = new PackageInfo();
		whatsapp.packageName = "com.whatsapp";
		shadowOf(app.getPackageManager()).installPackage(whatsapp);
		InviteActivity_ activity = Robolectric.setupActivity(InviteActivity_.class);
		// The button's visibility depends only on the build flavor here, even though the package
		// was installed just above.
		int whatsappShown = BuildConfig.FLAVOR.equals("Trivia40") ? View.VISIBLE : View.GONE;
		assertEquals(whatsappShown, activity.findViewById(R.id.whatsappbutton).getVisibility());
		activity.findViewById(R.id.inviteSms).performClick();
		// getNextStartedActivity removes the intent it returns, so each read below matches the
		// click just before it.
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals("sms:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("Anna"));
		activity.findViewById(R.id.inviteTwitter).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("Anna"));
		activity.findViewById(R.id.inviteMail).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Anna"));
		activity.findViewById(R.id.inviteFacebook).performClick();
		assertTrue(ShareDialog.getLastShown().getContentDescription().contains("Anna"));
		activity.findViewById(R.id.whatsappbutton).performClick();
		Intent whatsappShare = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", whatsappShare.getPackage());
	}
}
