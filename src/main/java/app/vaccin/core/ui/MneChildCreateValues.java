/*
 * Copies the task's ChildDeclaration into a map keyed by server field names, one put per field,
 * and adds three constant entries for client type, guardian and state. The int fields are boxed as
 * Integer, so an unset motherId goes out as 0.
 */
package app.vaccin.core.ui;

import java.util.HashMap;

import app.vaccin.core.model.ChildDeclaration;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

/**
 * The res.partner values of the child of a mother the sync has just enrolled.
 */
public class MneChildCreateValues extends HashMap<String, Object> {
    public MneChildCreateValues(ConnexionActivity.ChildMneCreateTask task) {
        ChildDeclaration child = task.childDeclaration;
        put("check_mvaccin_mere", child.motherNumber);
        put("check_id_mere_enfnt", child.motherId);
        put("check_telephone_mere_enfnt", child.motherPhone);
        put("check_localite_mere_enfnt", child.motherReference);
        put("nom_enfant", child.lastName);
        put("prenom_enfant", child.firstName);
        put("sexe_enfant", child.sex);
        put("date_nais_enfant", child.birthDate);
        put("type_client", "enft");
        put("check_mere_tuteur_enfnt", "mere1");
        put("state", "fait");
    }
}
