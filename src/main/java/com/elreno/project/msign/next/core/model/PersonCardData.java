/*
 * Holds the personal data of a card's holder as a mutable bean. It has seven text values and one
 * reference to the parents' data, each read and replaced through a getter and setter pair with no
 * checks or conversion.
 */
package com.elreno.project.msign.next.core.model;

/**
 * Personal data printed on a citizen card: names, gender, nationality, birth date, height,
 * country and parents; every field may be null.
 */
public class PersonCardData {

    private String givenName;

    private String surname;

    private String gender;

    private String nationality;

    /**
     * The birth date is kept as text exactly as set, so no date format is parsed or enforced here.
     */
    private String birthDate;

    /**
     * Height is also text, so no unit or numeric range is checked.
     */
    private String height;

    private String country;

    /**
     * Held by reference: the getter returns the same object the setter received, so changes made
     * to it after setting show through this card data.
     */
    private PersonParentsData parents;

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public PersonParentsData getParents() {
        return parents;
    }

    /**
     * Passing null removes the parents from this card data.
     */
    public void setParents(PersonParentsData parents) {
        this.parents = parents;
    }
}
