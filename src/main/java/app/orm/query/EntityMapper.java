/*
 * Builds a table mapping for an entity class by reflection: table and column names come from the
 * class name and the public instance field names through toColumn, and columns[i] always belongs
 * to fields.get(i). Reads use cached mappers from forClass, with mapRow and a Deserializer. Writes
 * use prepare, which fills a fresh mapper's ContentValues through a Serializer and passes them to
 * an EntryType when execute runs. Only mappers made by prepare carry values and entryType.
 */
package app.orm.query;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.orm.query.insert.InsertStatement;

/*
Function :
Maps an entity class to its table: one column per public field, named in snake_case,
with "id" as INTEGER PRIMARY KEY.
 */

public final class EntityMapper<T> implements InsertStatement {

    /** Writes one field value into the values of a row. */
    public interface Serializer {
        void write(ContentValues values, String column, Object value);
    }

    /** Reads one column of the current cursor row as a value of the field's type. */
    public interface Deserializer {
        Object read(Cursor cursor, int index, Class<?> type);
    }

    /** Puts a prepared row into its table. */
    public interface EntryType {
        long insert(SQLiteDatabase database, String table, ContentValues values);
    }

    /**
     * Booleans are stored as 1 or 0, Integer and Long as long, any other Number such as Float or
     * Short as double, and anything else as its toString text; null becomes SQL NULL.
     */
    public static final Serializer DEFAULT_SERIALIZER = (values, column, value) -> {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Long) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, value.toString());
        }
    };

    /**
     * On a NULL column this gives false for a boolean field, 0 for any other primitive (Field.set
     * widens it to long or double), and null for object types such as Boolean. Any type not
     * listed, such as String, is read as text.
     */
    public static final Deserializer DEFAULT_DESERIALIZER = (cursor, index, type) -> {
        if (cursor.isNull(index)) {
            return type.isPrimitive() ? (type == boolean.class ? (Object) false : (Object) 0) : null;
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getString(index);
    };

    /** A row whose id is already stored replaces it, so a second download adds no duplicate. */
    public static final EntryType DEFAULT_ENTRY_TYPE = (database, table, values) ->
            database.insertWithOnConflict(table, "id", values, SQLiteDatabase.CONFLICT_REPLACE);

    public final Class<T> type;
    public final String table;
    public final List<Field> fields = new ArrayList<>();
    public final String[] columns;

    public ContentValues values;
    public EntryType entryType;

    /**
     * getFields returns public fields, inherited ones included, and static ones are dropped. Both
     * lists follow the same loop order, so index i links a field to its column; for PersonRecord
     * the table is person_record and ownerFirstName maps to owner_first_name.
     */
    public EntityMapper(Class<T> type) {
        this.type = type;
        this.table = toColumn(type.getSimpleName());
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
        columns = new String[fields.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = toColumn(fields.get(i).getName());
        }
    }

    /** Read-only mappers, one per class, so that reading rows does not redo the reflection each row. */
    static final ConcurrentHashMap<Class<?>, EntityMapper<?>> MAPPERS = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> EntityMapper<T> forClass(Class<T> type) {
        // computeIfAbsent builds each class's mapper once, even when several threads ask at the
        // same time; the cast holds because the key is the mapper's own class.
        return (EntityMapper<T>) MAPPERS.computeIfAbsent(type, EntityMapper::new);
    }

    /** camelCase to snake_case: "mvaccinNumber" gives "mvaccin_number". */
    public static String toColumn(String name) {
        // Only a lowercase letter or digit followed by a capital gets an underscore, so
        // "PersonRecord" gives "person_record", but a run of capitals such as "URLValue" gives
        // "urlvalue".
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }

    public String[] getColumns() {
        return columns;
    }

    /**
     * Reads the row of obj. An id of 0 is left out, so SQLite assigns one; any other id is kept.
     */
    @SuppressWarnings("unchecked")
    public static EntityMapper<?> prepare(Object obj, Serializer serializer, EntryType entryType) throws IllegalAccessException {
        // Builds a new mapper instead of using forClass, so the cached read mappers are never
        // given values or an entryType.
        EntityMapper<Object> mapper = new EntityMapper<>((Class<Object>) obj.getClass());
        mapper.values = new ContentValues();
        mapper.entryType = entryType;
        for (int i = 0; i < mapper.columns.length; i++) {
            Object value = mapper.fields.get(i).get(obj);
            // The id column is written only when it is a Number other than 0: id 5 is kept, so
            // DEFAULT_ENTRY_TYPE replaces row 5, while id 0 is left out. Every other column is
            // always written, null ones as NULL.
            if (!mapper.columns[i].equals("id") || (value instanceof Number && ((Number) value).longValue() != 0)) {
                serializer.write(mapper.values, mapper.columns[i], value);
            }
        }
        return mapper;
    }

    @Override
    public long execute(SQLiteDatabase database) {
        // Needs a mapper from prepare; mappers from forClass or the constructor have null
        // entryType and values.
        return entryType.insert(database, table, values);
    }

    /** Builds an entity from the current cursor row, filling every field whose column it holds. */
    public static Object mapRow(Cursor cursor, Class<?> type, Serializer serializer, Deserializer deserializer) throws ReflectiveOperationException {
        EntityMapper<?> mapper = forClass(type);
        // The entity needs a public no-argument constructor; fields whose column is missing from
        // the cursor keep the values that constructor gives them.
        Object item = type.getConstructor().newInstance();
        for (int i = 0; i < mapper.columns.length; i++) {
            // getColumnIndex gives -1 for a column the query did not select, and that field is
            // skipped.
            int index = cursor.getColumnIndex(mapper.columns[i]);
            if (index >= 0) {
                Field field = mapper.fields.get(i);
                field.set(item, deserializer.read(cursor, index, field.getType()));
            }
        }
        return item;
    }
}
