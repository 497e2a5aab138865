package com.elreno.project.msign.next.core.model.builder;

import com.elreno.project.msign.next.core.model.PersonParentData;

/**
 * Builds a {@link PersonParentData}: start with {@link #aPersonParentData()}, set the values with the with* methods,
 * then call {@link #build()}. A value not set stays null.
 */
public final class PersonParentDataBuilder {

    /**
     * build() returns this same instance. Use one builder per parent: reusing it for the second
     * parent would overwrite the first parent's names.
     */
    private final PersonParentData personParentData = new PersonParentData();

    private PersonParentDataBuilder() {
    }

    public static PersonParentDataBuilder aPersonParentData() {
        return new PersonParentDataBuilder();
    }

    public PersonParentDataBuilder withGivenName(String givenName) {
        personParentData.setGivenName(givenName);
        return this;
    }

    public PersonParentDataBuilder withSurname(String surname) {
        personParentData.setSurname(surname);
        return this;
    }

    public PersonParentData build() {
        return personParentData;
    }
}
