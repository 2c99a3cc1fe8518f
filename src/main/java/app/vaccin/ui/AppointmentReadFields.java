/*
 * Builds a map whose single "fields" entry lists the eight appointment columns requested for an
 * appointment sync, from id and vaccin to the planned and effective dates.
 */
package app.vaccin.ui;

import java.util.Arrays;
import java.util.HashMap;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

public class AppointmentReadFields extends HashMap<String, Object> {
    public AppointmentReadFields(final ConnexionActivity.AppointmentSyncTask request) {
        put("fields", Arrays.asList(
                "id", "vaccin", "proprietaire_rdv_num_mvaccin", "nature_dose",
                "proprietaire_rdv_nom", "proprietaire_rdv_prenom", "rdv_date_prevue",
                "rdv_date_effective"
        ));
    }
}
