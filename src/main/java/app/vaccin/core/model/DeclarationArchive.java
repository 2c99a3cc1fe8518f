/*
 * Holds just an id, so its table declaration_archive has one INTEGER PRIMARY KEY column.
 */
package app.vaccin.core.model;

/**
 * Marks one declaration upload the server took.
 */
public class DeclarationArchive {
    public int id;
}
