/*
 * Deletes the local MotherRecord row whose id is read from the record once, when the action is
 * built.
 */
package app.vaccin.core.ui;

import app.vaccin.core.model.MotherRecord;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

public class RemoveMotherRecordAction extends RemoveRowAction {
    public RemoveMotherRecordAction(ConnexionActivity activity, MotherRecord record) {
        super(activity, MotherRecord.class, record.id);
    }
}
