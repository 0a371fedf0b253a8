/*
 * Holds the cloud-to-device messaging permission name as a string constant.
 */
package se.norsaria.fotbollskampen;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="se.norsaria.trivia40.gcm.permission.C2D_MESSAGE";
    }
}
