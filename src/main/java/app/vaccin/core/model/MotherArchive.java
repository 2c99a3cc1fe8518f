/*
 * A single id field gives table mother_archive one primary-key column.
 */
package app.vaccin.core.model;

/**
 * Marks one mother upload the server took.
 */
public class MotherArchive {
    public int id;
}
