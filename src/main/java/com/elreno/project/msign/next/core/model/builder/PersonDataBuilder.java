/*
 * Assembles one PersonData from its parts through chained calls. The identification, card-print
 * and card data objects are attached as given, together with the photo bytes and a free text
 * value. build returns the single instance that every with* call filled.
 */
package com.elreno.project.msign.next.core.model.builder;

import com.elreno.project.msign.next.core.model.CardData;
import com.elreno.project.msign.next.core.model.PersonCardData;
import com.elreno.project.msign.next.core.model.PersonData;
import com.elreno.project.msign.next.core.model.PersonIdData;

/**
 * Builds a {@link PersonData}: start with {@link #aPersonData()}, set the values with the with* methods,
 * then call {@link #build()}. A value not set stays null.
 */
public final class PersonDataBuilder {

    /**
     * Shared by all with* calls, so building twice yields the same object.
     */
    private final PersonData personData = new PersonData();

    private PersonDataBuilder() {
    }

    public static PersonDataBuilder aPersonData() {
        return new PersonDataBuilder();
    }

    /**
     * The parts can be made with PersonIdDataBuilder, PersonCardDataBuilder and CardDataBuilder,
     * and are attached as those objects, not copied here.
     */
    public PersonDataBuilder withPersonIdData(PersonIdData personIdData) {
        personData.setPersonIdData(personIdData);
        return this;
    }

    public PersonDataBuilder withPersonCardData(PersonCardData personCardData) {
        personData.setPersonCardData(personCardData);
        return this;
    }

    public PersonDataBuilder withCardData(CardData cardData) {
        personData.setCardData(cardData);
        return this;
    }

    public PersonDataBuilder withPhoto(byte[] photo) {
        personData.setPhoto(photo);
        return this;
    }

    public PersonDataBuilder withOtherData(String otherData) {
        personData.setOtherData(otherData);
        return this;
    }

    /**
     * Returns the instance itself; unset parts stay null for callers to handle.
     */
    public PersonData build() {
        return personData;
    }
}
