/*
 * Passes the ChildDeclaration class and the record's id to RemoveRowAction; only the id is taken
 * from record.
 */
package app.vaccin.core.ui;

import app.vaccin.core.model.ChildDeclaration;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

public class RemoveChildAction extends RemoveRowAction {
    public RemoveChildAction(ConnexionActivity activity, ChildDeclaration record) {
        super(activity, ChildDeclaration.class, record.id);
    }
}
