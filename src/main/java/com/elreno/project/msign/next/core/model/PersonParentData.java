package com.elreno.project.msign.next.core.model;

/**
 * Given name and surname of one parent of the card holder; either may be null.
 */
public class PersonParentData {

    /**
     * The two names are independent, so a parent may have only one of them set.
     */
    private String givenName;

    private String surname;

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
}
