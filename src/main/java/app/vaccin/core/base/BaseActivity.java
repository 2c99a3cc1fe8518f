/*
 * Registers the app's open helper each time an activity is created, then gives subclasses lazy
 * access to a DbSession and one getter per entity table, all through findAll. The helper creates
 * one table per class in ENTITIES, and on a version change it drops and recreates them all. Two
 * static fields carry state between screens, and authenticate calls the server's authenticate
 * method with the credentials held in SessionState.
 */
package app.vaccin.core.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.orm.query.DatabaseRegistry;
import app.orm.query.EntityMapper;
import app.vaccin.core.model.ChildArchive;
import app.vaccin.core.model.ChildDeclaration;
import app.vaccin.core.model.DeclarationArchive;
import app.vaccin.core.model.Language;
import app.vaccin.core.model.Locality;
import app.vaccin.core.model.Mother;
import app.vaccin.core.model.MotherArchive;
import app.vaccin.core.model.MotherDeclaration;
import app.vaccin.core.model.MotherRecord;
import app.vaccin.core.model.PersonRecord;
import app.vaccin.core.model.PregnancyArchive;
import app.vaccin.core.model.PregnancyRecord;
import app.vaccin.core.model.VaccinationArchive;
import app.vaccin.core.model.VaccinationRecord;
import app.vaccin.core.session.SessionState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * What the screens share: the session on the local database, the records read from it, and the
 * appointment chosen in the list.
 */
public class BaseActivity extends AppCompatActivity {

    public static final String DATABASE_NAME = "m_vaccin.db";

    /**
     * Tables are created and dropped in this order; a class missing from this list gets no table,
     * though a mapper can still be built for it.
     */
    public static final Class<?>[] ENTITIES = {PersonRecord.class, VaccinationRecord.class, Mother.class,
            MotherDeclaration.class, ChildDeclaration.class, Language.class, Locality.class, MotherRecord.class,
            PregnancyRecord.class, VaccinationArchive.class, MotherArchive.class, PregnancyArchive.class,
            ChildArchive.class, DeclarationArchive.class};

    /**
     * Creates a table for every entity: "id" as INTEGER PRIMARY KEY and the other columns untyped.
     */
    public static class AppOpenHelper extends DatabaseRegistry.OpenHelper {

        public AppOpenHelper(Context context) {
            super(context, DATABASE_NAME, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (Class<?> entity : ENTITIES) {
                EntityMapper<?> mapper = EntityMapper.forClass(entity);
                // For PersonRecord this builds "CREATE TABLE person_record (id INTEGER PRIMARY
                // KEY, owner_number, owner_name, ...)"; the loop skips the id column because it is
                // already declared here.
                StringBuilder sql = new StringBuilder("CREATE TABLE " + mapper.table + " (id INTEGER PRIMARY KEY");
                for (String column : mapper.getColumns()) {
                    if (!column.equals("id")) {
                        sql.append(", ").append(column);
                    }
                }
                db.execSQL(sql.append(")").toString());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (Class<?> entity : ENTITIES) {
                // Every table is dropped, local rows not yet sent included, before onCreate
                // rebuilds them empty.
                db.execSQL("DROP TABLE IF EXISTS " + EntityMapper.forClass(entity).table);
            }
            onCreate(db);
        }
    }

    /**
     * Static, so the appointment chosen on one screen is still set when the next screen opens.
     */
    public static PersonRecord selectedRecord;
    public static boolean vaccinationSaved;

    public String model;
    public long[] lastSaved;
    public DatabaseRegistry.DbSession dbSession;

    public Language language;
    public Locality locality;
    public Mother mother;
    public PersonRecord personRecord;
    public List<Language> languageList = new ArrayList<>();
    public List<Locality> localityList = new ArrayList<>();
    public MotherDeclaration motherDeclaration;
    public ChildDeclaration childDeclaration;
    public boolean motherSaved;
    public boolean childSaved;
    public boolean pendingSync;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context keeps the helper from holding a reference to this activity.
        DatabaseRegistry.register(new AppOpenHelper(getApplicationContext()));
    }

    public void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    /**
     * Opens a fresh session on the app database into dbSession.
     */
    public void refreshData() {
        try {
            dbSession = DatabaseRegistry.getSession(DATABASE_NAME);
        } catch (IllegalAccessException e) {
            // getSession's IllegalAccessException is rethrown unchecked, so callers of the finders
            // need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private <T> List<T> findAll(Class<T> type) {
        // The first finder call opens the session; later calls reuse it until refreshData replaces
        // it.
        if (dbSession == null) {
            refreshData();
        }
        return dbSession.select(type).queryList();
    }

    public List<VaccinationRecord> findLocalVaccinations() {
        return findAll(VaccinationRecord.class);
    }

    public List<PregnancyRecord> findLocalPregnancies() {
        return findAll(PregnancyRecord.class);
    }

    public List<MotherRecord> findLocalMotherRecords() {
        return findAll(MotherRecord.class);
    }

    public List<MotherDeclaration> findLocalMotherDeclarations() {
        return findAll(MotherDeclaration.class);
    }

    public List<ChildDeclaration> findLocalChildren() {
        return findAll(ChildDeclaration.class);
    }

    public List<Mother> findLocalMothers() {
        return findAll(Mother.class);
    }

    public List<PersonRecord> findLocalPersons() {
        return findAll(PersonRecord.class);
    }

    public List<Language> getLanguages() {
        return findAll(Language.class);
    }

    public List<Locality> getLocalities() {
        return findAll(Locality.class);
    }

    public ArrayList<String> getInstructionLevels() {
        // A new mutable list on each call, so a caller may add to it or sort it.
        return new ArrayList<>(Arrays.asList("Primaire", "Sécondaire", "Supérieur"));
    }

    /**
     * Asks the common endpoint for the uid of SessionState's login; 0 when the server refuses it.
     */
    public int authenticate(XmlRpcClient client, XmlRpcClientConfigImpl config) throws XmlRpcException {
        Object uid = client.execute(config, "authenticate",
                Arrays.asList("mvaccin", SessionState.login, SessionState.password, Collections.emptyMap()));
        // Any reply that is not an Integer gives 0, the value SessionState keeps for a refused
        // login; login and password must be set before this call.
        return uid instanceof Integer ? (Integer) uid : 0;
    }
}
