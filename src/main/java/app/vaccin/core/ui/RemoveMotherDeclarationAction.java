package app.vaccin.core.ui;

import app.orm.query.DeleteQuery;
import app.vaccin.core.model.MotherDeclaration;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

/**
 * "Supprimer et continuer": drops the local row the server refused and goes on with the sync.
 */
public class RemoveMotherDeclarationAction implements Runnable {
    public final ConnexionActivity activity;
    public final MotherDeclaration record;

    public RemoveMotherDeclarationAction(ConnexionActivity activity, MotherDeclaration record) {
        this.activity = activity;
        this.record = record;
    }

    @Override
    public void run() {
        activity.refreshData();
        new DeleteQuery(MotherDeclaration.class, activity.dbSession).where("id").equalTo(record.id).delete();
        activity.syncNextLocal();
    }
}
