/*
 * Only an id field, so its table child_archive has a single primary-key column.
 */
package app.vaccin.core.model;

/**
 * Marks one child upload the server took.
 */
public class ChildArchive {
    public int id;
}
