/*
 * Opens the vaccination screen for a tapped vaccine row. It first stores that row's PersonRecord
 * in the static BaseActivity.selectedRecord, which the save handler on that screen reads. Long
 * presses do nothing.
 */
package app.vaccin.ui;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import app.vaccin.core.listeners.RecyclerTouchListener;
import app.vaccin.core.base.BaseActivity;

import net.elnelix.m_vaccin.activities.VaccinationActivity;
import net.elnelix.m_vaccin.activities.VaccinsActivity;

public class VaccinsItemClickListener implements RecyclerTouchListener.ItemClickListener {
    public final VaccinsActivity activity;

    @Override
    public void onItemClick(View view, int position, MotionEvent event) {
        // Any filtered item makes the filtered list the source; otherwise the full list is used.
        // Position must index the list being shown: with three filtered items, a tap at position 2
        // picks the third filtered record.
        if (activity.filteredVaccines.size() > 0) {
            BaseActivity.selectedRecord = activity.filteredVaccines.get(position);
            activity.startActivity(new Intent(activity, VaccinationActivity.class));
        } else {
            BaseActivity.selectedRecord = activity.allVaccines.get(position);
            activity.startActivity(new Intent(activity, VaccinationActivity.class));
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    public VaccinsItemClickListener(VaccinsActivity activity) {
        this.activity = activity;
    }
}
