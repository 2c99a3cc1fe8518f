/*
 * Passes the task's pregnancy to the protected constructor of PregnancyCreateValues, so it sends
 * the same six entries.
 */
package app.vaccin.core.ui;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

/**
 * The crm.grossesse values of the pregnancy of a mother the sync has just enrolled.
 */
public class MotherMneCreateValues extends PregnancyCreateValues {
    public MotherMneCreateValues(ConnexionActivity.PregnancyMneCreateTask task) {
        super(task.pregnancy);
    }
}
