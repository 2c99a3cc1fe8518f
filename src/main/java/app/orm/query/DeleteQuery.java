/*
 * Deletes rows from the query's default table. It uses the selection and arguments built by
 * QueryBase, and any ORDER BY and LIMIT are appended to the where text. It returns the count
 * reported by SQLiteDatabase.delete.
 */
package app.orm.query;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.orm.query.DatabaseRegistry.DbSession;
import app.util.DebugLog;

/*
Function :
Deletes rows from the table of the query
 */

public final class DeleteQuery extends QueryBase<DeleteQuery>
{


    public int delete() {

        SQLiteDatabase   db        = session.database;
        String finalWhere = buildSelection();

        // LIMIT is added only together with ORDER BY. For example, orderBy "id" with limit 5 gives
        // " ORDER BY id LIMIT 5", and an empty orderBy adds nothing, whatever the limit.
        String orderBy = (TextUtils.isEmpty(this.orderBy) ? "" : " ORDER BY " + this.orderBy) +
                (TextUtils.isEmpty(this.orderBy) ? "" : " LIMIT " + limit);

        if (!TextUtils.isEmpty(orderBy)) {

            // With no selection, the ORDER BY/LIMIT text alone becomes the where argument.
            if(finalWhere == null){
                finalWhere = orderBy;
            } else {
                finalWhere = DebugLog.concat(finalWhere, orderBy);
            }

        }

        String [] finalSelect = buildSelectionArgs();

        int deleted = db.delete(defaultTable, finalWhere, finalSelect);

        // Closing here follows the session flag, which getSession leaves false.
        if (session.closeAfterUse) {
            session.database.close();
        }

        return deleted;
    }


    public DeleteQuery(Class<?> type,DbSession session) {
        super(type,session);
    }
}
