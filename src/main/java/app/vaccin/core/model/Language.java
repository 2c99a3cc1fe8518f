/*
 * Stored in table language, with columns id and display_name.
 */
package app.vaccin.core.model;

/**
 * A language (crm.langue).
 */
public class Language {
    public int id;
    public String displayName;
}
