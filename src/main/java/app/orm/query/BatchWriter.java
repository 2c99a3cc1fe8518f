/*
 * Collects insert statements for a session and runs them together. Each pending statement runs
 * against the session's database in list order, and its result goes into the returned array.
 * Afterwards the pending list is emptied and the database is closed if the session asks for that.
 */
package app.orm.query;

import java.util.ArrayList;
import java.util.List;

import app.orm.query.DatabaseRegistry.DbSession;
import app.orm.query.insert.InsertStatement;

public final class BatchWriter
{
    public   List<InsertStatement>   pending = new ArrayList();

    public   List<Object> objects = new ArrayList();

    public DbSession session;

    public long[] executeAll()
    {
        // A null or empty pending list gives the one-element array {0}, and the database is not
        // touched or closed.
        if (pending == null || pending.size() == 0) {
            return new long[]{0};
        }

        long [] insertions = new long[pending.size()];

        int i = 0;

        for (InsertStatement writer : pending)
        {
            insertions[i] = writer.execute(session.database);
            i ++;
        }

        pending.clear();

        if (session.closeAfterUse) {
            session.database.close();
        }

        return insertions;
    }

    public BatchWriter(DbSession session) {
        this.session = session;
    }

}
