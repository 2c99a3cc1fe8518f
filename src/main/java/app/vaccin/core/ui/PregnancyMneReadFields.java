/*
 * A keyword map whose "fields" entry lists only mvaccin_number, for a read that asks for that
 * single field.
 */
package app.vaccin.core.ui;

import java.util.Arrays;
import java.util.HashMap;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

public class PregnancyMneReadFields extends HashMap<String, Object> {
    public PregnancyMneReadFields(ConnexionActivity.SyncPregnancyMneTask task) {
        put("fields", Arrays.asList("mvaccin_number"));
    }
}
