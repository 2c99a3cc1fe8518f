/*
 * Just an id, so table pregnancy_archive holds nothing but its key.
 */
package app.vaccin.core.model;

/**
 * Marks one pregnancy upload the server took.
 */
public class PregnancyArchive {
    public int id;
}
