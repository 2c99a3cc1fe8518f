/*
 * Deletes one local row, picked by entity class and id, through the activity's dbSession, then
 * resumes the activity's sync; subclasses only choose the class and the id.
 */
package app.vaccin.core.ui;

import app.orm.query.DeleteQuery;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

/**
 * "Supprimer et continuer": drops the local row the server refused and goes on with the sync.
 */
public abstract class RemoveRowAction implements Runnable {
    public final ConnexionActivity activity;
    public final Class<?> type;
    public final int id;

    protected RemoveRowAction(ConnexionActivity activity, Class<?> type, int id) {
        this.activity = activity;
        this.type = type;
        this.id = id;
    }

    @Override
    public void run() {
        activity.refreshData();
        new DeleteQuery(type, activity.dbSession).where("id").equalTo(id).delete();
        // The delete has already completed here, so the row is gone before the sync resumes.
        activity.syncNextLocal();
    }
}
