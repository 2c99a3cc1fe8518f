/*
 * Copies the child held by a child registration task into a map of server field names, and adds
 * fixed values for client type, guardian choice and state.
 */
package app.vaccin.ui;

import java.util.HashMap;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

public class ChildCreateValues extends HashMap<String, Object> {
    public final ConnexionActivity.ChildRegistrationTask source;

    public ChildCreateValues(ConnexionActivity.ChildRegistrationTask input) {
        // The task stays reachable through the public source field after the map is filled.
        source = input;
        put("check_mvaccin_mere", source.child.motherNumber);
        put("check_id_mere_enfnt", source.child.motherId);
        // Both mother id keys receive the same value.
        put("check_id_mere_enfnt2", source.child.motherId);
        put("check_telephone_mere_enfnt", source.child.motherPhone);
        put("check_localite_mere_enfnt", source.child.motherReference);
        put("nom_enfant", source.child.lastName);
        put("prenom_enfant", source.child.firstName);
        put("sexe_enfant", source.child.sex);
        put("date_nais_enfant", source.child.birthDate);
        // These three entries are constants, so every child is sent as type "enft", with "mere1"
        // and state "fait" whatever the input.
        put("type_client", "enft");
        put("check_mere_tuteur_enfnt", "mere1");
        put("state", "fait");
    }
}
