/*
 * Bundles one database's context, name and version with a SQLiteOpenHelper subclass that forwards
 * creation and upgrade to an OpenHelperCallback. The constructor builds the helper but opens
 * nothing, so database stays null until it is assigned from outside, and close() shuts the helper
 * and clears database again.
 */
package app.orm.query;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.orm.query.DatabaseRegistry.OpenHelperCallback;

/*
Function :
One opened database: its settings and the helper that creates or upgrades it
 */

public final class DatabaseHandle {

    public Context context;
    public String name;
    public int version;
    /**
     * Null until assigned from outside and null again after close().
     */
    public SQLiteDatabase database;
    public Helper openHelper;

    /**
     * Hands creation and upgrade to the callback, and records the version in the preferences
     * that DatabaseRegistry.open reads.
     */
    public static class Helper extends SQLiteOpenHelper {
        public final OpenHelperCallback callback;
        public final Context context;
        public final String name;

        public Helper(Context context, String name, int version, OpenHelperCallback callback) {
            super(context, name, null, version);
            this.callback = callback;
            this.context = context;
            this.name = name;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            callback.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            callback.onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // SQLiteOpenHelper calls onOpen after onCreate or onUpgrade, so the stored value is
            // the version just reached. For name "m_vaccin.db" the preferences file is
            // "m_vaccin.dbdb_file", and apply() writes it in the background.
            context.getSharedPreferences(name + "db_file", Context.MODE_PRIVATE).edit()
                    .putInt("db_last_known_version", db.getVersion()).apply();
        }
    }

    public DatabaseHandle(Context context, String name, int version, OpenHelperCallback callback) {
        this.context = context;
        this.name = name;
        this.version = version;
        this.openHelper = new Helper(context, name, version, callback);
    }

    public void close() {
        openHelper.close();
        database = null;
    }
}
