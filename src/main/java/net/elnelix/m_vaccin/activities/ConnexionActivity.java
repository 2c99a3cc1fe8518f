/*
 * Logs an agent in over XML-RPC, uploads every locally saved record to the server one at a time,
 * then downloads the agent's reference data into the local database. The login button stores the
 * credentials in SessionState and starts AuthenticateTask. From then on, each task's onPostExecute
 * starts the next task, so only one request is in flight and the shared fields model, rpcResults
 * and areaId are written by one task at a time. syncNextLocal drives the upload half. UserAreaTask
 * starts the download half, which runs through localities, languages, mothers and appointments and
 * ends in a summary dialog.
 */
package net.elnelix.m_vaccin.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import app.dialog.DialogUtils;
import app.orm.query.DeleteQuery;
import app.vaccin.ui.AppointmentRpcClient;
import app.vaccin.ui.AppointmentReadFields;
import app.vaccin.ui.AuthenticateRpcClient;
import app.vaccin.ui.ChildCreateValues;
import app.vaccin.core.ui.ChildMneCreateClient;
import app.vaccin.ui.ChildRegistrationRpcClient;
import app.vaccin.ui.LanguageRpcClient;
import app.vaccin.ui.LocaliteRpcClient;
import app.vaccin.ui.LocaliteSearchParams;
import app.vaccin.core.ui.MneChildCreateValues;
import app.vaccin.ui.MotherRpcClient;
import app.vaccin.ui.MotherCreateValues;
import app.vaccin.core.ui.MotherIdCreateClient;
import app.vaccin.core.ui.MotherIdCreateValues;
import app.vaccin.core.ui.MotherMneCreateClient;
import app.vaccin.core.ui.MotherMneCreateValues;
import app.vaccin.core.ui.MotherMneReadClient;
import app.vaccin.ui.MotherReadFields;
import app.vaccin.ui.MotherRegistrationRpcClient;
import app.vaccin.ui.MvaccinNumberRpcClient;
import app.vaccin.ui.MvaccinNumberSearchParams;
import app.vaccin.ui.LanguageSearchParams;
import app.vaccin.core.ui.PregnancyCreateClient;
import app.vaccin.core.ui.PregnancyCreateValues;
import app.vaccin.core.ui.PregnancyMneReadFields;
import app.vaccin.core.ui.RemoveChildAction;
import app.vaccin.core.ui.RemoveMotherDeclarationAction;
import app.vaccin.core.ui.RemoveMotherRecordAction;
import app.vaccin.core.ui.RemovePregnancyAction;
import app.vaccin.core.ui.RemoveVaccinationAction;
import app.vaccin.ui.UserRpcClient;
import app.vaccin.core.ui.VaccinationSyncClient;

import app.vaccin.core.base.BaseActivity;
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

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elnelix.m_vaccin.R;
import net.elnelix.m_vaccin.custom.CustomEditText;
import net.elnelix.m_vaccin.custom.CustomTextViewBold;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * Uses members it does not declare (model, dbSession, lastSaved, language, locality, mother,
 * personRecord, pendingSync, authenticate, refreshData and the findLocal* queries), so they are
 * inherited through BaseActivity. Every task is a non-static inner class, so it reads and writes
 * these activity fields directly. A change to their types or meaning there affects every step of
 * both chains.
 */
public class ConnexionActivity extends BaseActivity {

    public Button btnLogin;
    public CustomEditText editLogin;
    public CustomEditText editPwd;
    public CustomTextViewBold title;
    /**
     * Shared by every task and also used as the run flag. Each onPostExecute acts only while this
     * dialog is showing, and every error branch dismisses it. Dismissing it therefore stops the
     * whole chain at the next step.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds the rows returned by the most recent search_read. Each reading task replaces it with
     * an empty list before its request, so a failed call leaves size 0 and the task takes its
     * error branch. Tasks never overlap, so one task cannot overwrite another's results before
     * they are read.
     */
    public List<Object> rpcResults;
    /**
     * Names of the reference tables downloaded in this run, in download order. The list is cleared
     * on every login click, and AppointmentSyncTask joins it into the final summary.
     */
    public List<String> syncedLabels = new ArrayList<>();
    /**
     * Vaccination area of the logged-in agent, set by UserAreaTask. It is the filter value in the
     * locality, mother and appointment domains, so those tasks give correct results only after
     * UserAreaTask has run in the same session.
     */
    public int areaId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connexion);

        // A permitAll thread policy turns off the StrictMode checks for the main thread of this
        // process from here on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        //Toolbar op
        Toolbar mToolbarOp = findViewById(R.id.toolbar);
        // Installs the custom toolbar as the action bar. The built-in title and up arrow are then
        // hidden, because the title is shown in the toolbar_title view instead.
        setSupportActionBar(mToolbarOp);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        title = findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.app_name));

        // This instance is replaced by the one created at the end of onCreate. Every use of the
        // field happens later, at click time or in a task, so all of them see the second instance.
        progressDialog = new ProgressDialog(this);
        editLogin = findViewById(R.id.editLogin);
        editPwd = findViewById(R.id.editPwd);
        btnLogin = findViewById(R.id.BtnLogin);


        // Runs the whole login and sync sequence. The credentials and the label list are reset
        // before any task starts.
        btnLogin.setOnClickListener(v -> {

            // Both values are trimmed and kept in SessionState. Every later task reads them from
            // there to authenticate and to build its call arguments. A value typed with
            // surrounding spaces is sent without those spaces.
            SessionState.login = editLogin.getText().toString().trim();
            SessionState.password = editPwd.getText().toString().trim();
            // Clearing the labels here means the summary lists only the tables refreshed by this
            // run, even when the button is pressed again after a partial run.
            syncedLabels.clear();

            findLocalVaccinations();
            findLocalPregnancies();

            // Authentication is attempted only when a network is reported available. Otherwise an
            // alert is shown at once and no task is created.
            if (DialogUtils.isNetworkAvailable(this)) {
                new AuthenticateTask().execute();
            }
            else {
                progressDialog.dismiss();
                DialogUtils.showAlert(ConnexionActivity.this, "Information",  "Vérifiez votre connexion internet", "OK",  R.mipmap.ic_launcher, null, R.color.colorPrimary);
            }

        });

        // Final progress dialog shared by all tasks. Because of the isShowing guards, a task that
        // finishes after this dialog has been dismissed does nothing.
        progressDialog = new ProgressDialog(this);

    }

    // Sends the first pending local record to the server; once nothing is left locally,
    // downloads the agent's reference data.
    public void syncNextLocal() {
        // Checks the pending tables in a fixed priority: mother records, pregnancies, mother
        // declarations, children, vaccinations. Each query is run again rather than cached, so the
        // counts reflect the deletion just made by the task that called back. Only the first row
        // of the first non-empty table is sent, and that task calls this method again on success.
        // For example, with two pregnancies and one vaccination pending, successive calls send a
        // pregnancy, a pregnancy, the vaccination, and then start UserAreaTask.
        if (findLocalMotherRecords().size() > 0) {
            List<?> records = findLocalMotherRecords();
            Log.i("Local size", "Grossesse MNE ---> " + records.size());
            // When the network is down, the return below is skipped. Control then falls out of the
            // if chain to the alert at the end of the method, and the same holds for every branch.
            if (DialogUtils.isNetworkAvailable(this)) {
                new MotherMneCreateTask(findLocalMotherRecords().get(0)).execute();
                return;
            }
        } else if (findLocalPregnancies().size() > 0) {
            Log.i("Local size", "Grossesse ME ---> " + findLocalPregnancies().size());
            if (DialogUtils.isNetworkAvailable(this)) {
                new PregnancyMeCreateTask(findLocalPregnancies().get(0)).execute();
                return;
            }
        } else if (findLocalMotherDeclarations().size() > 0) {
            Log.i("Local size", "Mère MNE ---> " + findLocalMotherDeclarations().size());
            if (DialogUtils.isNetworkAvailable(this)) {
                new MotherRegistrationTask(findLocalMotherDeclarations().get(0)).execute();
                return;
            }
        } else if (findLocalChildren().size() > 0) {
            Log.i("Local size", "Mère ME ---> " + findLocalChildren().size());
            if (DialogUtils.isNetworkAvailable(this)) {
                new ChildRegistrationTask(findLocalChildren().get(0)).execute();
                return;
            }
        } else if (findLocalVaccinations().size() > 0) {
            Log.i("Vaccin Local size", "---> " + findLocalVaccinations().size());
            if (DialogUtils.isNetworkAvailable(this)) {
                new VaccinationSyncTask(findLocalVaccinations().get(0)).execute();
                return;
            }
        } else if (DialogUtils.isNetworkAvailable(this)) {
            new UserAreaTask().execute();
            return;
        }
        // Reached only when the selected branch found no network. The dialog is closed and the run
        // ends without sending anything.
        progressDialog.dismiss();
        DialogUtils.showAlert(this, "Information",  "Vérifiez votre connexion internet", "OK",  R.mipmap.ic_launcher, null, R.color.colorPrimary);
    }

    /**
     * First task in every run. It checks the credentials and, on success, hands control to
     * syncNextLocal.
     */
    public class AuthenticateTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            // Unlike the later tasks, this one always opens the dialog, because nothing is showing
            // yet when the button is pressed. Making it non-cancelable keeps the isShowing guard
            // true until a task dismisses it.
            progressDialog.setMessage("Authentification...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... args) {

            // A fresh client and config are built per task. No connection state is carried between
            // tasks except SessionState.uid.
            XmlRpcClient client = new XmlRpcClient();
            XmlRpcClientConfigImpl common_config = new XmlRpcClientConfigImpl();

            new AuthenticateRpcClient(this);


            try {

                //Connexion Session
                model = "res.partner";

                // The common endpoint serves only the version and authentication calls. The data
                // calls later in the file go through each task's own client and its
                // getClientConfig.
                final URL server_url = new URL(String.format("%s/xmlrpc/2/common", "https://health-records.example"));
                common_config.setServerURL(server_url);

                // The version call is made before authenticating. An unreachable or failing server
                // throws here, so the catch sets uid to 0 and the user sees the credentials error.
                Map result = (Map) client.execute(common_config, "version", Collections.emptyList());

                Log.e("INFO1", result.toString());

                // The uid returned by the inherited authenticate is stored globally. It becomes
                // the user argument of every execute_kw call and the user_id parameter of the
                // vaccination upload.
                SessionState.uid = authenticate(client, common_config);

            } catch (XmlRpcException | MalformedURLException e) {
                e.printStackTrace();
                // Reset to 0 so that a network or protocol failure is handled in onPostExecute
                // exactly like rejected credentials.
                SessionState.uid = 0;
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Skips everything if the dialog was dismissed while the request ran. The login screen
            // then stays as it is.
            if (progressDialog.isShowing()) {
                // Only a positive uid counts as success. Zero, whether set by the catch or
                // returned by authenticate, leads to the credentials error.
                if (SessionState.uid > 0) {
                    Log.i("sync", "Authenticate -> UID : " + SessionState.uid);
                    syncNextLocal();
                }
                else {
                    progressDialog.dismiss();
                    DialogUtils.showAlert(ConnexionActivity.this, "Erreur de connexion",  "Nom d'utilisateur ou mot de passe incorrect. Vérifiez vos identifiants et réessayez", "Fermer",  R.mipmap.ic_launcher, null, R.color.colorPrimary);
                }
            }
        }
    }

    /**
     * Uploads one VaccinationRecord. It authenticates over XML-RPC to refresh the uid, then sends
     * the record as query parameters of a plain HTTP GET, not through execute_kw.
     */
    public class VaccinationSyncTask extends AsyncTask<Void, Void, Void> {
        public VaccinationRecord vaccination;
        /**
         * Inserted into the local archive table once the server has answered. It is the only
         * archive write this task makes.
         */
        public VaccinationArchive archive = new VaccinationArchive();
        /**
         * Starts empty and is replaced only by a successful response body. Empty therefore means
         * failure in onPostExecute.
         */
        public String responseBody = "";

        public VaccinationSyncTask(VaccinationRecord vaccination) {
            this.vaccination = vaccination;
        }

        @Override
        public void onPreExecute() {
            // Same pattern in every upload task: when the dialog is already open from the previous
            // step, only the message changes. When this task is the first to show it, the dialog
            // is opened non-cancelable.
            if (progressDialog.isShowing()) {
                progressDialog.setMessage("synchronisation serveur en cours...");
            }
            else {
                progressDialog.setMessage("synchronisation serveur en cours...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        public Void doInBackground(Void... args) {

            final XmlRpcClient client = new XmlRpcClient();
            final XmlRpcClientConfigImpl common_config = new XmlRpcClientConfigImpl();
            VaccinationSyncClient vaccinationSyncClient = new VaccinationSyncClient(this);

            try {

                //Connexion Session

                final URL server_url = new URL(String.format("%s/xmlrpc/2/common", "https://health-records.example"));
                common_config.setServerURL(server_url);

                Map result = (Map) client.execute(common_config, "version", Collections.emptyList());
                Log.e("INFO1", result.toString());

                // Each task authenticates again rather than reusing the uid from AuthenticateTask,
                // so SessionState.uid always holds the value of the latest call.
                SessionState.uid = authenticate(client, common_config);

                // Concatenating with an empty string turns the vaccine value into text whatever
                // its type. Each value is then percent-encoded for the query string. For example,
                // a status of "a b&c" becomes "a+b%26c", so the ampersand cannot start a new
                // parameter.
                String vaccine = URLEncoder.encode("" + this.vaccination.vaccine, "UTF-8");
                String date = URLEncoder.encode( this.vaccination.effectiveDate, "UTF-8");
                String state = URLEncoder.encode( this.vaccination.status, "UTF-8");

                AbstractHttpClient httpClient = new DefaultHttpClient();
                // Parameter names are fixed: vaccin, date, etat and user_id. The uid is appended
                // as is, since it is a number.
                String url = "https://health-records.example/vaccins?vaccin=" + vaccine + "&date=" + date + "&etat=" + state +  "&user_id=" + SessionState.uid;
                HttpGet httpGet = new HttpGet(url);
                // BasicResponseHandler returns the body only for status codes below 300. For any
                // other status it throws an HttpResponseException, which is an IOException, so the
                // catch leaves responseBody empty.
                responseBody = httpClient.execute(httpGet, new BasicResponseHandler());
            } catch (IOException | XmlRpcException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {

            if (progressDialog.isShowing()) {

                // Any non-empty body counts as success. A 2xx response with an empty body is
                // treated like a failed request.
                if (!responseBody.isEmpty()) {

                    Log.i("Vaccin", "response serveur -> " + responseBody);

                    refreshData();
                    // The archive row is written first and the pending row deleted second, so a
                    // record leaves the pending table only after the server has answered and the
                    // archive insert has run.
                    lastSaved = dbSession.prepareInsert(archive).executeAll();
                    Log.i("Vaccin archive", "---> " + lastSaved);

                    refreshData();
                    // Deletes by the local id of the record that was sent. This shrinks
                    // findLocalVaccinations, so the next syncNextLocal picks the following record.
                    new DeleteQuery(VaccinationRecord.class, dbSession).where("id").equalTo(this.vaccination.id).delete();

                    Log.i("Vaccin Local size", "---> " + findLocalVaccinations().size());
                    // Calls back into the priority check rather than starting the next vaccination
                    // directly. Any higher-priority rows created meanwhile are therefore sent
                    // first.
                    syncNextLocal();

                } else {
                    // On failure the chain stops here. The dialog's only button hands this record
                    // to RemoveVaccinationAction, and nothing in this class restarts
                    // syncNextLocal.
                    progressDialog.dismiss();
                    DialogUtils.showAlert(ConnexionActivity.this, "Information",
                            "Une erreur s'est produite lors de la synchronisation.\n" +
                                    "Vaccin concerné : " + vaccination.vaccine + "\n" +
                                    "Personne concernée : " + vaccination.ownerFullName,
                            "Supprimer et continuer",  R.mipmap.ic_launcher, new RemoveVaccinationAction(ConnexionActivity.this,vaccination), R.color.colorPrimary);
                }

            }
        }
    }

    /**
     * Second step of uploading a MotherRecord. It reads back the partner just created by
     * MotherMneCreateTask to obtain its mvaccin_number, which the pregnancy created in the third
     * step needs.
     */
    public class SyncPregnancyMneTask extends AsyncTask<Void, Void, Void> {

        public MotherRecord motherRecord;
        public int id;

        /**
         * The id is the server-side partner id returned by the create call, not the local record
         * id.
         */
        public SyncPregnancyMneTask(int id, MotherRecord motherRecord) {
            this.id = id;
            this.motherRecord = motherRecord;
        }

        @Override
        public void onPreExecute() {
            if (progressDialog.isShowing()) {
                progressDialog.setMessage("synchronisation serveur en cours...");
            }
            else {
                progressDialog.setMessage("synchronisation serveur en cours...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        public Void doInBackground(Void... args) {

            final XmlRpcClient client = new XmlRpcClient();
            final XmlRpcClientConfigImpl common_config = new XmlRpcClientConfigImpl();
            MotherMneReadClient motherReadClientMne = new MotherMneReadClient(this);

            try {

                //Connexion Session
                model = "res.partner";
                // Reset before the request, so a failure anywhere below leaves an empty list and
                // onPostExecute takes the error branch.
                rpcResults = new ArrayList<>();

                final URL server_url = new URL(String.format("%s/xmlrpc/2/common", "https://health-records.example"));
                common_config.setServerURL(server_url);

                Map result = (Map) client.execute(common_config, "version", Collections.emptyList());

                SessionState.uid = authenticate(client, common_config);
                Log.e("Model Name", model);

                // Builds the nested argument list for search_read. For a partner id of 42 the
                // result is [[["id","=",42]]]: the outer list holds the positional arguments, its
                // first element is the domain, and the domain holds one condition.
                List ageCondition = Arrays.asList("id", "=", this.id);
                List wordDomain = Arrays.asList(ageCondition);
                List domains = Arrays.asList(wordDomain);

                // The execute_kw arguments are positional: a fixed name, the uid, the password,
                // the model, the method, the method's arguments, and then the options built by
                // PregnancyMneReadFields.
                List<Object> rpcArgs3 = Arrays.asList("mvaccin", SessionState.uid, SessionState.password, model, "search_read", domains, new PregnancyMneReadFields(this));

                // search_read answers with an array of maps. A result that is not an Object[]
                // throws ClassCastException, which is caught and leaves rpcResults empty.
                rpcResults = Arrays.asList((Object[]) motherReadClientMne.execute(motherReadClientMne.getClientConfig(), "execute_kw", rpcArgs3));

            } catch (XmlRpcException | MalformedURLException | ClassCastException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (progressDialog.isShowing()) {

                // The model check confirms that the shared model field still names this task's
                // model. The size check rejects both failures and a search that matched nothing.
                if (model.equalsIgnoreCase("res.partner") && rpcResults.size() > 0) {

                    // The id filter matches at most one partner, so only the first row is read.
                    String mvaccinNumber = (String) ((HashMap) (rpcResults.get(0))).get("mvaccin_number");
                    Log.i("sync", "response serveur grossesse MNE mvaccin -> " + mvaccinNumber);

                    // The network is checked again before the third step. When it is down, the
                    // created partner stays on the server and the MotherRecord stays pending
                    // locally.
                    if (DialogUtils.isNetworkAvailable(ConnexionActivity.this)) {
                        new PregnancyMneCreateTask(this.id, mvaccinNumber, this.motherRecord).execute();
                    }
                    else {
                        progressDialog.dismiss();
                        DialogUtils.showAlert(ConnexionActivity.this, "Information",  "Vérifiez votre connexion internet", "OK",  R.mipmap.ic_launcher, null, R.color.colorPrimary);
                    }

                }
                else {
                    // This error dialog has no remove action, so the MotherRecord remains in the
                    // pending table and is sent again on the next run.
                    progressDialog.dismiss();
                    DialogUtils.showAlert(ConnexionActivity.this, "Information",  "Une erreur s'est produite lors de la synchronisation, veuillez réessayer.", "Fermer",  R.mipmap.ic_launcher, null, R.color.colorPrimary);
                }

            }
        }
    }

    /**
     * Third and last step of uploading a MotherRecord. It creates a pregnancy linked to the
     * partner made in step one and, on success, archives and deletes the local record.
     */
    public class PregnancyMneCreateTask extends AsyncTask<Void, Void, Void> {

        public PregnancyRecord pregnancy;
        public MotherRecord motherRecord;
        public MotherArchive archive;
        public int responseId;

        /**
         * Builds the PregnancyRecord entirely in the constructor. The code takes the mvaccin
         * number, motherId takes the server partner id, and the first name, phone, age and status
         * are copied from the local mother record.
         */
        public PregnancyMneCreateTask(int id, String mvaccinNumber, MotherRecord motherRecord) {
            this.motherRecord = motherRecord;
            this.pregnancy = new PregnancyRecord();
            this.archive = new MotherArchive();

            String lastName = motherRecord.lastName,
                    firstName = motherRecord.firstName,
                    phone = motherRecord.phone;

            int age = motherRecord.age;
            String status = motherRecord.status;

            pregnancy.code = mvaccinNumber;
            pregnancy.motherId = id;
            pregnancy.motherFirstName = firstName;
            pregnancy.phone = phone;
            pregnancy.age = age;
            pregnancy.status = status;

        }

        @Override
        public void onPreExecute() {
            if (progressDialog.isShowing()) {
                progressDialog.setMessage("synchronisation serveur en cours...");
            }
            else {
                progressDialog.setMessage("synchronisation serveur en cours...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        public Void doInBackground(Void... args) {

            final XmlRpcClient client = new XmlRpcClient();
            final XmlRpcClientConfigImpl common_config = new XmlRpcClientConfigImpl();
            // The create call goes through MotherMneCreateClient, and the record's values are
            // built by MotherMneCreateValues from this task.
            MotherMneCreateClient pregnancyClientMne = new MotherMneCreateClient(this);

            try {

                //Connexion Session
                model = "crm.grossesse";

                final URL server_url = new URL(String.format("%s/xmlrpc/2/common", "https://health-records.example"));
                common_config.setServerURL(server_url);

                Map result = (Map) client.execute(common_config, "version", Collections.emptyList());
                Log.e("INFO1", result.toString());

                SessionState.uid = authenticate(client, common_config);

                // create receives a single argument, the values object, wrapped in a one-element
                // list.
                List entity = Arrays.asList(
                        new MotherMneCreateValues(this));
                List<Object> rpcArgs3 = Arrays.asList("mvaccin", SessionState.uid, SessionState.password, model, "create", entity);

                // A successful create returns the new record id as an Integer. On any exception
                // responseId keeps its default of 0.
                responseId = (Integer) pregnancyClientMne.execute(pregnancyClientMne.getClientConfig(), "execute_kw", rpcArgs3);

            } catch (XmlRpcException | MalformedURLException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {

            if (progressDialog.isShowing()) {
                // Success needs both the pregnancy model still in the shared field and a positive
                // id from create.
                if (model.equalsIgnoreCase("crm.grossesse") && responseId > 0) {

                    Log.i("sync", "response serveur grossesse MNE -> " + responseId);

                    refreshData();
                    // The archive object is inserted and then replaced by a fresh instance, so the
                    // task holds no reference to the inserted one.
                    lastSaved = dbSession.prepareInsert(this.archive).executeAll();
                    this.archive = new MotherArchive();

                    Log.i("Sync archive", "Nouvelle mère ---> " + lastSaved);

                    refreshData();
                    // Must run before motherRecord is replaced on the next line, because the
                    // delete reads the local id from it.
                    new DeleteQuery(MotherRecord.class, dbSession).where("id").equalTo(this.motherRecord.id).delete();
                    this.motherRecord = new MotherRecord();

                    Log.i("sync Local size", "MNE ---> " + findLocalMotherRecords().size());

                    // Back to the priority check, which sends the next mother record or moves on
                    // to the next table.
                    syncNextLocal();

                } else {
                    // The failure message names the mother. The button hands the local record to
                    // RemoveMotherRecordAction, and the chain does not resume from here.
                    progressDialog.dismiss();
                    DialogUtils.showAlert(ConnexionActivity.this, "Information",
                            "Une erreur s'est produite lors de la synchronisation.\n" +
                                    "Mère concernée : " + motherRecord.lastName + " " +  motherRecord.firstName,
                            "Supprimer et continuer",  R.mipmap.ic_launcher, new RemoveMotherRecordAction(ConnexionActivity.this, motherRecord), R.color.colorPrimary);
                }
            }
        }
    }

    /**
     * First step of uploading a MotherDeclaration: it creates the mother as a partner on the
     * server. The chain continues through MotherMvaccinNumberTask and ChildMneCreateTask, and the
     * declaration is deleted only at the end.
     */
    public class MotherRegistrationTask extends AsyncTask<Void, Void, Void> {
        public int id;
        public MotherDeclaration mother;

        public MotherRegistrationTask(MotherDeclaration mother) {
            this.mother = mother;
        }

        @Override
        public void onPreExecute() {
            if (progressDialog.isShowing()) {
                progressDialog.setMessage("synchronisation serveur en cours...");
            }
            else {
                progressDialog.setMessage("synchronisation serveur en cours...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        public Void doInBackground(Void... args) {

            final XmlRpcClient client = new XmlRpcClient();
            final XmlRpcClientConfigImpl common_config = new XmlRpcClientConfigImpl();
            MotherRegistrationRpcClient motherRegistrationClient = new MotherRegistrationRpcClient(this);

            try {

                //Connexion Session
                model = "res.partner";

                final URL server_url = new URL(String.format("%s/xmlrpc/2/common", "https://health-records.example"));
                common_config.setServerURL(server_url);

                Map result = (Map) client.execute(common_config, "version", Collections.emptyList());
                Log.e("INFO1", result.toString());

                SessionState.uid = authenticate(client, common_config);

                List entity = Arrays.asList(
                        new MotherCreateValues(this));
                List<Object> rpcArgs3 = Arrays.asList("mvaccin", SessionState.uid, SessionState.password, model, "create", entity);

                // The new partner id from create. It stays 0 when the call throws, which routes
                // onPostExecute to the error branch.
                id = (Integer) motherRegistrationClient.execute(motherRegistrationClient.getClientConfig(), "execute_kw", rpcArgs3);

            } catch (XmlRpcException | MalformedURLException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (progressDialog.isShowing()) {

                // Success needs the partner model still in the shared field and a positive id.
                if (model.equalsIgnoreCase("res.partner") && id > 0) {
                    Log.i("sync", "response serveur enfant MNE ID -> " + id);

                    // Starts the number lookup at once, with no network check at this step.
                    new MotherMvaccinNumberTask(id, mother).execute();
                }
                else {
                    // The error offers RemoveMotherDeclarationAction for this declaration. Nothing
                    // is deleted locally by this task itself.
                    progressDialog.dismiss();
                    DialogUtils.showAlert(ConnexionActivity.this, "Information",
                            "Une erreur s'est produite lors de la synchronisation.\n" +
                                    "Mère concernée : " + mother.lastName + " " +  mother.firstName,
                            "Supprimer et continuer",  R.mipmap.ic_launcher, new RemoveMotherDeclarationAction(ConnexionActivity.this, mother), R.color.colorPrimary);
                }

            }
        }
    }

    /**
     * Uploads one PregnancyRecord in a single create call, then archives and deletes the local
     * row.
     */
    public class PregnancyMeCreateTask extends AsyncTask<Void, Void, Void> {

        public PregnancyRecord pregnancy;
        public PregnancyArchive archive = new PregnancyArchive();
        public int responseId;

        public PregnancyMeCreateTask(PregnancyRecord pregnancy) {
            this.pregnancy = pregnancy;
        }

        @Override
        public void onPreExecute() {
            if (progressDialog.isShowing()) {
                progressDialog.setMessage("synchronisation serveur en cours...");
            }
            else {
                progressDialog.setMessage("synchronisation serveur en cours...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        public Void doInBackground(Void... args) {

            final XmlRpcClient client = new XmlRpcClient();
            final XmlRpcClientConfigImpl common_config = new XmlRpcClientConfigImpl();
            // The values sent are built by PregnancyCreateValues from this task, using its
            // pregnancy field.
            PregnancyCreateClient pregnancyCreateClient = new PregnancyCreateClient(this);

            try {

                //Connexion Session
                model = "crm.grossesse";

                final URL server_url = new URL(String.format("%s/xmlrpc/2/common", "https://health-records.example"));
                common_config.setServerURL(server_url);

                Map result = (Map) client.execute(common_config, "version", Collections.emptyList());
                Log.e("INFO1", result.toString());

                SessionState.uid = authenticate(client, common_config);

                List entity = Arrays.asList(
                        new PregnancyCreateValues(this));
                List<Object> rpcArgs3 = Arrays.asList("mvaccin", SessionState.uid, SessionState.password, model, "create", entity);

                // Holds the new server id, or 0 when the call threw.
                responseId = (Integer) pregnancyCreateClient.execute(pregnancyCreateClient.getClientConfig(), "execute_kw", rpcArgs3);

            } catch (XmlRpcException | MalformedURLException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {

            if (progressDialog.isShowing()) {
                // Both conditions are needed: the shared model must still be the pregnancy model
                // and create must have returned a positive id.
                if (model.equalsIgnoreCase("crm.grossesse") && responseId > 0) {

                    Log.i("sync", "response serveur grossesse ME -> " + responseId);

                    refreshData();
                    // The archive insert comes before the delete, in the same order as the other
                    // upload tasks.
                    lastSaved = dbSession.prepareInsert(archive).executeAll();
                    Log.i("Sync archive", "grossesse ---> " + lastSaved);

                    refreshData();
                    // Deleting by the local id shrinks findLocalPregnancies, so the next
                    // syncNextLocal call moves to the next pregnancy or table.
                    new DeleteQuery(PregnancyRecord.class, dbSession).where("id").equalTo(this.pregnancy.id).delete();
                    Log.i("sync Local size", "ME ---> " + findLocalPregnancies().size());

                    syncNextLocal();

                } else {
                    // The message names the mother with motherName and motherFirstName, and the
                    // button passes the record to RemovePregnancyAction.
                    progressDialog.dismiss();
                    DialogUtils.showAlert(ConnexionActivity.this, "Information",
                            "Une erreur s'est produite lors de la synchronisation.\n" +
                                    "Mère concernée : " + pregnancy.motherName + " " + pregnancy.motherFirstName,
                            "Supprimer et continuer",  R.mipmap.ic_launcher, new RemovePregnancyAction(ConnexionActivity.this, pregnancy), R.color.colorPrimary);
                }

            }
        }
    }

    /**
     * First step of uploading a MotherRecord. It creates the mother as a partner from
     * MotherIdCreateValues and passes the new server id to SyncPregnancyMneTask.
     */
    public class MotherMneCreateTask extends AsyncTask<Void, Void, Void> {

        public MotherRecord motherRecord;
        public int id;

        public MotherMneCreateTask(MotherRecord motherRecord) {
            this.motherRecord = motherRecord;
        }

        @Override
        public void onPreExecute() {
            if (progressDialog.isShowing()) {
                progressDialog.setMessage("synchronisation serveur en cours...");
            }
            else {
                progressDialog.setMessage("synchronisation serveur en cours...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        public Void doInBackground(Void... args) {

            final XmlRpcClient client = new XmlRpcClient();
            final XmlRpcClientConfigImpl common_config = new XmlRpcClientConfigImpl();
            MotherIdCreateClient motherIdClientMne = new MotherIdCreateClient(this);

            try {

                //Connexion Session
                model = "res.partner";

                final URL server_url = new URL(String.format("%s/xmlrpc/2/common", "https://health-records.example"));
                common_config.setServerURL(server_url);

                Map result = (Map) client.execute(common_config, "version", Collections.emptyList());
                Log.e("INFO1", result.toString());

                SessionState.uid = authenticate(client, common_config);

                List entity = Arrays.asList(
                        new MotherIdCreateValues(this));
                List<Object> rpcArgs3 = Arrays.asList("mvaccin", SessionState.uid, SessionState.password, model, "create", entity);

                // The partner id is kept in the task for onPostExecute. It stays 0 on failure.
                id = (Integer) motherIdClientMne.execute(motherIdClientMne.getClientConfig(), "execute_kw", rpcArgs3);

            } catch (XmlRpcException | MalformedURLException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (progressDialog.isShowing()) {

                // Success needs the partner model still in the shared field and a positive id from
                // create.
                if (model.equalsIgnoreCase("res.partner") && id > 0) {
                    Log.i("sync", "response serveur grossesse MNE ID -> " + id);

                    if (DialogUtils.isNetworkAvailable(ConnexionActivity.this)) {
                        // Passes the same MotherRecord forward. The local row is deleted only when
                        // PregnancyMneCreateTask finishes.
                        new SyncPregnancyMneTask(id, this.motherRecord).execute();
                    }
                    else {
                        progressDialog.dismiss();
                        DialogUtils.showAlert(ConnexionActivity.this, "Information",  "Vérifiez votre connexion internet", "OK",  R.mipmap.ic_launcher, null, R.color.colorPrimary);
                    }

                }
                else {
                    // The create failed, so nothing was made on the server. The button passes the
                    // record to RemoveMotherRecordAction.
                    progressDialog.dismiss();
                    DialogUtils.showAlert(ConnexionActivity.this, "Information",
                            "Une erreur s'est produite lors de la synchronisation.\n" +
                                    "Mère concernée : " + motherRecord.lastName + " " + motherRecord.firstName,
                            "Supprimer et continuer",  R.mipmap.ic_launcher, new RemoveMotherRecordAction(ConnexionActivity.this, this.motherRecord), R.color.colorPrimary);
                }

            }
        }
    }

    /**
     * Uploads one ChildDeclaration as a partner in a single create call, then archives it and
     * removes it from the pending table.
     */
    public class ChildRegistrationTask extends AsyncTask<Void, Void, Void> {
        public ChildArchive archive = new ChildArchive();
        public ChildDeclaration child;
        public int id;

        public ChildRegistrationTask(ChildDeclaration child) {
            this.child = child;
        }

        @Override
        public void onPreExecute() {
            if (progressDialog.isShowing()) {
                progressDialog.setMessage("synchronisation serveur en cours...");
            }
            else {
                progressDialog.setMessage("synchronisation serveur en cours...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        public Void doInBackground(Void... args) {

            final XmlRpcClient client = new XmlRpcClient();
            final XmlRpcClientConfigImpl common_config = new XmlRpcClientConfigImpl();
            ChildRegistrationRpcClient childRegistrationClient = new ChildRegistrationRpcClient(this);

            try {

                //Connexion Session
                model = "res.partner";

                final URL server_url = new URL(String.format("%s/xmlrpc/2/common", "https://health-records.example"));
                common_config.setServerURL(server_url);

                Map result = (Map) client.execute(common_config, "version", Collections.emptyList());
                Log.e("INFO1", result.toString());

                SessionState.uid = authenticate(client, common_config);

                List entity = Arrays.asList(
                        new ChildCreateValues(this));
                List<Object> rpcArgs3 = Arrays.asList("mvaccin", SessionState.uid, SessionState.password, model, "create", entity);

                // The returned partner id is kept for onPostExecute and stays 0 on failure.
                id = (Integer) childRegistrationClient.execute(childRegistrationClient.getClientConfig(), "execute_kw", rpcArgs3);

            } catch (XmlRpcException | MalformedURLException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {

            if (progressDialog.isShowing()) {
                // Success needs the partner model still in the shared field and a positive id.
                if (model.equalsIgnoreCase("res.partner") && id > 0) {

                    Log.i("sync", "response serveur enfant ME -> " + id);

                    refreshData();
                    // The archive row is written before the pending row is deleted.
                    lastSaved = dbSession.prepareInsert(archive).executeAll();
                    Log.i("Sync archive", "enfant ---> " + lastSaved);

                    refreshData();
                    // The ChildDeclaration row is deleted by its local id, which shrinks
                    // findLocalChildren for the next priority check.
                    new DeleteQuery(ChildDeclaration.class, dbSession).where("id").equalTo(this.child.id).delete();
                    Log.i("sync Local size", "ME enfant ---> " + findLocalChildren().size());

                    syncNextLocal();
                } else {
                    // The message names the child, and the button passes the declaration to
                    // RemoveChildAction.
                    progressDialog.dismiss();
                    DialogUtils.showAlert(ConnexionActivity.this, "Information",
                            "Une erreur s'est produite lors de la synchronisation.\n" +
                            "Enfant concerné : " + child.lastName + " " + child.firstName,
                            "Supprimer et continuer",  R.mipmap.ic_launcher, new RemoveChildAction(ConnexionActivity.this, child), R.color.colorPrimary);
                }

            }
        }
    }

    /**
     * Last step of uploading a MotherDeclaration. It creates the child partner, then archives and
     * deletes the declaration.
     */
    public class ChildMneCreateTask extends AsyncTask<Void, Void, Void> {

        public MotherDeclaration mother;
        public DeclarationArchive archive;
        public ChildDeclaration childDeclaration;
        public int id;

        /**
         * Builds a ChildDeclaration from the child fields held on the mother's declaration. It
         * adds the mother's server partner id and her mvaccin number, and puts the declaration's
         * localityId into motherReference.
         */
        public ChildMneCreateTask(int id, String mvaccinNumber, MotherDeclaration mother) {
            this.mother = mother;
            this.archive = new DeclarationArchive();
            childDeclaration = new ChildDeclaration();

            String motherName = mother.lastName,
                    motherPhone = mother.phone;

            int motherCode = mother.localityId;
            childDeclaration.motherNumber = mvaccinNumber;
            childDeclaration.motherId = id;
            childDeclaration.motherPhone = motherPhone;
            childDeclaration.motherReference = motherCode;
            childDeclaration.lastName = mother.childLastName;
            childDeclaration.firstName = mother.childFirstName;
            childDeclaration.birthDate = mother.childBirthDate;
            childDeclaration.sex = mother.sex;
        }

        @Override
        public void onPreExecute() {
            if (progressDialog.isShowing()) {
                progressDialog.setMessage("synchronisation serveur en cours...");
            }
            else {
                progressDialog.setMessage("synchronisation serveur en cours...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        public Void doInBackground(Void... args) {

            final XmlRpcClient client = new XmlRpcClient();
            final XmlRpcClientConfigImpl common_config = new XmlRpcClientConfigImpl();
            ChildMneCreateClient creatorClientMne = new ChildMneCreateClient(this);

            try {

                //Connexion Session
                model = "res.partner";

                final URL server_url = new URL(String.format("%s/xmlrpc/2/common", "https://health-records.example"));
                common_config.setServerURL(server_url);

                Map result = (Map) client.execute(common_config, "version", Collections.emptyList());
                Log.e("INFO1", result.toString());

                SessionState.uid = authenticate(client, common_config);

                List entity = Arrays.asList(
                        new MneChildCreateValues(this));
                List<Object> rpcArgs3 = Arrays.asList("mvaccin", SessionState.uid, SessionState.password, model, "create", entity);

                // The child's new server id, or 0 when the call threw.
                id = (Integer) creatorClientMne.execute(creatorClientMne.getClientConfig(), "execute_kw", rpcArgs3);

            } catch (XmlRpcException | MalformedURLException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {

            if (progressDialog.isShowing()) {
                // Success needs the partner model still in the shared field and a positive id.
                if (model.equalsIgnoreCase("res.partner") && id > 0) {

                    Log.i("sync", "response serveur enfant MNE -> " + id);

                    refreshData();
                    lastSaved = dbSession.prepareInsert(archive).executeAll();
                    Log.i("Sync archive", "enfant ---> " + lastSaved);

                    refreshData();
                    // The deleted row is the MotherDeclaration, not a ChildDeclaration, so the
                    // declaration leaves the pending table only after both the mother and the
                    // child exist on the server.
                    new DeleteQuery(MotherDeclaration.class, dbSession).where("id").equalTo(this.mother.id).delete();
                    Log.i("sync Local size", "MNE enfant ---> " + findLocalChildren().size());

                    // The priority check runs again and picks the next mother declaration if one
                    // is left.
                    syncNextLocal();
                } else {
                    // At this point the mother partner already exists on the server. The
                    // declaration stays pending unless the button's RemoveMotherDeclarationAction
                    // acts on it.
                    progressDialog.dismiss();
                    DialogUtils.showAlert(ConnexionActivity.this, "Information",
                            "Une erreur s'est produite lors de la synchronisation.\n" +
                                    "Mère concernée : " + mother.lastName + " " + mother.firstName,
                            "Supprimer et continuer",  R.mipmap.ic_launcher, new RemoveMotherDeclarationAction(ConnexionActivity.this, mother), R.color.colorPrimary);
                }

            }
        }
    }

    /**
     * Second step of uploading a MotherDeclaration. It reads the mvaccin_number of the partner
     * just created and hands it to ChildMneCreateTask.
     */
    public class MotherMvaccinNumberTask extends AsyncTask<Void, Void, Void> {

        public int id;
        public MotherDeclaration mother;

        public MotherMvaccinNumberTask(int id, MotherDeclaration mother) {
            this.id = id;
            this.mother = mother;
        }

        @Override
        public void onPreExecute() {
            if (progressDialog.isShowing()) {
                progressDialog.setMessage("synchronisation serveur en cours...");
            }
            else {
                progressDialog.setMessage("synchronisation serveur en cours...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        public Void doInBackground(Void... args) {

            final XmlRpcClient client = new XmlRpcClient();
            final XmlRpcClientConfigImpl common_config = new XmlRpcClientConfigImpl();
            MvaccinNumberRpcClient mvaccinNumberClientMne = new MvaccinNumberRpcClient(this);

            try {

                //Connexion Session
                model = "res.partner";
                // Reset so that a failed search leaves an empty list and the error branch runs.
                rpcResults = new ArrayList<>();

                final URL server_url = new URL(String.format("%s/xmlrpc/2/common", "https://health-records.example"));
                common_config.setServerURL(server_url);

                Map result = (Map) client.execute(common_config, "version", Collections.emptyList());

                SessionState.uid = authenticate(client, common_config);
                Log.e("Model Name", model);

                // Filters on the server id passed in. For id 42 the positional argument list
                // becomes [[["id","=",42]]].
                List ageCondition = Arrays.asList("id", "=", this.id);
                List wordDomain = Arrays.asList(ageCondition);
                List domains = Arrays.asList(wordDomain);

                // The fields or options argument is built by MvaccinNumberSearchParams from this
                // task.
                List<Object> rpcArgs3 = Arrays.asList("mvaccin", SessionState.uid, SessionState.password, model, "search_read", domains, new MvaccinNumberSearchParams(this));

                rpcResults = Arrays.asList((Object[]) mvaccinNumberClientMne.execute(mvaccinNumberClientMne.getClientConfig(), "execute_kw", rpcArgs3));

            } catch (XmlRpcException | MalformedURLException | ClassCastException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (progressDialog.isShowing()) {

                // An empty result, whether from failure or from no match, stops the chain with a
                // retry message.
                if (model.equalsIgnoreCase("res.partner") && rpcResults.size() > 0) {

                    // Only the first row is used, since the id filter matches one partner at most.
                    String mvaccinNumber = (String) ((HashMap) (rpcResults.get(0))).get("mvaccin_number");
                    Log.i("sync", "response serveur grossesse MNE mvaccin -> " + mvaccinNumber);

                    // Starts the child creation without a network check, carrying the same server
                    // id and declaration.
                    new ChildMneCreateTask(this.id, mvaccinNumber, this.mother).execute();
                }
                else {
                    // No remove action is offered here, so the declaration stays pending and is
                    // uploaded again next run.
                    progressDialog.dismiss();
                    DialogUtils.showAlert(ConnexionActivity.this, "Information",  "Une erreur s'est produite lors de la synchronisation, veuillez réessayer.", "Fermer",  R.mipmap.ic_launcher, null, R.color.colorPrimary);
                }

            }
        }
    }

    /**
     * Third download step. It saves all languages locally, clears the local mothers and then
     * starts MotherSyncTask.
     */
    public class LanguageSyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            // Only the message is changed. The dialog must already be showing from UserAreaTask,
            // otherwise onPostExecute does nothing.
            progressDialog.setMessage("synchronisation locale en cours...");
        }

        @Override
        public Void doInBackground(Void... args) {

            final XmlRpcClient client = new XmlRpcClient();
            final XmlRpcClientConfigImpl common_config = new XmlRpcClientConfigImpl();
            LanguageRpcClient langClient = new LanguageRpcClient(this);

            try {

                //Connexion Session
                model = "crm.langue";
                rpcResults = new ArrayList<>();

                final URL server_url = new URL(String.format("%s/xmlrpc/2/common", "https://health-records.example"));
                common_config.setServerURL(server_url);

                Map result = (Map) client.execute(common_config, "version", Collections.emptyList());

                SessionState.uid = authenticate(client, common_config);
                Log.e("Model Name", model);

                // A domain of id != 0 matches every record of the model, so all languages are
                // fetched.
                List ageCondition = Arrays.asList("id", "!=", 0);
                List wordDomain = Arrays.asList(ageCondition);
                List domains = Arrays.asList(wordDomain);

                List<Object> rpcArgs3 = Arrays.asList("mvaccin", SessionState.uid, SessionState.password, model, "search_read", domains, new LanguageSearchParams(this));

                // The fields argument comes from LanguageSearchParams. A non-array result is
                // caught as ClassCastException and leaves the list empty.
                rpcResults = Arrays.asList((Object[]) langClient.execute(langClient.getClientConfig(), "execute_kw", rpcArgs3));

            } catch (XmlRpcException | MalformedURLException | ClassCastException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (progressDialog.isShowing()) {

                // Any failure or an empty language list ends the download here with an error.
                if (model.equalsIgnoreCase("crm.langue") && rpcResults.size() > 0) {

                    refreshData();

                    // Each row is a map. Its Integer id and display_name become one Language row,
                    // inserted one at a time.
                    for (int i = 0; i < rpcResults.size(); i++) {

                        int id = (Integer) (((HashMap) (rpcResults.get(i))).get("id"));
                        String display_name = (String) ((HashMap) (rpcResults.get(i))).get("display_name");

                        language = new Language();
                        language.id = id;
                        language.displayName = display_name;

                            lastSaved = dbSession.prepareInsert(language).executeAll();
                            Log.i("Langue", "Ajout -> " + language);
                    }

                    // The label is added only after the loop, so the summary lists a table only
                    // when all of its rows were handled.
                    syncedLabels.add("Langues");

                    // Mothers are re-downloaded, so the local copies are removed first
                    List<Mother> mothers = findLocalMothers();
                    // Both branches start MotherSyncTask. The deletion loop only runs when local
                    // mothers exist, issuing one delete per mother and calling refreshData before
                    // each.
                    if (mothers.size() > 0) {

                        for (int i = 0; i < mothers.size(); i++) {

                            refreshData();

                            new DeleteQuery(Mother.class, dbSession).where("id").equalTo(mothers.get(i).id).delete();
                            Log.i("Mère", "remove size -> " + findLocalMothers().size());
                        }

                        new MotherSyncTask().execute();
                    } else {
                        new MotherSyncTask().execute();
                    }

                }
                else {
                    // Stops the chain. The mothers and appointments are not touched in this case.
                    progressDialog.dismiss();
                    DialogUtils.showAlert(ConnexionActivity.this, "Synchronisation",  "Une erreur s'est produite à la récupération des langues, veuillez réessayer.", "Fermer",  R.mipmap.ic_launcher, null, R.color.colorPrimary);
                }

            }
        }
    }

    /**
     * First data step after the area lookup. It downloads the localities of the agent's area and
     * then starts LanguageSyncTask.
     */
    public class LocalitySyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            progressDialog.setMessage("synchronisation locale en cours...");
        }

        @Override
        public Void doInBackground(Void... args) {

            final XmlRpcClient client = new XmlRpcClient();
            final XmlRpcClientConfigImpl common_config = new XmlRpcClientConfigImpl();
            LocaliteRpcClient localiteClient = new LocaliteRpcClient(this);

            try {

                //Connexion Session
                model = "crm.localite";
                rpcResults = new ArrayList<>();

                final URL server_url = new URL(String.format("%s/xmlrpc/2/common", "https://health-records.example"));
                common_config.setServerURL(server_url);

                Map result = (Map) client.execute(common_config, "version", Collections.emptyList());

                SessionState.uid = authenticate(client, common_config);
                Log.e("Model Name", model);

                // Filters on areaId, so this task must run after UserAreaTask has set it in the
                // same session.
                List ageCondition = Arrays.asList("aire_localite", "=", areaId);
                List wordDomain = Arrays.asList(ageCondition);
                List domains = Arrays.asList(wordDomain);

                List<Object> rpcArgs3 = Arrays.asList("mvaccin", SessionState.uid, SessionState.password, model, "search_read", domains, new LocaliteSearchParams(this));

                // The fields argument comes from LocaliteSearchParams. A failure leaves rpcResults
                // as the empty list set above.
                rpcResults = Arrays.asList((Object[]) localiteClient.execute(localiteClient.getClientConfig(), "execute_kw", rpcArgs3));

            } catch (XmlRpcException | MalformedURLException | ClassCastException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (progressDialog.isShowing()) {

                // An empty result is reported as the agent having no localities, whether the cause
                // was a failed call or a true empty match. The chain ends here.
                if (model.equalsIgnoreCase("crm.localite") && rpcResults.size() > 0) {

                    refreshData();

                    for (int i = 0; i < rpcResults.size(); i++) {

                        // Each row gives an Integer id and a libelle_localite string, copied into
                        // a new Locality and inserted.
                        int id = (Integer) (((HashMap) (rpcResults.get(i))).get("id"));
                        String libelle_localite = (String) ((HashMap) (rpcResults.get(i))).get("libelle_localite");

                        locality = new Locality();
                        locality.id = id;
                        locality.label = libelle_localite;

                        lastSaved = dbSession.prepareInsert(locality).executeAll();
                        Log.i("Localité", "Ajout -> " + locality);

                    }

                    syncedLabels.add("Localité");
                    // The next step is the language download.
                    new LanguageSyncTask().execute();
                }
                else {
                    progressDialog.dismiss();
                    DialogUtils.showAlert(ConnexionActivity.this, "Synchronisation",  "Aucune localité n'a été affectée à cet agent.", "Fermer",  R.mipmap.ic_launcher, null, R.color.colorPrimary);
                }

            }
        }
    }

    /**
     * Fourth download step. It fetches the mothers of the agent's area and then always continues
     * to AppointmentSyncTask.
     */
    public class MotherSyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            progressDialog.setMessage("synchronisation locale en cours...");
        }

        @Override
        public Void doInBackground(Void... args) {

            final XmlRpcClient client = new XmlRpcClient();
            final XmlRpcClientConfigImpl common_config = new XmlRpcClientConfigImpl();
            MotherRpcClient motherClient = new MotherRpcClient(this);

            try {

                //Connexion Session
                model = "res.partner";
                rpcResults = new ArrayList<>();

                final URL server_url = new URL(String.format("%s/xmlrpc/2/common", "https://health-records.example"));
                common_config.setServerURL(server_url);

                Map result = (Map) client.execute(common_config, "version", Collections.emptyList());

                SessionState.uid = authenticate(client, common_config);
                Log.e("Model Name", model);

                // All three conditions sit in one domain list: the agent's area, a client type of
                // mere, and check_deces_mere equal to n.
                List ageCondition = Arrays.asList("aire_partner", "=", areaId);
                List ageCondition1 = Arrays.asList("type_client", "=", "mere");
                List ageCondition2 = Arrays.asList("check_deces_mere", "=", "n");
                List wordDomain = Arrays.asList(ageCondition, ageCondition1, ageCondition2);
                List domains = Arrays.asList(wordDomain);

                List<Object> rpcArgs3 = Arrays.asList("mvaccin", SessionState.uid, SessionState.password, model, "search_read", domains, new MotherReadFields(this));
                rpcResults = Arrays.asList((Object[]) motherClient.execute(motherClient.getClientConfig(), "execute_kw", rpcArgs3));

            } catch (XmlRpcException | MalformedURLException | ClassCastException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (progressDialog.isShowing()) {

                // With no rows the step is skipped without a message and without adding its label.
                // The local mothers deleted in LanguageSyncTask are then not replaced.
                if (model.equalsIgnoreCase("res.partner") && rpcResults.size() > 0) {

                    refreshData();

                    for (int i = 0; i < rpcResults.size(); i++) {

                        int id = (Integer) (((HashMap) (rpcResults.get(i))).get("id"));
                        // Defaults of an empty string are kept when the guarded casts below fail.
                        String name = "", motherFirstName,
                                motherBirthDate = "";

                        // If nom arrives as anything but a String, the cast throws, the exception
                        // is printed, and name stays empty.
                        try {
                            name = (String) ((HashMap) (rpcResults.get(i))).get("nom");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // This field and the ones after it are cast without a guard.
                        motherFirstName = (String) ((HashMap) (rpcResults.get(i))).get("prenom_mere");

                        // Same guard as for the name: a non-String value leaves the birth date
                        // empty.
                        try {
                            motherBirthDate = (String) ((HashMap) (rpcResults.get(i))).get("date_de_nais_mere");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String phone = (String) ((HashMap) (rpcResults.get(i))).get("telephone");
                        String typeClient = (String) ((HashMap) (rpcResults.get(i))).get("type_client");
                        String mvaccinNumber = (String) ((HashMap) (rpcResults.get(i))).get("mvaccin_number");
                        // stat_gross_mere is read as a Boolean.
                        Boolean pregnancyStatus = (Boolean) ((HashMap) (rpcResults.get(i))).get("stat_gross_mere");

                        // localite_partner arrives as an array whose first element is the locality
                        // id. For example, [7, "X"] gives localityId 7.
                        Object[] localiteValue = (Object[]) ((HashMap) (rpcResults.get(i))).get("localite_partner");
                        int localityId = (Integer) localiteValue[0];

                        mother = new Mother();
                        mother.id = id;
                        mother.name = name;
                        mother.motherFirstName = motherFirstName;
                        mother.motherBirthDate = motherBirthDate;
                        mother.phone = phone;
                        mother.mvaccinNumber = mvaccinNumber;
                        mother.pregnancyStatus = pregnancyStatus;
                        mother.localityId = localityId;

                        // Each mother is inserted as soon as she is built. A failure part-way
                        // through the loop leaves only the earlier rows saved.
                        lastSaved = dbSession.prepareInsert(mother).executeAll();
                        Log.i("Mère", "Ajout -> " + mother);

                    }

                    Log.i("Mères", "Size " + rpcResults.size());
                    syncedLabels.add("Mères");
                    new AppointmentSyncTask().execute();
                }
                else {
                    // Appointments are still fetched when the mother download failed or returned
                    // nothing.
                    new AppointmentSyncTask().execute();
                }

            }
        }
    }

    /**
     * Last download step. It replaces the local appointment records of the agent's area and shows
     * the summary that ends the run.
     */
    public class AppointmentSyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            // Only the message is changed, because the dialog is already open from the earlier
            // steps.
            progressDialog.setMessage("synchronisation locale en cours...");
        }

        @Override
        public Void doInBackground(Void... args) {

            final XmlRpcClient client = new XmlRpcClient();
            final XmlRpcClientConfigImpl common_config = new XmlRpcClientConfigImpl();
            AppointmentRpcClient appointmentClient = new AppointmentRpcClient(this);

            try {

                //Connexion Session
                model = "calendar.event";
                rpcResults = new ArrayList<>();

                final URL server_url = new URL(String.format("%s/xmlrpc/2/common", "https://health-records.example"));
                common_config.setServerURL(server_url);

                Map result = (Map) client.execute(common_config, "version", Collections.emptyList());

                SessionState.uid = authenticate(client, common_config);
                Log.e("Model Name", model);

                // Four conditions in one domain: the agent's area, statut_rdv rret, type_rdv V and
                // etat on.
                List ageCondition = Arrays.asList("aire_vaccin", "=", areaId);
                List ageCondition1 = Arrays.asList("statut_rdv", "=", "rret");
                List ageCondition2 = Arrays.asList("type_rdv", "=", "V");
                List ageCondition3 = Arrays.asList("etat", "=", "on");

                List wordDomain = Arrays.asList(ageCondition, ageCondition1, ageCondition2, ageCondition3);
                List domains = Arrays.asList(wordDomain);

                List<Object> rpcArgs3 = Arrays.asList("mvaccin", SessionState.uid, SessionState.password, model, "search_read", domains, new AppointmentReadFields(this));

                // A failed call leaves rpcResults empty. That skips both the deletion and the
                // insert below.
                rpcResults = Arrays.asList((Object[]) appointmentClient.execute(appointmentClient.getClientConfig(), "execute_kw", rpcArgs3));

            } catch (XmlRpcException | MalformedURLException | ClassCastException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (progressDialog.isShowing()) {

                // Old records are deleted only when new ones actually arrived, so a failed or
                // empty download keeps the previous local appointments.
                List<PersonRecord> persons = findLocalPersons();
                if (persons.size() > 0 && model.equalsIgnoreCase("calendar.event") && rpcResults.size() > 0) {
                    for (int i = 0; i < persons.size(); i++) {

                        refreshData();

                        new DeleteQuery(PersonRecord.class, dbSession).where("id").equalTo(persons.get(i).id).delete();
                        Log.i("Vaccin", "remove size -> " + findLocalPersons().size());

                    }
                }

                // Same condition as the deletion above, so the inserts run exactly when the old
                // rows were cleared.
                if (model.equalsIgnoreCase("calendar.event") && rpcResults.size() > 0) {

                    refreshData();

                    for (int i = 0; i < rpcResults.size(); i++) {

                        int id = (Integer) (((HashMap) (rpcResults.get(i))).get("id"));
                        // vaccin and proprietaire_rdv_nom both arrive as arrays. The second
                        // element of each is stored as text: the vaccine label and the owner's
                        // name.
                        Object[] vaccin = (Object[]) ((HashMap) (rpcResults.get(i))).get("vaccin");
                        String natureDose = (String) ((HashMap) (rpcResults.get(i))).get("nature_dose");
                        String ownerNumber = (String) ((HashMap) (rpcResults.get(i))).get("proprietaire_rdv_num_mvaccin");

                        Object[] ownerObject = (Object[]) ((HashMap) (rpcResults.get(i))).get("proprietaire_rdv_nom");
                        String ownerFirstName = (String) ((HashMap) (rpcResults.get(i))).get("proprietaire_rdv_prenom");

                        // Empty defaults stay in place when the guarded casts below throw.
                        String effectiveDate = "";
                        String plannedDate = "";


                        try {
                            plannedDate = (String) ((HashMap) (rpcResults.get(i))).get("rdv_date_prevue");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            effectiveDate = (String) ((HashMap) (rpcResults.get(i))).get("rdv_date_effective");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Each row becomes one PersonRecord keyed by the server id. Only the
                        // planned date is copied into scheduledDate.
                        personRecord = new PersonRecord();
                        personRecord.id = id;
                        personRecord.vaccine = vaccin[1].toString();
                        personRecord.natureDose = natureDose;
                        personRecord.ownerNumber = ownerNumber;
                        personRecord.ownerName = ownerObject[1].toString();
                        personRecord.ownerFirstName = ownerFirstName;
                        personRecord.scheduledDate = plannedDate;

                        lastSaved = dbSession.prepareInsert(personRecord).executeAll();
                        Log.i("Vaccin", "Ajout -> " + personRecord);

                    }
                    Log.i("Vaccins", "Size " + rpcResults.size());
                    syncedLabels.add("Vaccins");
                    // Ends the run. The dialog is closed before the summary alert appears.
                    progressDialog.dismiss();

                    // Joins the labels with a "- " prefix and then cuts the last two characters.
                    // For ["Localité", "Langues"] the text grows to "- Localité\n- Langues\n- ",
                    // and the substring leaves "- Localité\n- Langues\n". With no labels, "- " is
                    // cut to an empty string.
                    String s = "- ";
                    for (int i = 0; i < syncedLabels.size(); i++) {
                        s += syncedLabels.get(i) + "\n- ";
                    }

                    DialogUtils.showAlert(ConnexionActivity.this, "Synchronisation",
                            "Données mises à jour : \n" + s.substring(0, s.length() - 2),
                            "Fermer",  R.mipmap.ic_launcher, null, R.color.colorPrimary);

                    // pendingSync is cleared only on this branch, after a non-empty appointment
                    // download.
                    pendingSync = false;

                } else {
                    // The run also ends here, and the summary lists whatever tables were refreshed
                    // earlier. pendingSync is not changed on this branch.
                    progressDialog.dismiss();

                    String s = "- ";
                    for (int i = 0; i < syncedLabels.size(); i++) {
                        s += syncedLabels.get(i) + "\n- ";
                    }

                    DialogUtils.showAlert(ConnexionActivity.this, "Synchronisation",
                            "Données mises à jour : \n" + s.substring(0, s.length() - 2),
                            "Fermer",  R.mipmap.ic_launcher, null, R.color.colorPrimary);
                }

            }
        }
    }

    /**
     * First download step, reached from syncNextLocal once nothing is pending. It reads the
     * logged-in user's record to get the vaccination area that filters every later download.
     */
    public class UserAreaTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            // Normally the dialog is still open from the upload steps. The else branch opens it
            // when this task runs first.
            if (progressDialog.isShowing()){
                progressDialog.setMessage("synchronisation locale en cours...");
            }
            else {
                progressDialog.setMessage("synchronisation locale en cours...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        public Void doInBackground(Void... args) {

            final XmlRpcClient client = new XmlRpcClient();
            final XmlRpcClientConfigImpl common_config = new XmlRpcClientConfigImpl();
            UserRpcClient userClient = new UserRpcClient(this);

            try {

                //Connexion Session
                model = "res.users";
                rpcResults = new ArrayList<>();

                final URL server_url = new URL(String.format("%s/xmlrpc/2/common", "https://health-records.example"));
                common_config.setServerURL(server_url);

                Map result = (Map) client.execute(common_config, "version", Collections.emptyList());

                SessionState.uid = authenticate(client, common_config);
                Log.e("Model Name", model);

                // Matches the user whose id is the uid just returned by authenticate, so the
                // search reads the agent's own user record.
                List ageCondition = Arrays.asList("id", "=", SessionState.uid);

                List wordDomain = Arrays.asList(ageCondition);
                List domains = Arrays.asList(wordDomain);

                // Unlike the other reads, no fields argument follows the domain.
                List<Object> rpcArgs3 = Arrays.asList("mvaccin", SessionState.uid, SessionState.password, model, "search_read", domains);

                rpcResults = Arrays.asList((Object[]) userClient.execute(userClient.getClientConfig(), "execute_kw", rpcArgs3));

            } catch (XmlRpcException | MalformedURLException | ClassCastException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (progressDialog.isShowing()) {

                if (model.equalsIgnoreCase("res.users") && rpcResults.size() > 0) {

                    // The agent's vaccination area drives all later downloads
                    Object[] agentAreaEntity = (Object[]) ((HashMap) (rpcResults.get(0))).get("aire_user");
                    // aire_user arrives as an array, and its first element is taken as the area
                    // id.
                    areaId = (Integer) agentAreaEntity[0];

                    // A zero or negative area closes the dialog with no message, and nothing is
                    // downloaded.
                    if (areaId > 0) {
                        new LocalitySyncTask().execute();
                    } else {
                        progressDialog.dismiss();
                    }
                }
                else {
                    // A failed or empty user read stops the download before any local data is
                    // changed.
                    progressDialog.dismiss();
                    DialogUtils.showAlert(ConnexionActivity.this, "Synchronisation",  "Une erreur s'est produite à la récupération de l'aire de santé, veuillez réessayer.", "Fermer",  R.mipmap.ic_launcher, null, R.color.colorPrimary);
                }

            }
        }

    }

}
