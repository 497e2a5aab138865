package com.elreno.project.msign.next.core.model.builder;

import com.elreno.project.msign.next.core.model.PersonParentData;
import com.elreno.project.msign.next.core.model.PersonParentsData;

/**
 * Builds a {@link PersonParentsData}: start with {@link #aPersonParentsData()}, set the values with the with* methods,
 * then call {@link #build()}. A value not set stays null.
 */
public final class PersonParentsDataBuilder {

    /**
     * There is one PersonParentsData per builder, and build() returns it directly, so a with* call
     * after build() changes that result.
     */
    private final PersonParentsData personParentsData = new PersonParentsData();

    private PersonParentsDataBuilder() {
    }

    public static PersonParentsDataBuilder aPersonParentsData() {
        return new PersonParentsDataBuilder();
    }

    public PersonParentsDataBuilder withFather(PersonParentData father) {
        personParentsData.setFather(father);
        return this;
    }

    public PersonParentsDataBuilder withMother(PersonParentData mother) {
        personParentsData.setMother(mother);
        return this;
    }

    /**
     * Nothing here checks that father or mother was set. Either one is left null if its with*
     * method was not called.
     */
    public PersonParentsData build() {
        return personParentsData;
    }
}
