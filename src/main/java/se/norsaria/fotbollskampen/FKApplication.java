package se.norsaria.fotbollskampen;

import android.app.Application;

/**
 * The application: holds the session token ("token ..." once signed in) that every server call
 * carries.
 */
public class FKApplication extends Application {

	public static String TOKEN = "";
}
