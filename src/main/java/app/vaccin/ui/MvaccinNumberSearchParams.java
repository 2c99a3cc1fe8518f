/*
 * Builds a map whose "fields" entry asks only for mvaccin_number, for the mother number lookup
 * task.
 */
package app.vaccin.ui;

import java.util.Arrays;
import java.util.HashMap;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

public class MvaccinNumberSearchParams extends HashMap<String, Object> {
    public MvaccinNumberSearchParams(ConnexionActivity.MotherMvaccinNumberTask params) {
        put("fields", Arrays.asList("mvaccin_number"));
    }
}
