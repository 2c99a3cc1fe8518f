/*
 * Robolectric tests for the screen that records a child's declaration, run over reference data
 * already in the local database. Setup creates the activity, stores two languages, two localities
 * and one enrolled mother, and only then starts and resumes it, so those rows exist before the
 * later lifecycle steps. Two paths are covered: a child with a new mother, stored as a
 * MotherDeclaration, and a child of an enrolled mother found by her number, stored as a
 * ChildDeclaration. A missing field or an unknown number must store nothing.
 */
package net.elnelix.m_vaccin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import app.vaccin.core.model.ChildDeclaration;
import app.vaccin.core.model.Language;
import app.vaccin.core.model.Locality;
import app.vaccin.core.model.Mother;
import app.vaccin.core.model.MotherDeclaration;
import net.elnelix.m_vaccin.custom.CustomEditText;

@RunWith(RobolectricTestRunner.class)
public class DeclarationActivityTest {

    DeclarationDunEnfantSurUneMereActivity activity;

    @Before
    public void storeReferenceDataAndOpenTheScreen() {
        // AsyncTasks run inline, so anything the screen loads or saves in the background is done
        // before each assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Only create runs here, because refreshData needs a created activity and the rows must be
        // stored before start.
        ActivityController<DeclarationDunEnfantSurUneMereActivity> controller =
                Robolectric.buildActivity(DeclarationDunEnfantSurUneMereActivity.class).create();
        activity = controller.get();
        activity.refreshData();
        String[] names = {"Bambara", "Français"};
        // The ids come from the loop index: languages 1 and 2, localities 31 and 32. The expected
        // declaration below checks language 2 and locality 32.
        for (int i = 0; i < names.length; i++) {
            Language language = new Language();
            language.id = i + 1;
            language.displayName = names[i];
            activity.dbSession.prepareInsert(language).executeAll();
            Locality locality = new Locality();
            locality.id = 31 + i;
            locality.label = i == 0 ? "Kati" : "Kolokani";
            activity.dbSession.prepareInsert(locality).executeAll();
        }
        Mother mother = new Mother();
        mother.id = 101;
        mother.name = "Diarra";
        mother.motherFirstName = "Fatoumata";
        mother.motherBirthDate = "1995-04-12";
        mother.phone = "70112233";
        mother.mvaccinNumber = "MV-000101";
        mother.localityId = 31;
        activity.dbSession.prepareInsert(mother).executeAll();
        // The mother's locality 31 is what the enrolled-mother child later stores as
        // motherReference.
        controller.start().resume().visible();
    }

    /**
     * Opens the field's picker, sets the date and confirms it. The month is passed 1-based and
     * converted because DatePickerDialog counts months from 0, so 12 is sent as 11.
     */
    void pickDate(CustomEditText field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String alertMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * With the default answer, next opens the new-mother form. Position 2 gives language id 2 and
     * locality 32, as the stored row shows, so the stored rows start at position 1 of those
     * spinners.
     */
    void fillNewMotherForm() {
        click(activity.nextButton);
        assertEquals(View.VISIBLE, activity.formLayout.getVisibility());
        activity.motherLastNameInput.setText("Konate");
        activity.motherFirstNameInput.setText("Rokia");
        activity.phoneInput.setText("70000002");
        activity.otherPhoneInput.setText("70000003");
        // Instruction position 2 is stored as sm, and mother sex position 2 is stored as Fem.
        activity.languageSpinner.setSelection(2);
        activity.instructionSpinner.setSelection(2);
        activity.localitySpinner.setSelection(2);
        activity.childLastNameInput.setText("Konate");
        activity.childFirstNameInput.setText("Bakary");
        pickDate(activity.childBirthdayInput, 2026, 12, 1);
        activity.motherSexSpinner.setSelection(2);
    }

    /**
     * A filled new-mother form must be stored as one MotherDeclaration, and the screen must then
     * close.
     */
    @Test
    public void aChildWithANewMotherIsStoredAsAMotherDeclaration() {
        // 'Non' is the default answer, and it sends next to the new-mother form.
        assertEquals("Non", activity.enrolledAnswer);
        fillNewMotherForm();
        // The field shows the date day-month-year, while the stored row below keeps it
        // year-month-day.
        assertEquals("01-12-2026", activity.childBirthdayInput.getText().toString());

        click(activity.registerButton);

        List<MotherDeclaration> stored = activity.findLocalMotherDeclarations();
        assertEquals(1, stored.size());
        MotherDeclaration row = stored.get(0);
        // The fields are joined so one assertion checks them all. The channel comes out as voix
        // although no step here sets it, so the screen supplies it itself.
        assertEquals("Konate Rokia voix 2 sm 70000002 70000003 32 Konate Bakary 2026-12-01 Fem",
                String.join(" ", row.lastName, row.firstName, row.channel, String.valueOf(row.languageId),
                        row.educationLevel, row.phone, row.otherPhone, String.valueOf(row.localityId),
                        row.childLastName, row.childFirstName, row.childBirthDate, row.sex));
        assertTrue(activity.isFinishing());
    }

    /**
     * Removing any one required value must block the save and show the required-fields alert.
     */
    @Test
    public void aMissingRequiredFieldStoresNothing() {
        fillNewMotherForm();
        // Emptying only the second phone is enough to block the save, so that field counts as
        // required.
        activity.otherPhoneInput.setText("");

        click(activity.registerButton);

        assertEquals("Veuillez renseignez les champs obligatoires svp", alertMessage());
        assertEquals(0, activity.findLocalMotherDeclarations().size());
    }

    /**
     * An enrolled mother found by number must yield one ChildDeclaration linked to her row, and
     * the screen must then close.
     */
    @Test
    public void aChildOfAnEnrolledMotherIsStoredWithHerNumber() {
        // The first child of the enrolled switch is the 'Oui' choice, which sends next to the
        // number search instead of the form.
        click(activity.enrolledSwitch.getChildAt(0));
        assertEquals("Oui", activity.enrolledAnswer);
        click(activity.nextButton);
        assertEquals(View.VISIBLE, activity.searchLayout.getVisibility());

        activity.motherNumberInput.setText("MV-000101");
        click(activity.searchButton);
        // A known number fills the summary from the stored Mother row and reveals the child form.
        assertEquals("Diarra Fatoumata\nTel : 70112233\nDate de naissance : 1995-04-12", activity.motherInfosText.getText().toString());
        assertEquals(View.VISIBLE, activity.formFeLayout.getVisibility());

        activity.motherChildLastNameInput.setText("Diarra");
        activity.motherChildFirstNameInput.setText("Sekou");
        pickDate(activity.motherChildBirthdayInput, 2026, 12, 2);
        // childSexSpinner position 1 yields Mas, while motherSexSpinner position 2 gave Fem.
        activity.childSexSpinner.setSelection(1);
        click(activity.saveButton);

        List<ChildDeclaration> stored = activity.findLocalChildren();
        assertEquals(1, stored.size());
        ChildDeclaration row = stored.get(0);
        // The child takes the mother's number and phone from her row, with motherId 101 and
        // motherReference 31, her locality id.
        assertEquals("MV-000101 70112233 101 31 Diarra Sekou 2026-12-02 Mas",
                String.join(" ", row.motherNumber, row.motherPhone, String.valueOf(row.motherId),
                        String.valueOf(row.motherReference), row.lastName, row.firstName, row.birthDate, row.sex));
        assertTrue(activity.isFinishing());
    }

    /**
     * An unknown number shows a message, keeps the search visible and leaves the child form
     * hidden, so no save is reachable.
     */
    @Test
    public void anUnknownNumberIsReported() {
        click(activity.enrolledSwitch.getChildAt(0));
        click(activity.nextButton);
        activity.motherNumberInput.setText("MV-999999");

        click(activity.searchButton);

        assertEquals("Numéro non existant", activity.messageText.getText().toString());
        assertEquals(View.VISIBLE, activity.searchLayout.getVisibility());
        assertEquals(View.GONE, activity.formFeLayout.getVisibility());
    }
}
