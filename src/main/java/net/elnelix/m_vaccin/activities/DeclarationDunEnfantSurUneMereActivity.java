/*
 * Runs a declaration screen that records either a new mother with her child or a child born to a
 * mother already stored, walking the user through four layouts of which the button handlers show
 * one at a time. Step one asks whether the mother is enrolled: "Non" leads to the new-mother form,
 * which buildMotherForm validates and SaveMotherTask inserts. "Oui" leads to a search by number in
 * SearchMotherTask, which fills selectedMother and opens the child form, which buildChildForm
 * validates and SaveChildTask inserts. onResume refills every spinner with a placeholder at
 * position 0, and the build methods rely on that offset when mapping a selection back to
 * languageList or localityList. Both save tasks set a flag declared outside this class and then
 * leave the screen through onBackPressed.
 */
package net.elnelix.m_vaccin.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import app.vaccin.core.base.BaseActivity;

import app.vaccin.core.model.ChildDeclaration;
import app.vaccin.core.model.Language;
import app.vaccin.core.model.Locality;
import app.vaccin.core.model.Mother;
import app.vaccin.core.model.MotherDeclaration;

import app.util.DebugLog;

import app.dialog.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lib.kingja.switchbutton.SwitchMultiButton;

import net.elnelix.m_vaccin.R;
import net.elnelix.m_vaccin.custom.CustomEditText;
import net.elnelix.m_vaccin.custom.CustomTextViewBold;
import net.elnelix.m_vaccin.custom.CustomTextViewRegular;

public class DeclarationDunEnfantSurUneMereActivity extends BaseActivity {

    /**
     * Step one, new-mother form, number search and child form; the click handlers hide one and
     * show the next, so each move keeps a single step on screen.
     */
    public LinearLayout stepOneLayout, formLayout, searchLayout, formFeLayout;

    public CustomTextViewBold toolbarTitle;
    public CustomTextViewRegular messageText;
    public CustomTextViewRegular motherInfosText;
    public Spinner localitySpinner;
    public Spinner languageSpinner;
    public Spinner instructionSpinner;
    public Spinner childSexSpinner;
    public Spinner motherSexSpinner;
    public CustomEditText phoneInput;
    public CustomEditText otherPhoneInput;
    public CustomEditText motherNumberInput;
    public CustomEditText childBirthdayInput;
    public CustomEditText motherChildBirthdayInput;

    public SwitchMultiButton enrolledSwitch;
    public SwitchMultiButton canalSwitch;

    /**
     * Hold the tab text last reported by the two switches: nextButton compares enrolledAnswer with
     * "Oui" and "Non", and buildMotherForm compares canal with "Voix" before storing it lowercased
     * as the channel.
     */
    public String enrolledAnswer, canal;

    public CustomTextViewRegular backToHomeButton;
    public CustomTextViewRegular nextButton;
    public CustomTextViewRegular backToStepOneButton;
    public CustomTextViewRegular registerButton;
    public CustomTextViewRegular backToStepOneSearchButton;
    public CustomTextViewRegular searchButton;
    public CustomTextViewRegular backToSearchStepButton;
    public CustomTextViewRegular saveButton;

    public CustomEditText childFirstNameInput;
    public CustomEditText childLastNameInput;
    public CustomEditText motherFirstNameInput;
    public CustomEditText motherLastNameInput;
    public CustomEditText motherChildFirstNameInput;
    public CustomEditText motherChildLastNameInput;

    /**
     * Spinner backing lists rebuilt on every onResume, each starting with a "Sélectionner ..."
     * placeholder, so spinner position p matches item p - 1 of the source list.
     */
    public List<String> languages = new ArrayList<>();
    public List<String> localities = new ArrayList<>();
    public List<String> instructionLevels = new ArrayList<>();
    public List<String> sexes = new ArrayList<>();

    /**
     * Replaced by the first row found by SearchMotherTask; buildChildForm copies its number,
     * phone, id and locality into the child declaration.
     */
    public Mother selectedMother = new Mother();

    /**
     * Stay empty until a date is picked; the build methods treat an empty string as a missing
     * required date.
     */
    public String childBirthDate = "";
    public String motherChildBirthDate = "";

    /**
     * One calendar shared by both date pickers and setBirthdayText, so each picker opens on
     * whichever date was chosen last in either field.
     */
    public final Calendar calendar = Calendar.getInstance();

    /**
     * Finds the views, wires the date pickers, the step navigation and the save and search
     * buttons, then selects the default tab of both switches.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declaration_sur_une_mere);

        setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.app_name));

        stepOneLayout = findViewById(R.id.linearMereEtapeUn);
        formLayout = findViewById(R.id.linearMereForm);
        searchLayout = findViewById(R.id.linearMereFormSearch);
        formFeLayout = findViewById(R.id.linearMereFormFE);

        // Only step one is made visible here; the other three layouts change visibility only
        // through the button handlers below.
        stepOneLayout.setVisibility(View.VISIBLE);

        localitySpinner = findViewById(R.id.spinner_localitesM);
        languageSpinner = findViewById(R.id.spinner_langues);
        instructionSpinner = findViewById(R.id.spinner_instruction);
        motherSexSpinner = findViewById(R.id.spinner_sexe);
        childSexSpinner = findViewById(R.id.spinner_sexeME);

        motherLastNameInput = findViewById(R.id.editNom);
        motherFirstNameInput = findViewById(R.id.editPrenom);
        phoneInput = findViewById(R.id.editPhone);
        otherPhoneInput = findViewById(R.id.editOtherPhone);
        CustomEditText num = findViewById(R.id.editNbreSemaine);
        CustomEditText numeroRegistre = findViewById(R.id.editNumRegistre);
        motherNumberInput = findViewById(R.id.editNumMvaccin);
        childLastNameInput = findViewById(R.id.editNomEnfant);
        childFirstNameInput = findViewById(R.id.editPrenomEnfant);
        childBirthdayInput = findViewById(R.id.editBirthdayEnfant);
        motherChildLastNameInput = findViewById(R.id.editNomEnfantME);
        motherChildFirstNameInput = findViewById(R.id.editPrenomEnfantME);
        motherChildBirthdayInput = findViewById(R.id.editBirthdayEnfantMereE);

        // Initialiser le DatePickerDialog
        DatePickerDialog.OnDateSetListener dateChild = (view, year, monthOfYear, dayOfMonth) -> {
            // Stocker la date sélectionnée
            calendar.set(Calendar.YEAR, year);
            // monthOfYear is zero-based just like Calendar.MONTH, so it is stored unchanged; the
            // shown text and the stored string are both built from this calendar after the three
            // fields are set.
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Appeler la méthode de mise à jour
            setBirthdayText(childBirthdayInput);
            // Stocker la date sélectionnée
            childBirthDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(calendar.getTime());
        };

        // Initialiser le DatePickerDialog
        DatePickerDialog.OnDateSetListener dateMotherChild = (view, year, monthOfYear, dayOfMonth) -> {
            // Stocker la date sélectionnée
            calendar.set(Calendar.YEAR, year);
            // This fills motherChildBirthDate, which buildChildForm sends as
            // ChildDeclaration.birthDate. For example, 5 March 2020 is shown as 05-03-2020 and
            // stored as 2020-03-05.
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Appeler la méthode de mise à jour
            setBirthdayText(motherChildBirthdayInput);
            // Stocker la date sélectionnée
            motherChildBirthDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.US)).format(calendar.getTime());
        };

        // Afficher le DatePickerDialog lors du clic
        childBirthdayInput.setOnClickListener(v ->
                new DatePickerDialog(this,
                        dateChild,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show());

        // Afficher le DatePickerDialog lors du clic
        motherChildBirthdayInput.setOnClickListener(v ->
                new DatePickerDialog(this,
                        dateMotherChild,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show());

        messageText = findViewById(R.id.message);
        motherInfosText = findViewById(R.id.infos_femme);

        backToHomeButton = findViewById(R.id.pressBackToHome);
        nextButton = findViewById(R.id.pressNext);

        backToStepOneButton = findViewById(R.id.pressBackToStepOneMereNE);
        registerButton = findViewById(R.id.pressRegisterMereNE);

        backToStepOneSearchButton = findViewById(R.id.pressBackToStepOneSearchMereE);
        searchButton = findViewById(R.id.pressSearchMereE);
        backToSearchStepButton = findViewById(R.id.pressBackToStepSearchMereE);
        saveButton = findViewById(R.id.pressSaveMereE);

        // Leaves the screen without saving anything.
        backToHomeButton.setOnClickListener(v -> onBackPressed());

        // "Non" means the mother is not enrolled yet, so the full mother-and-child form opens;
        // "Oui" opens the number search. The comparison ignores case.
        nextButton.setOnClickListener(v -> {
            stepOneLayout.setVisibility(View.GONE);
            if (enrolledAnswer.equalsIgnoreCase("Non")) {
                formLayout.setVisibility(View.VISIBLE);
            } else if (enrolledAnswer.equalsIgnoreCase("Oui")) {
                searchLayout.setVisibility(View.VISIBLE);
            }
        });

        backToStepOneButton.setOnClickListener(v -> {
            formLayout.setVisibility(View.GONE);
            stepOneLayout.setVisibility(View.VISIBLE);
        });

        // Also hides the "Numéro non existant" message so it does not reappear the next time the
        // search step opens.
        backToStepOneSearchButton.setOnClickListener(v -> {
            searchLayout.setVisibility(View.GONE);
            stepOneLayout.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.GONE);
        });

        // A null result means validation failed and buildMotherForm has already shown the alert,
        // so no task is started.
        registerButton.setOnClickListener(v -> {
            motherDeclaration = buildMotherForm();
            if (motherDeclaration != null) {
                new SaveMotherTask(this, motherDeclaration).execute();
            }
        });

        // No check happens here; the task reads the typed number itself and reports when no mother
        // matches.
        searchButton.setOnClickListener(v -> {
            new SearchMotherTask().execute();
        });

        // Returns from the child form to the search step so another number can be looked up,
        // replacing selectedMother.
        backToSearchStepButton.setOnClickListener(v -> {
            formFeLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.GONE);
        });

        // Same pattern as registerButton: a null from buildChildForm means the alert was shown and
        // nothing is saved.
        saveButton.setOnClickListener(v -> {
            childDeclaration = buildChildForm();
            if (childDeclaration != null) {
                new SaveChildTask(this, childDeclaration).execute();
            }
        });

        enrolledSwitch = findViewById(R.id.switchEnrolled);
        // Stores the tab text itself, which is what nextButton compares against "Oui" and "Non".
        enrolledSwitch.setOnSwitchListener((position, tabText) -> enrolledAnswer = tabText);
        enrolledSwitch.setSelectedTab(1);

        canalSwitch = findViewById(R.id.switchCanal);
        // Choosing "SMS" disables the language spinner; buildMotherForm reads a language only when
        // canal is "Voix".
        canalSwitch.setOnSwitchListener((position, tabText) -> {
            canal = tabText;
            if (tabText.equalsIgnoreCase("SMS")) {
                languageSpinner.setEnabled(false);
            } else {
                languageSpinner.setEnabled(true);
            }
        });
        canalSwitch.setSelectedTab(1);
    }

    /**
     * Rebuilds all four spinner lists each time the screen comes back, so they follow the current
     * output of getLanguages, getLocalities and getInstructionLevels.
     */
    @Override
    public void onResume() {

        super.onResume();

        if (languages != null) {
            languages.clear();
        }
        languages.add("Sélectionner une langue");
        // The entries are added in the order of languageList, which buildMotherForm relies on:
        // spinner position 2 maps to languageList.get(1).
        languageList = getLanguages();
        if (languageList.size() > 0) {
            for (Language language : languageList) {
                languages.add( language.displayName);
            }
        }

        if (languages != null && languages.size() > 0) {
            fillSpinner(languages, languageSpinner);
        }

        if (localities != null) {
            localities.clear();
        }
        localities.add("Sélectionner une localité");
        // Same ordering rule as for languages: localityList.get(position - 1) must be the locality
        // shown at that position.
        localityList = getLocalities();
        if (localityList.size() > 0) {
            for (Locality locality : localityList) {
                localities.add( locality.label);
            }
        }

        if (localities != null && localities.size() > 0) {
            fillSpinner(localities, localitySpinner);
        }

        if (instructionLevels != null) {
            instructionLevels.clear();
        }
        instructionLevels.add("Sélectionner un niveau d'instruction");
        // buildMotherForm matches the texts "Primaire", "Sécondaire" and "Supérieur" against these
        // entries.
        ArrayList<String> levels = getInstructionLevels();
        if (levels.size() > 0) {
            for (String level : levels) {
                instructionLevels.add( level);
            }
        }

        if (instructionLevels != null && instructionLevels.size() > 0) {
            fillSpinner(instructionLevels, instructionSpinner);
        }

        if (sexes != null) {
            sexes.clear();
        }
        sexes.add("Sélectionner le sexe");
        // These exact texts are what buildMotherForm and buildChildForm compare with to produce
        // "Mas" or "Fem".
        ArrayList<String> sexList = new ArrayList<>();
        String mas = "Masculin";
        sexList.add(mas);
        String fem = "Feminin";
        sexList.add(fem);
        if (sexList.size() > 0) {
            for (String sex : sexList) {
                sexes.add( sex);
            }
        }

        if (sexes != null && sexes.size() > 0) {
            fillSpinner(sexes, motherSexSpinner);
        }

        // The mother spinner's adapter still uses this same list, so clearing and refilling it
        // changes that spinner's entries too; both end up with the placeholder, "Masculin" and
        // "Feminin".
        if (sexes != null) {
            sexes.clear();
        }
        sexes.add("Sélectionner le sexe");
        ArrayList<String> sexList2 = new ArrayList<>();
        sexList2.add(mas);
        sexList2.add(fem);
        if (sexList2.size() > 0) {
            for (String sex : sexList) {
                sexes.add( sex);
            }
        }

        if (sexes != null && sexes.size() > 0) {
            fillSpinner(sexes, childSexSpinner);
        }
    }

    /**
     * Wraps the list in a standard ArrayAdapter with the platform spinner layouts; the adapter
     * keeps the list it is given, so later changes to that list show up in the spinner.
     */
    public void fillSpinner(List<String> items, Spinner spinner) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, items);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);
    }

    /**
     * Inserts one MotherDeclaration off the UI thread behind a non-cancelable progress dialog,
     * then closes the screen.
     */
    public class SaveMotherTask extends AsyncTask<Void, Void, Void> {

        public ProgressDialog progressDialog;
        public long[] ids;
        public MotherDeclaration motherDeclaration;

        /**
         * The dialog is built here on the calling thread, bound to the given activity, and is
         * shown only when onPreExecute runs.
         */
        public SaveMotherTask(Activity activity, MotherDeclaration motherDeclaration) {
            this.progressDialog = new ProgressDialog(activity);
            this.motherDeclaration = motherDeclaration;
        }

        public void onPreExecute() {
            progressDialog.setMessage("Enregistrement en cours...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        public Void doInBackground(Void... urls) {
            refreshData();
            // The ids returned by executeAll are only logged; nothing else in this class reads
            // them.
            ids = dbSession.prepareInsert(motherDeclaration).executeAll();
            DebugLog.log(DebugLog.builder("---> "), ids, "new mother");
            return null;
        }

        /**
         * The saved flag and the exit happen only while the dialog is still showing, so that one
         * check decides whether the screen closes.
         */
        public void onPostExecute(Void result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();

                motherSaved = true;
                onBackPressed();
            }
        }
    }

    /**
     * Shows the shared calendar as day-month-year, while the listeners store the same date
     * separately as year-month-day for the declaration.
     */
    public final void setBirthdayText(CustomEditText showedBirthdayInput) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        showedBirthdayInput.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Looks up stored mothers by the typed number and, on a match, moves from the search step to
     * the child form with the mother's details shown.
     */
    public class SearchMotherTask extends AsyncTask<Void, Void, Void> {

        public ProgressDialog progressDialog;
        public List<Mother> motherResults;

        public void onPreExecute() {
            // Unlike the two save tasks, this one creates its dialog in onPreExecute, using the
            // outer activity as context.
            progressDialog = new ProgressDialog(DeclarationDunEnfantSurUneMereActivity.this);
            progressDialog.setMessage("Recherche en cours...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        public Void doInBackground(Void... urls) {
            refreshData();
            // Exact match of the mvaccin_number column against the raw input text; an empty field
            // searches for an empty number.
            motherResults = dbSession.select(Mother.class)
                    .where("mvaccin_number")
                    .equalTo(motherNumberInput.getText().toString()).queryList();
            DebugLog.log(DebugLog.builder("---> "), motherResults, "new mother");
            return null;
        }

        public void onPostExecute(Void result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                // When several rows share the number, the first one returned is kept as
                // selectedMother.
                if (motherResults.size() > 0) {
                    messageText.setVisibility(View.GONE);
                    selectedMother = motherResults.get(0);
                    // Builds a three-line summary: full name, then "Tel :" and the phone, then the
                    // birth date as stored on the Mother.
                    motherInfosText.setText("" +
                            "" +
                            selectedMother.name +
                            " " +
                            selectedMother.motherFirstName +
                            "\nTel : " +
                            selectedMother.phone +
                            "\nDate de naissance : " +
                            selectedMother.motherBirthDate
                    );
                    searchLayout.setVisibility(View.GONE);
                    formFeLayout.setVisibility(View.VISIBLE);
                } else {
                    // The user stays on the search step and can correct the number and search
                    // again.
                    messageText.setVisibility(View.VISIBLE);
                    messageText.setText("Numéro non existant");
                }
            }
        }
    }

    /**
     * Same flow as SaveMotherTask for a ChildDeclaration, setting childSaved before leaving the
     * screen.
     */
    public class SaveChildTask extends AsyncTask<Void, Void, Void> {

        public ProgressDialog progressDialog;
        public long[] ids;
        public ChildDeclaration childDeclaration;

        public SaveChildTask(Activity activity, ChildDeclaration childDeclaration) {
            this.progressDialog = new ProgressDialog(activity);
            this.childDeclaration = childDeclaration;
        }

        public void onPreExecute() {
            progressDialog.setMessage("Enregistrement en cours...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        public Void doInBackground(Void... urls) {
            refreshData();
            ids = dbSession.prepareInsert(childDeclaration).executeAll();
            DebugLog.log(DebugLog.builder("---> "), ids, "new pregnant");
            return null;
        }

        public void onPostExecute(Void result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();

                childSaved = true;
                onBackPressed();
            }
        }
    }

    /**
     * Returns a filled MotherDeclaration, or null after showing an alert when a required field is
     * missing.
     */
    public MotherDeclaration buildMotherForm() {

        // "Masculin" gives "Mas" and "Feminin" gives "Fem"; the placeholder leaves the string
        // empty, which fails the check below.
        String selectedSex = "";
        String fem = "Fem";
        if (motherSexSpinner.getSelectedItem().toString().equalsIgnoreCase("Masculin")) {
            selectedSex = "Mas";
        } else if (motherSexSpinner.getSelectedItem().toString().equalsIgnoreCase("Feminin")) {
            selectedSex = fem;
        }

        MotherDeclaration motherDeclaration = new MotherDeclaration();

        // Required: both mother names, both phones, both child names, a picked child birth date, a
        // sex and a locality past the placeholder. Language and education level are optional.
        if (!motherLastNameInput.getText().toString().isEmpty() &&
                !motherFirstNameInput.getText().toString().isEmpty() &&
                !phoneInput.getText().toString().isEmpty() &&
                !otherPhoneInput.getText().toString().isEmpty() &&
                !childLastNameInput.getText().toString().isEmpty() &&
                !childFirstNameInput.getText().toString().isEmpty() &&
                !childBirthDate.isEmpty() &&
                !selectedSex.isEmpty() &&
                localitySpinner.getSelectedItemPosition() > 0) {

            motherDeclaration.lastName = motherLastNameInput.getText().toString();
            motherDeclaration.firstName = motherFirstNameInput.getText().toString();
            // Stores the tab text in lowercase, so a "Voix" tab becomes "voix".
            motherDeclaration.channel = canal.toLowerCase();

            // Position 0 is the "Sélectionner une langue" placeholder
            if (canal.equalsIgnoreCase("Voix") && languageSpinner.getSelectedItemPosition() > 0) {
                motherDeclaration.languageId = languageList.get(languageSpinner.getSelectedItemPosition() - 1).id;
            }

            // Only the three listed texts map to codes; the placeholder or any other entry gives a
            // single space.
            if (instructionSpinner.getSelectedItem().toString().equalsIgnoreCase("Primaire")) {
                motherDeclaration.educationLevel = "pm";
            } else if (instructionSpinner.getSelectedItem().toString().equalsIgnoreCase("Sécondaire")) {
                motherDeclaration.educationLevel = "sm";
            } else if (instructionSpinner.getSelectedItem().toString().equalsIgnoreCase("Supérieur")) {
                motherDeclaration.educationLevel = "spm";
            } else {
                motherDeclaration.educationLevel = " ";
            }

            motherDeclaration.phone = phoneInput.getText().toString();
            motherDeclaration.otherPhone = otherPhoneInput.getText().toString();
            // Validation already requires a position above 0, so the 0 branch is not reached; for
            // example, position 3 gives localityList.get(2).id.
            motherDeclaration.localityId = localitySpinner.getSelectedItemPosition() > 0 ? localityList.get(localitySpinner.getSelectedItemPosition() - 1).id : 0;
            motherDeclaration.childLastName = childLastNameInput.getText().toString();
            motherDeclaration.childFirstName = childFirstNameInput.getText().toString();
            motherDeclaration.childBirthDate = childBirthDate;
            // Recomputes the same value as selectedSex, so the result is always "Mas" or "Fem"
            // here.
            motherDeclaration.sex = motherSexSpinner.getSelectedItem().toString().equalsIgnoreCase("Masculin") ? "Mas" : motherSexSpinner.getSelectedItem().toString().equalsIgnoreCase("Feminin") ? fem : selectedSex;

        } else {
            // Dropping the half-built object makes the caller skip the save task.
            motherDeclaration = null;
            DialogUtils.showAlert(this, "Information", "Veuillez renseignez les champs obligatoires svp", "Ok", R.mipmap.ic_launcher, null, R.color.colorPrimary);
        }

        return motherDeclaration;
    }

    /**
     * Returns a ChildDeclaration tied to selectedMother, or null after showing an alert when a
     * required field is missing.
     */
    public ChildDeclaration buildChildForm() {

        String selectedSex = "";
        String fem = "Fem";
        if (childSexSpinner.getSelectedItem().toString().equalsIgnoreCase("Masculin")) {
            selectedSex = "Mas";
        } else if (childSexSpinner.getSelectedItem().toString().equalsIgnoreCase("Feminin")) {
            selectedSex = fem;
        }

        ChildDeclaration childDeclaration = new ChildDeclaration();

        // Only the child's names, a picked birth date and a sex are required; the mother's data
        // comes from the search step.
        if (!motherChildLastNameInput.getText().toString().isEmpty() &&
                !motherChildFirstNameInput.getText().toString().isEmpty() &&
                !motherChildBirthDate.isEmpty() &&
                !selectedSex.isEmpty()) {

            // Enregistrement des valeurs calculer pour la M mère qui met au monde un E enfant déclaré
            childDeclaration.motherNumber = selectedMother.mvaccinNumber;
            childDeclaration.motherPhone = selectedMother.phone;
            childDeclaration.motherId = selectedMother.id;
            // motherReference receives the mother's locality id, not a value typed on this form.
            childDeclaration.motherReference = selectedMother.localityId;

            childDeclaration.lastName = motherChildLastNameInput.getText().toString();
            childDeclaration.firstName = motherChildFirstNameInput.getText().toString();
            childDeclaration.birthDate = motherChildBirthDate;
            childDeclaration.sex = childSexSpinner.getSelectedItem().toString().equalsIgnoreCase("Masculin") ? "Mas" : childSexSpinner.getSelectedItem().toString().equalsIgnoreCase("Feminin") ? fem : selectedSex;

        } else {
            // As in buildMotherForm, null tells the save button not to start SaveChildTask.
            childDeclaration = null;
            DialogUtils.showAlert(this, "Information", "Veuillez renseignez les champs obligatoires svp", "Ok", R.mipmap.ic_launcher, null, R.color.colorPrimary);
        }

        return childDeclaration;
    }
}
