/*
 * Screen for recording the outcome of one scheduled vaccination, using the record inherited as
 * selectedRecord to show who and what is due. The user picks a date through a DatePickerDialog,
 * which fills both the visible field and dateIso, and chooses a status from a spinner that is
 * rebuilt on every resume. The save button hands the activity to SaveVaccinationClickListener.
 * SaveVaccinationTask shows a blocking progress dialog, inserts the record through dbSession off
 * the main thread, and on success sets vaccinationSaved and returns to the previous screen.
 */
package net.elnelix.m_vaccin.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import app.dateformat.DateFormats;
import app.vaccin.ui.SaveVaccinationClickListener;
import app.vaccin.core.base.BaseActivity;
import app.vaccin.core.model.VaccinationRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.elnelix.m_vaccin.R;
import net.elnelix.m_vaccin.custom.CustomEditText;
import net.elnelix.m_vaccin.custom.CustomTextViewBold;
import net.elnelix.m_vaccin.custom.CustomTextViewRegular;

public class VaccinationActivity extends BaseActivity {
    public CustomTextViewBold toolbarTitle;
    public CustomTextViewRegular infosText;
    public CustomTextViewRegular backButton;
    public CustomTextViewRegular saveButton;
    public CustomEditText dateEdit;
    public CustomEditText commentEdit;
    public CheckBox updateCheckBox;
    public Spinner statusSpinner;
    /**
     * Rebuilt in onResume with a placeholder at position 0, so "Fait" is position 1 and "Non fait"
     * is position 2.
     */
    public List<String> statusList = new ArrayList();
    /**
     * Starts at the current time and then keeps the last picked date, which is also the date the
     * next picker opens on.
     */
    public final Calendar calendar = Calendar.getInstance();
    /**
     * Stays empty until the user picks a date, then holds the same day in yyyy-MM-dd form.
     */
    public String dateIso = "";
    public VaccinationRecord record;
    /**
     * Runs on a VaccinationRecord built by the caller; onPreExecute and onPostExecute run on the
     * UI thread and doInBackground runs between them.
     */
    public class SaveVaccinationTask extends AsyncTask<Void, Integer, Void> {

        public VaccinationRecord vaccination;

        public ProgressDialog progressDialog;

        /**
         * Filled by the insert in doInBackground; only element 0 is read, and a value of 0 or more
         * counts as success.
         */
        public long[] results;

        public SaveVaccinationTask(Activity activity, VaccinationRecord vaccination) {
            this.progressDialog = new ProgressDialog(activity);
            this.vaccination = vaccination;
        }

        @Override
        public void onPreExecute() {
            this.progressDialog.setMessage("Enregistrement en cours...");
            // Not cancelable, so the user cannot dismiss it while the insert is still running.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        public Void doInBackground(final Void... params) {
            // Calls the inherited refreshData before the insert.
            VaccinationActivity.this.refreshData();

            // Builds the insert for the record and runs it; the returned long array becomes
            // results.
            this.results = VaccinationActivity.this.dbSession.prepareInsert(this.vaccination).executeAll();

            Log.i("injection new", "---> " + this.results[0]);
            Log.i("injection size", "---> " + VaccinationActivity.this.findLocalVaccinations().size());
            return null;
        }

        @Override
        public void onPostExecute(final Void result) {
            // Navigation happens only if the dialog is still showing when the task finishes.
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();

                // A negative first result leaves the user on this screen with no message.
                if (this.results[0] >= 0L) {
                    // Inherited flag that the list screen reads in onResume to show its success
                    // alert once.
                    vaccinationSaved = true;
                    VaccinationActivity.this.onBackPressed();
                }
            }
        }
    }

    /**
     * Matches DatePickerDialog.OnDateSetListener. The picker's month is zero-based, like
     * Calendar.MONTH, so day 5 with month index 2 is shown as "05-03-" followed by the year and
     * stored as the year followed by "-03-05".
     */
    public void updateDate(DatePicker view, int year, int month, int dayOfMonth) {

        // calendar object will be in context of user selected date
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",
                Locale.FRANCE);

        // Locale.US fixes the digits of the ISO form, whatever the French display form uses.
        SimpleDateFormat sdf_iso = new SimpleDateFormat("yyyy-MM-dd",
                Locale.US);

        dateEdit.setText(sdf.format(calendar.getTime()));
        dateIso = sdf_iso.format(calendar.getTime());

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccination);
        this.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.app_name));
        infosText = findViewById(R.id.infos);
        dateEdit = findViewById(R.id.editdateVaccination);
        commentEdit = findViewById(R.id.editCommentaires);
        updateCheckBox = findViewById(R.id.checkBoxUpdate);
        backButton = findViewById(R.id.pressBack);
        // Back and a successful save both leave through onBackPressed.
        backButton.setOnClickListener(view -> onBackPressed());
        saveButton = findViewById(R.id.pressSave);
        saveButton.setOnClickListener(new SaveVaccinationClickListener(this));
        statusSpinner = findViewById(R.id.spinner_statut);

        // create an OnDateSetListener
        DatePickerDialog.OnDateSetListener dateSetListener = this::updateDate;

        dateEdit.setOnClickListener(view -> {

            // Opens on the calendar's current fields, so reopening shows the last chosen date.
            new DatePickerDialog(VaccinationActivity.this, dateSetListener, calendar
                    .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        });
        // With no selected record, the info text keeps whatever the layout gives it.
        if (selectedRecord != null) {
            SimpleDateFormat sdf_dialog = new SimpleDateFormat("dd-MM-yyyy",
                    Locale.FRANCE);
            Date due_datef ;
            try {
                // If the scheduled date cannot be parsed, today's date is shown instead, so the
                // text always ends with a date.
                due_datef = DateFormats.DATE_FORMAT.parse(selectedRecord.scheduledDate);
            } catch (Exception e) {
                due_datef = new Date();
            }
            infosText.setText(selectedRecord.ownerName + " " + selectedRecord.ownerFirstName +"\n"+
                    selectedRecord.vaccine+ " " +selectedRecord.natureDose+
                    "\nDate prévue : "+sdf_dialog.format(due_datef));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first stops the entries from being appended again on every resume.
        if (statusList != null)
            statusList.clear();
        statusList.add("Sélectionner le statut");
        ArrayList<String> plist = new ArrayList<>();
        plist.add("Fait");
        plist.add("Non fait");
        if (plist.size() > 0) {
            for (String item : plist) {
                statusList.add(item);
            }
        }
        if (statusList != null && statusList.size() > 0) {
            ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<String>(
                    this, android.R.layout.simple_spinner_item, statusList);
            spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // A new adapter is set on each resume, so the spinner goes back to the placeholder.
            statusSpinner.setAdapter(spinnerArrayAdapter2);
        }
    }
    /**
     * Static helper that only calls refreshData on the given activity.
     */
    public static void finishSave(VaccinationActivity vaccinationActivity) {
        vaccinationActivity.refreshData();
    }
}
