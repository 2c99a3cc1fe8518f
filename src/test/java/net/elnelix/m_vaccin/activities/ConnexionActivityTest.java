/*
 * Drives the login screen against the HealthRecordsServer started on port 443 with
 * health-records.json, checking what a login uploads, downloads and reports. AsyncTasks run
 * inline, so the work behind a click finishes on the test thread, and idling the main looper
 * brings up the resulting dialog. Helpers store rows directly through the activity's session and
 * read back what the server holds per model. The tests cover a full upload then download, a wrong
 * password, a refused upload resolved by the dialog's delete button, and a failed area request.
 */
package net.elnelix.m_vaccin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.vaccin.core.model.ChildDeclaration;
import app.vaccin.core.model.Mother;
import app.vaccin.core.model.MotherDeclaration;
import app.vaccin.core.model.MotherRecord;
import app.vaccin.core.model.PregnancyRecord;
import app.vaccin.core.model.VaccinationRecord;
import net.elnelix.m_vaccin.host.LegacyHttpTestRunner;
import net.elnelix.m_vaccin.server.HealthRecordsServer;

@RunWith(LegacyHttpTestRunner.class)
public class ConnexionActivityTest {

    HealthRecordsServer server;
    ConnexionActivity activity;

    @Before
    public void startServerAndApp() throws Exception {
        server = new HealthRecordsServer(443, "stubs/server/health-records.json");
        // Running AsyncTasks on the calling thread means each sync step has finished by the time
        // the click that started it returns, so no waiting is needed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(ConnexionActivity.class).setup().get();
        // refreshData runs before any row is stored through activity.dbSession, the same order
        // RemoveRowAction keeps.
        activity.refreshData();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    void store(Object record) {
        activity.dbSession.prepareInsert(record).executeAll();
    }

    /**
     * Fills the form, clicks login and idles the main looper so posted UI work runs. It then
     * returns the last dialog shown, which is the one that ends the sync, whether it reports
     * success or an error.
     */
    AlertDialog login(String login, String password) {
        activity.editLogin.setText(login);
        activity.editPwd.setText(password);
        activity.btnLogin.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads an alert's body text through the platform view android.R.id.message.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Collects one field from every record the server holds for a model; a record without that
     * field contributes null.
     */
    List<Object> values(String model, String field) {
        return server.records(model).stream().map(record -> record.get(field)).collect(Collectors.toList());
    }

    /**
     * Stores one offline row of each of the five local kinds, then logs in. Checks that each row
     * reached the server, that the local upload tables were emptied, and that reference data came
     * down.
     */
    @Test
    public void loginUploadsEveryOfflineRecordThenDownloadsTheAgentsData() {
        VaccinationRecord vaccination = new VaccinationRecord();
        vaccination.vaccine = "BCG";
        vaccination.effectiveDate = "2026-12-14";
        vaccination.status = "f";
        store(vaccination);
        MotherRecord pregnant = new MotherRecord();
        pregnant.lastName = "Sidibe";
        pregnant.firstName = "Awa";
        pregnant.phone = "70000001";
        pregnant.status = "g1";
        store(pregnant);
        PregnancyRecord pregnancy = new PregnancyRecord();
        pregnancy.code = "MV-000102";
        pregnancy.motherId = 102;
        pregnancy.phone = "76445566";
        pregnancy.status = "g2";
        store(pregnancy);
        MotherDeclaration declaration = new MotherDeclaration();
        declaration.lastName = "Konate";
        declaration.firstName = "Rokia";
        declaration.channel = "sms";
        declaration.phone = "70000002";
        declaration.otherPhone = "70000003";
        declaration.educationLevel = " ";
        declaration.childBirthDate = "2026-12-01";
        declaration.sex = "Fem";
        declaration.childLastName = "Konate";
        declaration.childFirstName = "Bakary";
        store(declaration);
        ChildDeclaration child = new ChildDeclaration();
        child.motherNumber = "MV-000101";
        child.lastName = "Diarra";
        child.firstName = "Sekou";
        child.motherPhone = "70112233";
        child.birthDate = "2026-12-02";
        child.sex = "Mas";
        store(child);

        AlertDialog alert = login("agent", "secret");

        // The success dialog must list the four downloaded categories in exactly this order and
        // spacing.
        assertEquals("Données mises à jour : \n- Localité\n- Langues\n- Mères\n- Vaccins\n", message(alert));
        Map<String, Object> sent = server.records("vaccins").get(0);
        // user_id 7 was never set on the stored record, so the upload must add it. The four fields
        // are joined so one assertion checks them all.
        assertEquals("BCG 2026-12-14 f 7", sent.get("vaccin") + " " + sent.get("date") + " " + sent.get("etat") + " " + sent.get("user_id"));
        // The mother record and the mother declaration both go to res.partner. So do both child
        // first names: the declaration's child and the ChildDeclaration.
        assertTrue(values("res.partner", "nom").containsAll(List.of("Sidibe", "Konate")));
        assertTrue(values("res.partner", "prenom_enfant").containsAll(List.of("Bakary", "Sekou")));
        // Two crm.grossesse records must exist after the upload, one of them carrying the
        // pregnancy's mother code.
        assertEquals(2, server.records("crm.grossesse").size());
        assertTrue(values("crm.grossesse", "check_mvaccin_mere").contains("MV-000102"));

        // A successful sync leaves all five local upload tables empty; the counts are summed so a
        // leftover in any of them fails.
        assertEquals(0, activity.findLocalVaccinations().size() + activity.findLocalMotherRecords().size()
                + activity.findLocalPregnancies().size() + activity.findLocalMotherDeclarations().size()
                + activity.findLocalChildren().size());
        // The localities, three languages, two mothers and vaccine appointments read here prove
        // the download was stored locally.
        assertEquals(List.of("Kati", "Kolokani"), activity.getLocalities().stream().map(l -> l.label).sorted().collect(Collectors.toList()));
        assertEquals(3, activity.getLanguages().size());
        List<Mother> mothers = activity.findLocalMothers();
        assertEquals(2, mothers.size());
        for (Mother mother : mothers) {
            // Each downloaded mother keeps her server locality: 101 maps to 31 and the other
            // mother to 32.
            assertEquals(mother.id == 101 ? 31 : 32, mother.localityId);
        }
        // The vaccine names are sorted, so the order the server returns them in does not matter.
        assertEquals(List.of("BCG", "Penta"), activity.findLocalPersons().stream().map(p -> p.vaccine).sorted().collect(Collectors.toList()));
    }

    /**
     * A wrong password must show the credentials error and leave the appointment table empty,
     * since nothing is downloaded.
     */
    @Test
    public void aRefusedLoginShowsTheConnectionError() {
        AlertDialog alert = login("agent", "wrong");

        assertEquals("Nom d'utilisateur ou mot de passe incorrect. Vérifiez vos identifiants et réessayez", message(alert));
        assertEquals(0, activity.findLocalPersons().size());
    }

    /**
     * A child with a mother number the server refuses stops the sync at an error dialog. The
     * dialog's positive button must delete that child and let the sync run to the end.
     */
    @Test
    public void aRefusedUploadIsDeletedOnRequestAndTheSyncGoesOn() {
        ChildDeclaration child = new ChildDeclaration();
        child.motherNumber = "MV-999999";
        child.lastName = "Coulibaly";
        child.firstName = "Adama";
        store(child);

        AlertDialog alert = login("agent", "secret");
        // The error names the refused child as last name, then first name.
        assertEquals("Une erreur s'est produite lors de la synchronisation.\nEnfant concerné : Coulibaly Adama", message(alert));
        assertEquals("Supprimer et continuer", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The looper is idled after the click so that the resumed sync completes before the checks
        // below.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, activity.findLocalChildren().size());
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Données mises à jour"));
        // The resumed sync stores the same two appointments as an uninterrupted one.
        assertEquals(2, activity.findLocalPersons().size());
    }

    /**
     * Stopping the server first makes the area request fail; the task is started directly rather
     * than through login.
     */
    @Test
    public void aFailedAreaRequestClosesTheProgressDialogWithAnError() {
        server.stop();
        activity.new UserAreaTask().execute();
        shadowOf(Looper.getMainLooper()).idle();

        // The progress dialog must be dismissed on failure, and the area error must be the last
        // dialog shown.
        assertFalse(activity.progressDialog.isShowing());
        assertEquals("Une erreur s'est produite à la récupération de l'aire de santé, veuillez réessayer.", message(ShadowDialog.getLatestDialog()));
    }
}
