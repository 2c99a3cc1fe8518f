/*
 * Tests the appointment list screen and the vaccination screen it opens. Setup resets
 * BaseActivity's static fields, which live on between tests, then stores three appointments before
 * starting the list so that it shows them. The tests cover searching by name, opening a tapped
 * row, saving a vaccination for a chosen appointment with its one-time success message, and
 * refusing a save that has no date.
 */
package net.elnelix.m_vaccin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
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

import app.vaccin.core.base.BaseActivity;
import app.vaccin.core.model.PersonRecord;
import app.vaccin.core.model.VaccinationRecord;

@RunWith(RobolectricTestRunner.class)
public class VaccinsActivityTest {

    ActivityController<VaccinsActivity> list;

    /**
     * Every appointment shares the same dose and planned date, so only the id, number, names and
     * vaccine tell them apart.
     */
    static PersonRecord appointment(int id, String number, String name, String firstName, String vaccine) {
        PersonRecord record = new PersonRecord();
        record.id = id;
        record.ownerNumber = number;
        record.ownerName = name;
        record.ownerFirstName = firstName;
        record.vaccine = vaccine;
        record.natureDose = "Dose 1";
        record.scheduledDate = "2026-12-20";
        return record;
    }

    @Before
    public void storeAppointmentsAndOpenTheList() {
        // Both statics are shared with the vaccination screen: selectedRecord tells it which
        // appointment to show, and vaccinationSaved drives the list's success message.
        BaseActivity.vaccinationSaved = false;
        BaseActivity.selectedRecord = null;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        list = Robolectric.buildActivity(VaccinsActivity.class).create();
        list.get().refreshData();
        list.get().dbSession.prepareInsert(appointment(501, "MV-000201", "Diarra", "Moussa", "BCG")).executeAll();
        list.get().dbSession.prepareInsert(appointment(502, "MV-000202", "Traore", "Ibrahim", "Penta")).executeAll();
        list.get().dbSession.prepareInsert(appointment(503, "MV-000303", "Keita", "Diakaridia", "VAR")).executeAll();
        list.start().resume().visible();
        // Idling lets the list finish loading the three stored rows before any test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getChildAt counts laid-out child views, which match adapter positions only while the list
     * sits at its top.
     */
    String rowText(int position, int id) {
        return ((TextView) list.get().recyclerView.getChildAt(position).findViewById(id)).getText().toString();
    }

    /**
     * Sends a down event and an up event 10 ms apart at the row's centre through the
     * RecyclerView's own dispatchTouchEvent, so the list's touch handling sees an ordinary tap.
     */
    void touchRow(int position) {
        View row = list.get().recyclerView.getChildAt(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        list.get().recyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.get().recyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A search must narrow the list, a tap must open the vaccination screen for that row, and
     * clearing must bring back all three rows.
     */
    @Test
    public void searchNarrowsTheListAndATapOpensThatAppointment() {
        assertEquals(3, list.get().recyclerView.getAdapter().getItemCount());
        // Position 1 holds the second appointment stored, so the list is not sorted by last name.
        assertEquals("Traore Ibrahim", rowText(1, net.elnelix.m_vaccin.R.id.owner_names));

        // The search ignores case and matches inside names: DIA hits one last name and one first
        // name, leaving two rows.
        list.get().searchView.setText("DIA");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.get().recyclerView.getAdapter().getItemCount());
        assertEquals("Keita Diakaridia", rowText(1, net.elnelix.m_vaccin.R.id.owner_names));

        touchRow(1);
        // The tap must start VaccinationActivity. The recorded intent is then used to build that
        // screen, which shows the planned date day-first.
        Intent started = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(VaccinationActivity.class.getName(), started.getComponent().getClassName());
        VaccinationActivity screen = Robolectric.buildActivity(VaccinationActivity.class, started).setup().get();
        assertEquals("Keita Diakaridia\nVAR Dose 1\nDate prévue : 20-12-2026", screen.infosText.getText().toString());

        list.get().clearLayout.performClick();
        assertEquals(3, list.get().recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void aSearchWithNoMatchSaysSo() {
        // The message is checked without idling the looper, so setText must update it at once.
        list.get().searchView.setText("zzz");
        assertEquals(View.VISIBLE, list.get().messageText.getVisibility());
        assertEquals("aucun résultat", list.get().messageText.getText().toString());
    }

    /**
     * Saving must store one VaccinationRecord that merges the entered values with the
     * appointment's, close the screen, and make the list show its success alert once.
     */
    @Test
    public void savingAVaccinationStoresItAndTheListSaysSoOnce() {
        // Index 1 of allVaccines is appointment 502, the Penta row, as the expected record below
        // shows.
        BaseActivity.selectedRecord = list.get().allVaccines.get(1);
        VaccinationActivity screen = Robolectric.buildActivity(VaccinationActivity.class).setup().get();

        screen.dateEdit.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 11 is December, because DatePickerDialog counts months from 0.
        picker.updateDate(2026, 11, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15-12-2026", screen.dateEdit.getText().toString());
        // Status position 2 is stored as n.
        screen.statusSpinner.setSelection(2);
        screen.commentEdit.setText("Fièvre légère");
        screen.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<VaccinationRecord> saved = screen.findLocalVaccinations();
        assertEquals(1, saved.size());
        VaccinationRecord record = saved.get(0);
        // The row holds the entered date, status and comment, plus the appointment's planned date,
        // vaccine, dose, id 502 and the owner's full name.
        assertEquals("2026-12-15 n Fièvre légère 2026-12-20 Penta Dose 1 502 Traore Ibrahim",
                String.join(" ", record.effectiveDate, record.status, record.details, record.plannedDate,
                        record.vaccine, record.doseNature, String.valueOf(record.appointmentId), record.ownerFullName));
        assertTrue(screen.isFinishing());

        // The first resume after the save shows the success alert. A second pause and resume must
        // not add a dialog, so the saved flag is cleared after one use.
        list.pause().resume();
        assertEquals("Vaccination enregistrée avec succès",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        int shown = ShadowDialog.getShownDialogs().size();
        list.pause().resume();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * With no date entered, saving must show the required-fields alert and store nothing.
     */
    @Test
    public void savingWithoutADateAsksForTheRequiredFieldsAndStoresNothing() {
        BaseActivity.selectedRecord = list.get().allVaccines.get(0);
        VaccinationActivity screen = Robolectric.buildActivity(VaccinationActivity.class).setup().get();

        screen.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Veuillez renseignez les champs obligatoires svp",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // record stays null, so the screen never built a record to store.
        assertNull(screen.record);
        assertEquals(0, screen.findLocalVaccinations().size());
    }
}
