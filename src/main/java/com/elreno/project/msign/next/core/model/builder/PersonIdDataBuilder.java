package com.elreno.project.msign.next.core.model.builder;

import com.elreno.project.msign.next.core.model.PersonIdData;

/**
 * Builds a {@link PersonIdData}: start with {@link #aPersonIdData()}, set the values with the with* methods,
 * then call {@link #build()}. A value not set stays null.
 */
public final class PersonIdDataBuilder {

    /**
     * build() returns this same instance rather than a copy, so calling a with* method after
     * build() also changes the object already handed out.
     */
    private final PersonIdData personIdData = new PersonIdData();

    private PersonIdDataBuilder() {
    }

    public static PersonIdDataBuilder aPersonIdData() {
        return new PersonIdDataBuilder();
    }

    public PersonIdDataBuilder withIdDocNumber(String idDocNumber) {
        personIdData.setIdDocNumber(idDocNumber);
        return this;
    }

    public PersonIdDataBuilder withTaxNumber(String taxNumber) {
        personIdData.setTaxNumber(taxNumber);
        return this;
    }

    public PersonIdDataBuilder withSocialSecurityNumber(String socialSecurityNumber) {
        personIdData.setSocialSecurityNumber(socialSecurityNumber);
        return this;
    }

    public PersonIdDataBuilder withNationalHealthServiceNumber(String nationalHealthServiceNumber) {
        personIdData.setNationalHealthServiceNumber(nationalHealthServiceNumber);
        return this;
    }

    /**
     * Calling build() twice returns the same object twice. Use a new builder for each
     * PersonIdData.
     */
    public PersonIdData build() {
        return personIdData;
    }
}
