/*
 * Stored in table mother. pregnancyStatus is a Boolean, so a NULL column reads back as null, not
 * false.
 */
package app.vaccin.core.model;

/**
 * A mother (res.partner) downloaded for the agent's area.
 */
public class Mother {
    public int id;
    public String name;
    public String motherFirstName;
    public String motherBirthDate;
    public String phone;
    public String mvaccinNumber;
    public Boolean pregnancyStatus;
    public int localityId;
}
