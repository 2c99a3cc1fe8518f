/*
 * PregnancyCreateValues sends code, motherId, phone, age and status; motherName and
 * motherFirstName stay local.
 */
package app.vaccin.core.model;

/**
 * A pregnancy (crm.grossesse) of an enrolled mother, recorded offline.
 */
public class PregnancyRecord {
    public int id;
    public String code;
    public int motherId;
    public String motherName;
    public String motherFirstName;
    public String phone;
    public int age;
    public String status;
}
