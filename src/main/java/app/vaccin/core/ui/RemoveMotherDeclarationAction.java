/*
 * Deletes the local MotherDeclaration row whose id is read from the record once, when the action
 * is built.
 */
package app.vaccin.core.ui;

import app.vaccin.core.model.MotherDeclaration;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

public class RemoveMotherDeclarationAction extends RemoveRowAction {
    public RemoveMotherDeclarationAction(ConnexionActivity activity, MotherDeclaration record) {
        super(activity, MotherDeclaration.class, record.id);
    }
}
