/*
 * Empties the text of the vaccine screen's search field, in place, whenever its view is clicked.
 */
package app.vaccin.ui;

import android.view.View;

import net.elnelix.m_vaccin.activities.VaccinsActivity;

public class VaccinsClearClickListener implements View.OnClickListener {
    public final VaccinsActivity activity;

    @Override
    public void onClick(View view) {
        activity.searchView.getText().clear();
    }

    public VaccinsClearClickListener(VaccinsActivity activity) {
        this.activity = activity;
    }
}
