/*
 * Declares typed preference keys, from which AndroidAnnotations generates FKPreferences_. Its
 * accessors return these defaults until a value is stored, and UNIQUE scope gives the whole app
 * one shared preference file.
 */
package se.norsaria.fotbollskampen.helpers;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The app's settings and session values. serverUrl is where the game's server is reached.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface FKPreferences {

	@DefaultString("http://127.0.0.1:8000/")
	String serverUrl();

	/**
	 * Removing the value, as LogoutFragment does, brings back 0.
	 */
	@DefaultInt(0)
	int userId();

	@DefaultString("")
	String token();

	@DefaultString("")
	String etag();

	@DefaultString("")
	String LeaderBoardetag();

	@DefaultString("")
	String GcmId();

	@DefaultBoolean(false)
	boolean refresh();

	@DefaultBoolean(false)
	boolean termsAndConditionAccepted();
}
