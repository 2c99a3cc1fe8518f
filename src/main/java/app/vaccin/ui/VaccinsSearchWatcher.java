/*
 * Refilters the vaccine list after each edit of the search text. It passes the full list every
 * time, so each filter starts from all items rather than from the previous result. Unlike the
 * search button, it also passes empty text.
 */
package app.vaccin.ui;

import android.text.Editable;
import android.text.TextWatcher;

import net.elnelix.m_vaccin.activities.VaccinsActivity;

public class VaccinsSearchWatcher implements TextWatcher {
    public final VaccinsActivity activity;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Edits are ignored while the full list is null or empty.
        if (activity.allVaccines != null) {
            if (activity.allVaccines.size() > 0) {
                activity.filterVaccins(text, activity.allVaccines);
            }
        }
    }

    public VaccinsSearchWatcher(VaccinsActivity activity) {
        this.activity = activity;
    }
}
