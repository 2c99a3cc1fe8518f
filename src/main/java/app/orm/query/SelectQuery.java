/*
 * Builds and runs a SELECT over an entity's table, using the filter, grouping, having, ordering
 * and limit state held in QueryBase. queryList runs the query through runQuery and maps each
 * cursor row to an entity with EntityMapper, while toString renders the same query as SQL text
 * with its arguments bound inline.
 */
package app.orm.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Select query over an entity.
 * <br>Select allows to give specific table name to query from instead of just the entity table.
 */
public class SelectQuery extends QueryBase<SelectQuery> {

	public Class<?> entityClass;

	public boolean distinct = false;

	public String table;

    /**
     * The first class given decides the entity and the default table, so at least one class is
     * required.
     */
    public SelectQuery(DatabaseRegistry.DbSession database, Class<?> ... classes) {
        super(classes[0], database);
        this.entityClass = classes[0];
        table = defaultTable;
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> queryList() {
		List<T> list = new ArrayList<>();
        Class<?> type = this.entityClass;
		// Any exception from querying or mapping is printed and swallowed, so the caller gets the
		// rows mapped up to that point, possibly an empty list.
		try (Cursor cursor = runQuery(session.database)) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					T item = (T) EntityMapper.mapRow(cursor, type, session.resolveSerializer(type), session.resolveHandler(type));
					list.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after try-with-resources has closed the cursor, so the database is closed only once
		// reading is finished.
		if (session.closeAfterUse) {
			session.database.close();
		}
		return list;
	}

	public Cursor runQuery(SQLiteDatabase db) {
		String[] cols = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			// Columns are qualified with the entity's default table even when table names another
			// source.
			cols[i] = qualifyColumn(defaultTable, columns[i]);
		}
		// HAVING text is bound inline here, while WHERE arguments go to the query separately.
		return db.query(distinct, table, cols, buildSelection(), buildSelectionArgs(), groupBy,
				having == null ? null : bindArgs(having.toString(), havingArgs), orderBy, limit);
	}

	@Override
	public String toString() {

		String selectableColumns = "*";
        try {
            EntityMapper<?> mapper = EntityMapper.forClass(entityClass);
            // list the columns only when a subset of the entity's columns is selected
            if (mapper.getColumns().length != columns.length) {
                selectableColumns = "";
                for (int i = 0; i < columns.length; i++) {
                    selectableColumns += columns[i];
                    if (i < (columns.length - 1)) {
                        selectableColumns += ",";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String SELECT = "SELECT " + selectableColumns + " FROM " + table;

		String WHERE = buildSelection(),
				HAVING = having == null ? null : bindArgs(having.toString(), havingArgs),
				ORDER_BY = orderBy,
				GROUP_BY = this.groupBy,
				LIMIT = this.limit;

		String sql = SELECT;

		if (!TextUtils.isEmpty(WHERE)) {
			sql += " WHERE " + WHERE.trim();
		}

        // Binding happens before GROUP BY and HAVING are appended, so queryArgs fill only
        // placeholders in the WHERE part.
        sql = bindArgs(sql, queryArgs);

		if (!TextUtils.isEmpty(GROUP_BY)) {
			sql = sql + " GROUP BY " + GROUP_BY;
		}
		if (!TextUtils.isEmpty(HAVING)) {
			sql = sql + " HAVING " + HAVING;
		}
		if (!TextUtils.isEmpty(ORDER_BY)) {
			sql = sql + " ORDER BY " + ORDER_BY;
		}
		if (!TextUtils.isEmpty(LIMIT)) {
			sql = sql + " LIMIT " + LIMIT;
		}

		return sql;
	}
}
