/*
 * Maps a PregnancyRecord to five server field entries plus a constant state. The public
 * constructor takes the record from a PregnancyMeCreateTask, and the protected one takes it
 * directly.
 */
package app.vaccin.core.ui;

import java.util.HashMap;

import app.vaccin.core.model.PregnancyRecord;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

/**
 * The crm.grossesse values of a pregnancy of an enrolled mother.
 */
public class PregnancyCreateValues extends HashMap<String, Object> {
    public PregnancyCreateValues(ConnexionActivity.PregnancyMeCreateTask task) {
        this(task.pregnancy);
    }

    protected PregnancyCreateValues(PregnancyRecord pregnancy) {
        // motherName and motherFirstName are not sent; the pregnancy refers to its mother through
        // motherId and code.
        put("check_mvaccin_mere", pregnancy.code);
        put("mere_grossesse", pregnancy.motherId);
        put("telephone_mere", pregnancy.phone);
        put("age_mere", pregnancy.age);
        put("statut_grossesse", pregnancy.status);
        put("state", "fait");
    }
}
