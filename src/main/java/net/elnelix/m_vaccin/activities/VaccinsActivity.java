/*
 * Lists the locally stored person records and narrows them by search text. onResume reloads the
 * data with findLocalPersons, binds a fresh adapter and applies the text still in the search box
 * again. If the inherited vaccinationSaved flag was set by the save task, onResume also shows a
 * success alert and clears the flag, so the alert appears once per save. The search watcher and
 * the item, search and clear listeners each receive this activity, and filtering goes through
 * filterVaccins.
 */
package net.elnelix.m_vaccin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogUtils;
import app.vaccin.ui.VaccinsClearClickListener;
import app.vaccin.ui.VaccinsItemClickListener;
import app.vaccin.ui.VaccinsSearchClickListener;
import app.vaccin.ui.VaccinsSearchWatcher;

import app.vaccin.core.base.BaseActivity;
import app.vaccin.core.model.PersonRecord;
import app.vaccin.core.listeners.RecyclerTouchListener;
import app.vaccin.core.adapters.VaccineAdapter;

import java.util.ArrayList;
import java.util.List;

import net.elnelix.m_vaccin.R;
import net.elnelix.m_vaccin.custom.CustomEditText;
import net.elnelix.m_vaccin.custom.CustomTextViewBold;
import net.elnelix.m_vaccin.custom.CustomTextViewRegular;

public class VaccinsActivity extends BaseActivity {
    public CustomTextViewBold toolbarTitle;
    public LinearLayout searchLayout;
    public LinearLayout clearLayout;
    public CustomTextViewRegular messageText;
    public VaccineAdapter vaccineAdapter;
    /**
     * Unfiltered data from the last onResume.
     */
    public List<PersonRecord> allVaccines = new ArrayList<>();
    /**
     * What the adapter currently shows; it is the same list object as allVaccines when the search
     * text is empty.
     */
    public List<PersonRecord> filteredVaccines = new ArrayList<>();
    public RecyclerView recyclerView;
    public CustomEditText searchView;
    /**
     * Matches case-insensitive substrings in the owner number, name or first name, so "abc"
     * matches "XAbCd"; a record is kept once even if several fields match.
     */
    public void filterVaccins(String text, List<PersonRecord> allVaccines){
        if(text.isEmpty()) {
            filteredVaccines = allVaccines;
        }
        else {
            List<PersonRecord> temp = new ArrayList<>();
            for (PersonRecord d : allVaccines) {
                if (d.ownerNumber.toLowerCase().contains(text.toLowerCase()) ||
                        d.ownerName.toLowerCase().contains(text.toLowerCase()) || d.ownerFirstName.toLowerCase().contains(text.toLowerCase())) {
                    temp.add(d);
                }
            }
            filteredVaccines = temp;
        }
        // With matches, a new adapter and layout manager are installed. With none, only the
        // message changes and the adapter set earlier stays attached.
        if (filteredVaccines != null && filteredVaccines.size() > 0) {
            messageText.setVisibility(View.GONE);
            vaccineAdapter = new VaccineAdapter(this, filteredVaccines);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(vaccineAdapter);
        }
        else {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText("aucun résultat");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccins);
        setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        // toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.app_name));
        searchLayout = findViewById(R.id.lyt_search);
        clearLayout = findViewById(R.id.lyt_clear);
        searchView = findViewById(R.id.searchView);
        messageText = findViewById(R.id.message);
        recyclerView = findViewById(R.id.recycler_view);
        final RecyclerTouchListener touchListener = new RecyclerTouchListener(this, recyclerView, new VaccinsItemClickListener(this));
        recyclerView.addOnItemTouchListener(touchListener);
        searchView.addTextChangedListener(new VaccinsSearchWatcher(this));
        searchLayout.setOnClickListener(new VaccinsSearchClickListener(this));
        clearLayout.setOnClickListener(new VaccinsClearClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (vaccinationSaved) {
            DialogUtils.showAlert(this, "Information", "Vaccination enregistrée avec succès", "Fermer", R.mipmap.ic_launcher, null, R.color.colorPrimary);
            // Cleared at once, so the alert is not shown again on the next resume.
            vaccinationSaved = false;
        }
        allVaccines = findLocalPersons();
        vaccineAdapter = new VaccineAdapter(this, allVaccines);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(vaccineAdapter);
        // The search box may still hold text from before, so the filter is applied again.
        if (allVaccines.size() > 0) {
            filterVaccins(searchView.getText().toString(), allVaccines);
        }
    }
}
