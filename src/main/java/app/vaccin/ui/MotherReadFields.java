/*
 * Builds a map whose "fields" entry names the nine mother columns, including mvaccin_number and
 * localite_partner, requested by the mother sync task.
 */
package app.vaccin.ui;

import java.util.Arrays;
import java.util.HashMap;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

public class MotherReadFields extends HashMap<String, Object> {
    public MotherReadFields(ConnexionActivity.MotherSyncTask request) {
        put("fields", Arrays.asList(
                "id", "nom", "prenom_mere", "date_de_nais_mere",
                "telephone", "type_client", "mvaccin_number",
                "stat_gross_mere", "localite_partner"
        ));
    }
}
