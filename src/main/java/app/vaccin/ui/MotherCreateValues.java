/*
 * Turns the mother held by a registration task into a map of server field names; some entries
 * depend on the channel and education level, and type, roaming flag and state are fixed.
 */
package app.vaccin.ui;

import java.util.HashMap;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

public class MotherCreateValues extends HashMap<String, Object> {
    public final ConnexionActivity.MotherRegistrationTask source;

    public MotherCreateValues(ConnexionActivity.MotherRegistrationTask input) {
        source = input;
        put("nom", source.mother.lastName);
        put("prenom_mere", source.mother.firstName);
        // A null second phone becomes an empty string, so this key is always present.
        put("autre_telephone_mere", source.mother.otherPhone != null ? source.mother.otherPhone : "");
        put("canal_notification_mere", source.mother.channel);
        // Language only applies to non-SMS channels
        if (!source.mother.channel.equalsIgnoreCase("sms")) {
            // Reached only when channel is not "sms" in any letter case; channel must be non-null,
            // since equalsIgnoreCase is called on it.
            put("langue_mere", source.mother.languageId);
        }
        // Education level is left out when null or exactly one space; an empty string is still
        // stored.
        if (source.mother.educationLevel != null && !source.mother.educationLevel.equalsIgnoreCase(" ")) {
            put("instruction_mere", source.mother.educationLevel);
        }
        put("telephone", source.mother.phone);
        put("localite_partner", source.mother.localityId);
        // Every mother is sent as type "mere", non-roaming, with state "fait".
        put("type_client", "mere");
        put("check_itinerance_partner", false);
        put("state", "fait");
    }
}
