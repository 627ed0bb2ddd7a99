package co.calribex.webapp.common.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's cache database. Table cache keeps one response per url: columns id, url, cachetime
 * (epoch milliseconds as text) and content (the raw JSON), in that order, because callers insert
 * positionally and read by column index. Callers decide freshness themselves.
 * <p>
 * The single instance may be closed by one screen and used again by another; SQLiteOpenHelper
 * reopens the database on the next get*Database().
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "calribex_cache.db";
    private static final int DB_VERSION = 1;

    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * One instance per application object (a new application, as in each test run, gets a new one).
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DatabaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cache (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, cachetime TEXT, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only cached responses live here, so an upgrade just starts the cache again.
        db.execSQL("DROP TABLE IF EXISTS cache");
        onCreate(db);
    }
}
