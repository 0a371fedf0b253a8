package se.norsaria.fotbollskampen;

/**
 * Made by the build (pom.xml filters this template): FLAVOR is Fotbollskampen unless the build is
 * run with -Dflavor=Trivia40.
 */
public final class BuildConfig {
	public static final boolean DEBUG = ${app.debug};
	public static final String FLAVOR = "${flavor}";
}
