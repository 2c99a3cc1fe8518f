/*
 * MotherIdCreateValues sends lastName, firstName, phone and age; status is not sent.
 */
package app.vaccin.core.model;

/**
 * A pregnant mother not yet enrolled, recorded offline.
 */
public class MotherRecord {
    public int id;
    public String lastName;
    public String firstName;
    public String phone;
    public int age;
    public String status;
}
