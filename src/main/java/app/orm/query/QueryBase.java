/*
 * Holds the table and columns of the entity's cached mapper, plus the WHERE text and the arguments
 * for the query. Conditions are built by calling where and then equalTo, in pairs:
 * where("vaccine").equalTo("BCG").where("dose").equalTo(2) gives "vaccine = ? AND dose = ?" with
 * args ["BCG", "2"]. The self type T lets these calls chain on the subclass.
 */
package app.orm.query;

import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

import app.orm.query.DatabaseRegistry.DbSession;

/*
Function :
What a query on an entity table shares: the session, the table and its columns,
and the WHERE conditions, whose values go as "?" arguments.
 */

@SuppressWarnings("unchecked")
public abstract class QueryBase<T extends QueryBase<T>> {

    public DbSession session;
    public String defaultTable;
    public String[] columns;

    /** Conditions joined with AND; each column named by where() waits for its value. */
    public StringBuilder selection = new StringBuilder();
    public ArrayList<String> queryArgs = new ArrayList<>();

    public String groupBy;
    public String having;
    public ArrayList<String> havingArgs = new ArrayList<>();
    public String orderBy;
    public String limit;

    public QueryBase(Class<?> type, DbSession session) {
        this.session = session;
        EntityMapper<?> mapper = EntityMapper.forClass(type);
        this.defaultTable = mapper.table;
        this.columns = mapper.getColumns();
    }

    public T where(String column) {
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        selection.append(column);
        return (T) this;
    }

    public T equalTo(Object value) {
        selection.append(" = ?");
        // Every value is passed as text, and null becomes the string "null", not SQL NULL.
        queryArgs.add(String.valueOf(value));
        return (T) this;
    }

    public String buildSelection() {
        // Null rather than an empty string, so the query runs with no WHERE clause.
        return selection.length() == 0 ? null : selection.toString();
    }

    public String[] buildSelectionArgs() {
        // Null when no argument was added, to pair with a null selection.
        return queryArgs.isEmpty() ? null : queryArgs.toArray(new String[0]);
    }

    /** Writes each argument, quoted, in place of the next "?", for a readable statement. */
    public String bindArgs(String sql, List<String> args) {
        StringBuilder bound = new StringBuilder();
        int next = 0;
        for (char c : sql.toCharArray()) {
            // A "?" past the last argument stays as it is. sqlEscapeString quotes each value and
            // doubles any inner quote, so it's becomes 'it''s'.
            if (c == '?' && next < args.size()) {
                bound.append(DatabaseUtils.sqlEscapeString(args.get(next++)));
            } else {
                bound.append(c);
            }
        }
        return bound.toString();
    }

    public String qualifyColumn(String table, String column) {
        // ("person_record", "id") gives "person_record.id".
        return table + "." + column;
    }
}
