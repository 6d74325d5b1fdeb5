/*
 * Opens the app's SQLite database through ORMLite, creates the Link table on first use and hands
 * out one cached Dao for it. DatabaseManager owns the single instance, and LinkRepo takes its Dao
 * from getLinkDao.
 */
package info.galdavia.googleurlshorter.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import info.galdavia.googleurlshorter.model.Link;

import java.sql.SQLException;

/**
 * The app's SQLite database, which holds the Link table. Its file is DATABASE_NAME + DATABASE_EXT
 * in the app's databases folder, the two parts MainActivity.exportDB takes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "urlshorter";
    public static final String DATABASE_EXT = ".db";
    private static final int DATABASE_VERSION = 1;

    private Dao<Link, Integer> linkDao;

    public DatabaseHelper(Context context) {
        // The file name is the two constants joined, "urlshorter.db"; the null is the cursor
        // factory, so SQLite's default one is used.
        super(context, DATABASE_NAME + DATABASE_EXT, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Link.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Raising DATABASE_VERSION drops the table and every saved link in it; true makes the
            // drop ignore a table that does not exist.
            TableUtils.dropTable(connectionSource, Link.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Dao<Link, Integer> getLinkDao() throws SQLException {
        if (linkDao == null) {
            // Made on the first call and reused after that.
            linkDao = getDao(Link.class);
        }
        return linkDao;
    }
}
