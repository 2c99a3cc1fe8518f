/*
 * One row of mother_declaration holds both the mother's and the child's details; languageId and
 * localityId are ints, so a NULL column reads back as 0.
 */
package app.vaccin.core.model;

/**
 * A new mother and her child, declared offline.
 */
public class MotherDeclaration {
    public int id;
    public String lastName;
    public String firstName;
    public String channel;
    public int languageId;
    public String educationLevel;
    public String phone;
    public String otherPhone;
    public int localityId;
    public String childLastName;
    public String childFirstName;
    public String childBirthDate;
    public String sex;
}
