/*
 * Stored in table person_record. VaccineAdapter shows every field except id, and
 * BaseActivity.selectedRecord holds the chosen one.
 */
package app.vaccin.core.model;

/**
 * An appointment downloaded from calendar.event.
 */
public class PersonRecord {
    public int id;
    public String ownerNumber;
    public String ownerName;
    public String ownerFirstName;
    public String vaccine;
    public String natureDose;
    public String scheduledDate;
}
