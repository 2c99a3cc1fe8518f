/*
 * Binds each PersonRecord of the given list to one inflated item row and caches the row's five
 * text views in a Holder, so binding does no view lookup. The adapter keeps the caller's list
 * itself, so changes to that list need a notify call before the rows show them.
 */
package app.vaccin.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.vaccin.core.model.PersonRecord;

import java.util.List;

import net.elnelix.m_vaccin.R;

/**
 * One row per appointment: the owner's names and number, the vaccine, the dose and the planned date.
 */
public class VaccineAdapter extends RecyclerView.Adapter<VaccineAdapter.Holder> {

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView ownerNames, ownerNumber, vaccine, dose, plannedDate;

        public Holder(View view) {
            super(view);
            ownerNames = view.findViewById(R.id.owner_names);
            ownerNumber = view.findViewById(R.id.owner_number);
            vaccine = view.findViewById(R.id.vaccine);
            dose = view.findViewById(R.id.dose);
            plannedDate = view.findViewById(R.id.planned_date);
        }
    }

    public final Context context;
    public final List<PersonRecord> records;

    public VaccineAdapter(Context context, List<PersonRecord> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_vaccin, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PersonRecord record = records.get(position);
        // The two names are joined with a space, and a null name shows as the text "null".
        holder.ownerNames.setText(record.ownerName + " " + record.ownerFirstName);
        holder.ownerNumber.setText(record.ownerNumber);
        holder.vaccine.setText(record.vaccine);
        holder.dose.setText(record.natureDose);
        holder.plannedDate.setText(record.scheduledDate);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
