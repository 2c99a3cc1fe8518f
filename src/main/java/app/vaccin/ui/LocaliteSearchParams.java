/*
 * Map preloaded with a single "fields" entry listing the two names id and libelle_localite.
 */
package app.vaccin.ui;

import java.util.Arrays;
import java.util.HashMap;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

public class LocaliteSearchParams extends HashMap<String, Object> {
    public LocaliteSearchParams(ConnexionActivity.LocalitySyncTask params) {
        put("fields", Arrays.asList("id", "libelle_localite"));
    }
}
