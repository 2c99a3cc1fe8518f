/*
 * A parameter map that holds just one entry: fields, mapped to the list id and display_name.
 */
package app.vaccin.ui;

import java.util.Arrays;
import java.util.HashMap;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

public class LanguageSearchParams extends HashMap<String, Object> {
    public LanguageSearchParams(ConnexionActivity.LanguageSyncTask params) {
        put("fields", Arrays.asList("id", "display_name"));
    }
}
