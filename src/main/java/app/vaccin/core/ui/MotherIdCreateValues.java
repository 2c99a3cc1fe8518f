/*
 * Copies a MotherMneCreateTask's MotherRecord into a map keyed by server field names, with age
 * boxed as Integer, plus constant entries for client type, a false itinerance flag and state;
 * status and id are left out.
 */
package app.vaccin.core.ui;

import java.util.HashMap;

import app.vaccin.core.model.MotherRecord;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

/**
 * The res.partner values of a pregnant mother recorded offline.
 */
public class MotherIdCreateValues extends HashMap<String, Object> {
    public MotherIdCreateValues(ConnexionActivity.MotherMneCreateTask task) {
        MotherRecord mother = task.motherRecord;
        put("nom", mother.lastName);
        put("prenom_mere", mother.firstName);
        put("telephone", mother.phone);
        put("age_mere", mother.age);
        put("type_client", "mere");
        put("check_itinerance_partner", false);
        put("state", "fait");
    }
}
