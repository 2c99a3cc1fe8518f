/*
 * Tracks databases by name and hands out sessions on them. Helpers registered through register
 * take priority. Without one, getSession falls back to the last handle that open stored under that
 * name. A DbSession wraps one open SQLiteDatabase. Through its per-session TypeMappings it picks
 * the serializer, deserializer and entry type for a class, and it builds the BatchWriter and
 * SelectQuery objects that run SQL on that database.
 */
package app.orm.query;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import app.util.DebugLog;

/*
Function :
Keeps the registered open helpers and opened databases by name
and hands out sessions on them.
 */

public final class DatabaseRegistry {


    /**
     * Both maps are keyed by database name; a later register or open with the same name replaces
     * the earlier entry.
     */
    public static final ConcurrentHashMap<String, OpenHelper> registeredHelpers = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, DatabaseHandle> openedBatches = new ConcurrentHashMap<>();

    public static void register(OpenHelper ...helpers) {
        for (OpenHelper i : helpers) {
            registeredHelpers.put(i.name, i);
        }
    }

    /**
     * Every call builds a new handle and stores it under the name, so getSession always works on a
     * fresh handle rather than a cached one.
     */
    public static DatabaseHandle open(Context context, String name, int version, OpenHelperCallback callback){
        DatabaseHandle batch = new DatabaseHandle(context, name,version,callback);

        openedBatches.put(name,batch);

        // The stored version lives in a private preferences file named after the database; -1
        // means nothing is stored, which skips the upgrade step. For example, stored 2 and
        // requested 3 opens and closes once, while stored 3 and requested 3 does nothing.
        SharedPreferences pref = context.getSharedPreferences(name+"db_file",Context.MODE_PRIVATE);

        int lastKnown = pref.getInt("db_last_known_version",-1);

        // stored version is older: open once so the helper can upgrade, then close
        if(lastKnown > 0 && lastKnown < version) {

            try {
                batch.database = batch.openHelper.getWritableDatabase();

                Log.i("openhelper", "BDD open");

                if(batch.database != null)
                    batch.close();

            } catch (Exception e) {
               // A failed upgrade open is only printed, and the handle is still returned.
               e.printStackTrace();
            }

        }

        return batch;
    }


    /**
     * Throws IllegalAccessException when the name has neither a registered helper nor a previously
     * opened handle.
     */
    public static DbSession getSession(String name) throws IllegalAccessException {

        OpenHelper helper = registeredHelpers.get(name);
        DatabaseHandle batch;

        if(helper == null){
            batch = openedBatches.get(name);

            if(batch == null){
                throw new IllegalAccessException(DebugLog.concat("Oups, no launcher is currently added to Data base with name: ", name));
            }

            // Reopens with the stored handle's own context, version and callback, so it is rebuilt
            // exactly as it was first opened.
            batch = open(batch.context, batch.name, batch.version, batch.openHelper.callback);

        } else {
            // The registered helper acts as its own callback for create and upgrade.
            batch = open(helper.context, helper.name, helper.version, helper);
        }

        batch.database = batch.openHelper.getWritableDatabase();

        Log.i("openhelper", "BDD open");

        DbSession session = new DbSession(batch.database);

        // With closeAfterUse false, BatchWriter.executeAll and DeleteQuery.delete leave this
        // database open; closing it is up to the caller.
        session.closeAfterUse = false;

        return session;
    }


    /**
     * Exact per-class lookups, plus order lists that the resolve methods scan when a class has no
     * entry of its own; handlerOrder goes with the deserializers map.
     */
    public static class TypeMappings
    {
        public HashMap<Class<?>, EntityMapper.Serializer> serializers = new HashMap<>();
        public HashMap<Class<?>, EntityMapper.Deserializer> deserializers = new HashMap<>();
        public HashMap<Class<?>, EntityMapper.EntryType> entryTypes = new HashMap<>();

        public ArrayList<Class<?>> serializerOrder = new ArrayList<>();
        public ArrayList<Class<?>> handlerOrder = new ArrayList<>();
        public ArrayList<Class<?>> entryTypeOrder = new ArrayList<>();
    }


    public static interface OpenHelperCallback
    {
        public void onCreate(SQLiteDatabase db);

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }


    public abstract static class OpenHelper implements OpenHelperCallback
    {
        public Context context;
        public String  name;
        public int     version = 1;

        public OpenHelper(Context context, String name, int version)
        {
            this.name = name;
            this.version = version;
            this.context = context;
        }
    }


    public static class DbSession {

        public SQLiteDatabase database;
        public boolean                 closeAfterUse = false;

        /**
         * Holds only the Object.class fallbacks and empty order lists; every session copies it at
         * construction.
         */
        public static final TypeMappings DEFAULT_MAPPINGS = new TypeMappings()
        {{
                this.serializers.put(Object.class, EntityMapper.DEFAULT_SERIALIZER);
                this.deserializers.put(Object.class, EntityMapper.DEFAULT_DESERIALIZER);
                this.entryTypes.put(Object.class, EntityMapper.DEFAULT_ENTRY_TYPE);
        }};

        /**
         * Each session copies the defaults into its own maps and lists, so adding a mapping to one
         * session changes neither DEFAULT_MAPPINGS nor any other session.
         */
        public TypeMappings mappings = new TypeMappings()
        {{
                this.serializers.putAll(DEFAULT_MAPPINGS.serializers);
                this.deserializers.putAll(DEFAULT_MAPPINGS.deserializers);
                this.entryTypes.putAll(DEFAULT_MAPPINGS.entryTypes);
                this.entryTypeOrder.addAll(DEFAULT_MAPPINGS.entryTypeOrder);
                this.serializerOrder.addAll(DEFAULT_MAPPINGS.serializerOrder);
                this.handlerOrder.addAll(DEFAULT_MAPPINGS.handlerOrder);
        }};

        public DbSession(SQLiteDatabase database) {
            this.database = database;
        }

        /**
         * Lookup order: an exact entry for the class, then the first listed class that is a
         * supertype of it, then the Object.class entry. For example, ArrayList with List listed
         * and mapped resolves to List's entry. Recursion stops at the exact lookup when the listed
         * class has an entry.
         */
        public EntityMapper.EntryType resolveEntryType(Class type)
        {
            EntityMapper.EntryType entryType = mappings.entryTypes.get(type);

            if (entryType != null) {
                return entryType;
            }

            for (Class cls : mappings.entryTypeOrder) {
                if (cls.isAssignableFrom(type)) {
                    return resolveEntryType(cls);
                }
            }

            return mappings.entryTypes.get(Object.class);
        }

        /**
         * Builds a new single-object BatchWriter on each call; nothing runs until executeAll.
         */
        public BatchWriter prepareInsert(Object obj)
        {
            BatchWriter batch = new BatchWriter(this);

            try {

                Class cls = obj.getClass();

                EntityMapper pre = EntityMapper.prepare(obj, resolveSerializer(cls), resolveEntryType(cls));

                batch.pending.add(pre);

                batch.objects.add(obj);

            } catch (Exception e) {
                // If preparing fails, the error is only printed and an empty writer is returned,
                // so executeAll then yields {0}.
                e.printStackTrace();
            }

            return batch;
        }

        /**
         * Same resolution order as resolveEntryType, but over the deserializers map and
         * handlerOrder.
         */
        public EntityMapper.Deserializer resolveHandler(Class type)
        {
            EntityMapper.Deserializer handler = mappings.deserializers.get(type);

            if (handler != null) {
                return handler;
            }

            for (Class cls : mappings.handlerOrder) {
                if (cls.isAssignableFrom(type)) {
                    return resolveHandler(cls);
                }
            }

            return mappings.deserializers.get(Object.class);
        }

        /**
         * Same resolution order as resolveEntryType, but over the serializers map and
         * serializerOrder.
         */
        public EntityMapper.Serializer resolveSerializer(Class type)
        {
            EntityMapper.Serializer serializer = mappings.serializers.get(type);

            if (serializer != null) {
                return serializer;
            }

            for (Class cls : mappings.serializerOrder) {
                if (cls.isAssignableFrom(type)) {
                    return resolveSerializer(cls);
                }
            }

            return mappings.serializers.get(Object.class);
        }


        /**
         * The query is bound to this session and uses its database and mappings.
         */
        public SelectQuery select(Class<?> mClass) {
            return new SelectQuery(this,mClass);
        }

    }
}
