package se.norsaria.fotbollskampen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher activity, StartActivity_, against
 * the server at the serverUrl setting (the game-server stand-in on 127.0.0.1:8000 unless set), and
 * prints what each screen shows. With -Dlogin and -Dpassword it then signs in from the log-in screen
 * and opens the main screen. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StartActivity_ start = Robolectric.setupActivity(StartActivity_.class);
		show(start);
		String user = System.getProperty("login"), password = System.getProperty("password");
		if (user == null || password == null) {
			return;
		}
		start.findViewById(R.id.login).performClick();
		idle();
		LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, shadowOf(start).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			idle();
			next = shadowOf(login).getNextStartedActivity();
		}
		show(login);
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("  Toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (next != null) {
			Activity main = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
			for (int i = 0; i < 40; i++) {
				idle();
			}
			show(main);
		}
	}

	private static void idle() throws InterruptedException {
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		Thread.sleep(50);
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
