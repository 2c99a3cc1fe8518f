/*
 * Stored in table locality, with the columns id and label.
 */
package app.vaccin.core.model;

/**
 * A locality (crm.localite) of the agent's area.
 */
public class Locality {
    public int id;
    public String label;
}
