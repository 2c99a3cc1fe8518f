package app.vaccin.ui;

import java.util.HashMap;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

public class MotherCreateValues extends HashMap<String, Object> {
    public final ConnexionActivity.MotherRegistrationInput source;

    public MotherCreateValues(ConnexionActivity.MotherRegistrationInput input) {
        source = input;
        put("nom", source.mother.name);
        put("prenom_mere", source.mother.firstName);
        put("autre_telephone_mere", source.mother.otherTelephone != null ? source.mother.otherTelephone : "");
        put("canal_notification_mere", source.mother.notificationChannel);
        // Language only applies to non-SMS channels
        if (!source.mother.notificationChannel.equalsIgnoreCase("sms")) {
            put("langue_mere", source.mother.language);
        }
        if (source.mother.education != null && !source.mother.education.equalsIgnoreCase(" ")) {
            put("instruction_mere", source.mother.education);
        }
        put("telephone", source.mother.telephone);
        put("localite_partner", source.mother.localite);
        put("type_client", "mere");
        put("check_itinerance_partner", false);
        put("state", "fait");
    }
}
