/*
 * Deletes the local VaccinationRecord row whose id is read from the record once, when the action
 * is built.
 */
package app.vaccin.core.ui;

import app.vaccin.core.model.VaccinationRecord;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

public class RemoveVaccinationAction extends RemoveRowAction {
    public RemoveVaccinationAction(ConnexionActivity activity, VaccinationRecord record) {
        super(activity, VaccinationRecord.class, record.id);
    }
}
