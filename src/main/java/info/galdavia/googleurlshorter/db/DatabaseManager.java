/*
 * Keeps a single DatabaseHelper per application context, so every LinkRepo shares one database
 * connection.
 */
package info.galdavia.googleurlshorter.db;

import android.content.Context;

/**
 * Holds the one DatabaseHelper of the running app. init may be called as often as wanted: the
 * helper is made again only for another application.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private final Context appContext;
    private final DatabaseHelper helper;

    private DatabaseManager(Context appContext) {
        this.appContext = appContext;
        this.helper = new DatabaseHelper(appContext);
    }

    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        // The contexts are compared by identity, so when a test runner builds a new Application
        // for each test, each test gets a new helper rather than one bound to an earlier test's
        // context.
        if (instance == null || instance.appContext != appContext) {
            instance = new DatabaseManager(appContext);
        }
    }

    /**
     * Null until init has run once.
     */
    public static DatabaseManager getInstance() {
        return instance;
    }

    public DatabaseHelper getHelper() {
        return helper;
    }
}
