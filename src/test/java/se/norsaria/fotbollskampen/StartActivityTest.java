package se.norsaria.fotbollskampen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void showsStartScreen() {
		StartActivity_ activity = Robolectric.setupActivity(StartActivity_.class);
		assertNotNull(activity.findViewById(R.id.facebookButton));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.createAccount).getVisibility());
	}
}
