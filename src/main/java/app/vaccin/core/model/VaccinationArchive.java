/*
 * Only an id, so table vaccination_archive has just that INTEGER PRIMARY KEY column.
 */
package app.vaccin.core.model;

/**
 * Marks one vaccination upload the server took.
 */
public class VaccinationArchive {
    public int id;
}
