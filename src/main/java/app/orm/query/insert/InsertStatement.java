/*
 * Lets callers run a prepared row insert with only the database at hand.
 */
package app.orm.query.insert;

import android.database.sqlite.SQLiteDatabase;

/**
 * One prepared row insert; returns the new row id, or -1 when SQLite refused it.
 */
public interface InsertStatement {
    long execute(SQLiteDatabase database);
}
