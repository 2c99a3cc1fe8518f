/*
 * Robolectric tests of the ORM layer against the app's own schema: insert through prepareInsert,
 * select with chained where and equalTo filters, delete by id, and refusal of a session for an
 * unregistered database. Before each test, the app's open helper is registered and a session is
 * taken on its database name. The row counts assume the tables start empty in each test.
 */
package app.orm.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.orm.query.DatabaseRegistry.DbSession;
import app.vaccin.core.base.BaseActivity;
import app.vaccin.core.model.Mother;
import app.vaccin.core.model.MotherArchive;

@RunWith(RobolectricTestRunner.class)
public class OrmTest {

    DbSession session;

    @Before
    public void openAppDatabase() throws Exception {
        DatabaseRegistry.register(new BaseActivity.AppOpenHelper(RuntimeEnvironment.getApplication()));
        session = DatabaseRegistry.getSession(BaseActivity.DATABASE_NAME);
    }

    /**
     * Builds a Mother whose name and locality derive from the id, so reads can be checked: id 1
     * gives name Mere1 and locality 11.
     */
    static Mother mother(int id, String number, Boolean pregnant) {
        Mother mother = new Mother();
        mother.id = id;
        mother.name = "Mere" + id;
        mother.mvaccinNumber = number;
        mother.pregnancyStatus = pregnant;
        mother.localityId = 10 + id;
        return mother;
    }

    @Test
    public void givenIdIsKeptZeroIdIsAssignedAndASecondDownloadAddsNoDuplicate() {
        // An explicit id is kept and returned as the first element of executeAll. Inserting id 42
        // a second time returns 42 again and, as the count below checks, adds no second row.
        assertEquals(42L, session.prepareInsert(mother(42, "MV-1", true)).executeAll()[0]);
        assertEquals(42L, session.prepareInsert(mother(42, "MV-1", true)).executeAll()[0]);
        // Id 0 counts as unset, so the database assigns the next rowid: 43, one above the highest
        // existing id.
        long assigned = session.prepareInsert(mother(0, "MV-2", false)).executeAll()[0];
        assertEquals(43L, assigned);
        assertEquals(2, session.select(Mother.class).queryList().size());

        // a row with only its id (the archives) still goes in
        long[] archived = session.prepareInsert(new MotherArchive()).executeAll();
        assertTrue(archived[0] > 0);
        assertEquals(1, session.select(MotherArchive.class).queryList().size());
    }

    @Test
    public void whereEqualToSelectsOnlyMatchingRowsWithEveryField() {
        session.prepareInsert(mother(1, "MV-1", true)).executeAll();
        session.prepareInsert(mother(2, "MV-2", false)).executeAll();
        session.prepareInsert(mother(3, "MV-2", null)).executeAll();

        // The filter names the column mvaccin_number, not the Java field mvaccinNumber. The cast
        // reaches queryList after the filter chain.
        List<Mother> found = ((SelectQuery) session.select(Mother.class).where("mvaccin_number").equalTo("MV-1")).queryList();
        assertEquals(1, found.size());
        Mother one = found.get(0);
        assertEquals(1, one.id);
        assertEquals("Mere1", one.name);
        assertEquals(Boolean.TRUE, one.pregnancyStatus);
        assertEquals(11, one.localityId);

        // Chained where calls must all match. MV-2 matches ids 2 and 3, and the id filter keeps
        // only 3. That row's null pregnancyStatus must read back as null, not false.
        List<Mother> two = ((SelectQuery) session.select(Mother.class).where("mvaccin_number").equalTo("MV-2")
                .where("id").equalTo(3)).queryList();
        assertEquals(1, two.size());
        assertEquals(null, two.get(0).pregnancyStatus);
    }

    @Test
    public void deleteByIdRemovesThatRowOnly() {
        session.prepareInsert(mother(1, "MV-1", true)).executeAll();
        session.prepareInsert(mother(2, "MV-2", true)).executeAll();

        // delete returns the number of rows removed, so 1 here.
        assertEquals(1, new DeleteQuery(Mother.class, session).where("id").equalTo(1).delete());

        List<Mother> left = session.select(Mother.class).queryList();
        assertEquals(1, left.size());
        assertEquals(2, left.get(0).id);
    }

    @Test
    public void aSessionOnAnUnknownDatabaseIsRefused() {
        // Only names registered through register yield a session; any other name raises
        // IllegalAccessException.
        assertThrows(IllegalAccessException.class, () -> DatabaseRegistry.getSession("unknown.db"));
    }
}
