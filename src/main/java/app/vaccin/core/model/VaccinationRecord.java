/*
 * Stored in table vaccination_record. appointmentId is an int and reads back as 0 when its column
 * is NULL.
 */
package app.vaccin.core.model;

/**
 * A vaccination recorded offline, waiting for the sync.
 */
public class VaccinationRecord {
    public int id;
    public int appointmentId;
    public String vaccine;
    public String doseNature;
    public String details;
    public String plannedDate;
    public String effectiveDate;
    public String status;
    public String ownerFullName;
    public String reference;
}
