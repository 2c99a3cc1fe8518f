/*
 * Each public field becomes a snake_case column, for example birthDate as birth_date;
 * MneChildCreateValues copies them into upload keys.
 */
package app.vaccin.core.model;

/**
 * A child of an enrolled mother, declared offline.
 */
public class ChildDeclaration {
    public int id;
    public String motherNumber;
    public int motherId;
    public String motherPhone;
    public int motherReference;
    public String lastName;
    public String firstName;
    public String birthDate;
    public String sex;
}
