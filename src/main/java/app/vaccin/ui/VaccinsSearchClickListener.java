/*
 * When the search button is clicked, filters the vaccine list on the field's current text. This
 * happens only if the text is non-empty and the full list is loaded and non-empty.
 */
package app.vaccin.ui;

import android.view.View;

import net.elnelix.m_vaccin.activities.VaccinsActivity;

public class VaccinsSearchClickListener implements View.OnClickListener {
    public final VaccinsActivity activity;

    @Override
    public void onClick(View view) {
        String text = activity.searchView.getText().toString();
        if (!text.isEmpty()) {
            // These checks keep filterVaccins from running before the list holds data.
            if (activity.allVaccines != null) {
                if (activity.allVaccines.size() > 0) {
                    activity.filterVaccins(text, activity.allVaccines);
                }
            }
        }
    }

    public VaccinsSearchClickListener(VaccinsActivity activity) {
        this.activity = activity;
    }
}
