/*
 * Fills one PersonCardData through chained calls. Each with* method forwards its value to the
 * matching setter on a single instance and returns the builder. build returns that same instance.
 * Text values pass through unchanged, and the parents are attached as the object given.
 */
package com.elreno.project.msign.next.core.model.builder;

import com.elreno.project.msign.next.core.model.PersonCardData;
import com.elreno.project.msign.next.core.model.PersonParentsData;

/**
 * Builds a {@link PersonCardData}: start with {@link #aPersonCardData()}, set the values with the with* methods,
 * then call {@link #build()}. A value not set stays null.
 */
public final class PersonCardDataBuilder {

    /**
     * One instance per builder: repeated build calls return the same object, and it can still be
     * changed through this builder afterwards.
     */
    private final PersonCardData personCardData = new PersonCardData();

    private PersonCardDataBuilder() {
    }

    public static PersonCardDataBuilder aPersonCardData() {
        return new PersonCardDataBuilder();
    }

    public PersonCardDataBuilder withGivenName(String givenName) {
        personCardData.setGivenName(givenName);
        return this;
    }

    public PersonCardDataBuilder withSurname(String surname) {
        personCardData.setSurname(surname);
        return this;
    }

    public PersonCardDataBuilder withGender(String gender) {
        personCardData.setGender(gender);
        return this;
    }

    public PersonCardDataBuilder withNationality(String nationality) {
        personCardData.setNationality(nationality);
        return this;
    }

    /**
     * The birth date is stored as given text; no format is parsed or checked.
     */
    public PersonCardDataBuilder withBirthDate(String birthDate) {
        personCardData.setBirthDate(birthDate);
        return this;
    }

    public PersonCardDataBuilder withHeight(String height) {
        personCardData.setHeight(height);
        return this;
    }

    public PersonCardDataBuilder withCountry(String country) {
        personCardData.setCountry(country);
        return this;
    }

    /**
     * The parents object is attached by reference. It can come from PersonParentsDataBuilder, and
     * changes to it after this call show in the built card data.
     */
    public PersonCardDataBuilder withParents(PersonParentsData parents) {
        personCardData.setParents(parents);
        return this;
    }

    /**
     * No value is required before building.
     */
    public PersonCardData build() {
        return personCardData;
    }
}
