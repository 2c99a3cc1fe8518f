package app.vaccin.core.ui;

import app.orm.query.DeleteQuery;
import app.vaccin.core.model.ChildDeclaration;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

/**
 * "Supprimer et continuer": drops the local row the server refused and goes on with the sync.
 */
public class RemoveChildAction implements Runnable {
    public final ConnexionActivity activity;
    public final ChildDeclaration record;

    public RemoveChildAction(ConnexionActivity activity, ChildDeclaration record) {
        this.activity = activity;
        this.record = record;
    }

    @Override
    public void run() {
        activity.refreshData();
        new DeleteQuery(ChildDeclaration.class, activity.dbSession).where("id").equalTo(record.id).delete();
        activity.syncNextLocal();
    }
}
