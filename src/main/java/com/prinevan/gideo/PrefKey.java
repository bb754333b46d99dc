/*
 * Shared preference key names kept in one place; the strings, spaces included, are the keys
 * actually stored, so renaming one loses access to values already saved.
 */
package com.prinevan.gideo;

public class PrefKey {

	/* Shared Preferences Keys */
	public static final String PREF_LOGGED_IN = "is logged in";
	public static final String PREF_CURRENT_DB_VERSION = "database version";
	public static final String PREF_FRAGMENT_SWITCHED = "fragment switched";
    public static final String PREF_GCM_REG_ID = "gcm registration id";
    public static final String PREF_NEW_NOTIFICATION = "new notification";
	public static final String PREF_CURRENT_APP_VERSION = "my app version";
}
