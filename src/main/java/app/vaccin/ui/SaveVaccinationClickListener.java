/*
 * Handles the save click on the vaccination screen. It fills a VaccinationRecord from the static
 * BaseActivity.selectedRecord and the screen's date, comment and status inputs, stores it on the
 * activity and starts a SaveVaccinationTask. When no date is set, it shows an alert instead and
 * leaves the activity's record null.
 */
package app.vaccin.ui;

import android.view.View;

import app.dialog.DialogUtils;
import app.vaccin.core.base.BaseActivity;
import app.vaccin.core.model.PersonRecord;
import app.vaccin.core.model.VaccinationRecord;

import net.elnelix.m_vaccin.R;
import net.elnelix.m_vaccin.activities.VaccinationActivity;

public class SaveVaccinationClickListener implements View.OnClickListener {
    public final VaccinationActivity activity;

    @Override
    public void onClick(View view) {
        VaccinationRecord record = new VaccinationRecord();
        // The date is the only input checked here, and it must be non-null, since isEmpty is
        // called on it; the comment may be empty.
        if (!activity.dateIso.isEmpty()) {
            // selectedRecord is static state, set when a row of the vaccine list is tapped, and it
            // must be non-null before a save.
            PersonRecord selected = BaseActivity.selectedRecord;
            record.doseNature = selected.natureDose;
            record.appointmentId = selected.id;
            record.details = activity.commentEdit.getText().toString();
            PersonRecord current = BaseActivity.selectedRecord;
            record.plannedDate = current.scheduledDate;
            record.effectiveDate = activity.dateIso;
            record.vaccine = current.vaccine;
            // Last name, one space, then first name: "A" and "B" give "A B".
            record.ownerFullName = BaseActivity.selectedRecord.ownerName + " " + BaseActivity.selectedRecord.ownerFirstName;
            // "f" for done, "n" for not done, empty otherwise
            record.status = activity.statusSpinner.getSelectedItem().toString().equalsIgnoreCase("Fait") ? "f"
                    : activity.statusSpinner.getSelectedItem().toString().equalsIgnoreCase("Non Fait") ? "n" : "";
            activity.updateCheckBox.isChecked();
        } else {
            DialogUtils.showAlert(activity, "Information", "Veuillez renseignez les champs obligatoires svp", "Ok",
                    R.mipmap.ic_launcher, null, R.color.colorPrimary);
            // Nulling the record makes the next step overwrite the activity's record with null, so
            // no save task starts.
            record = null;
        }
        // The activity's record is replaced on every click, whether valid or not.
        activity.record = record;
        if (activity.record != null) {
            // The task is an inner class of the activity and is given the same record the activity
            // now holds.
            activity.new SaveVaccinationTask(activity, activity.record).execute();
        }
    }

    public SaveVaccinationClickListener(VaccinationActivity activity) {
        this.activity = activity;
    }
}
