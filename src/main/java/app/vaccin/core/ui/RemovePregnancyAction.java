/*
 * Deletes the local PregnancyRecord row whose id is read from the record once, when the action is
 * built.
 */
package app.vaccin.core.ui;

import app.vaccin.core.model.PregnancyRecord;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

public class RemovePregnancyAction extends RemoveRowAction {
    public RemovePregnancyAction(ConnexionActivity activity, PregnancyRecord record) {
        super(activity, PregnancyRecord.class, record.id);
    }
}
