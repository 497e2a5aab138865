/*
 * Fills one CardData through chained calls. Each with* method passes its value to the matching
 * setter on the single instance the builder created, then returns the builder so calls can be
 * chained; build hands back that instance.
 */
package com.elreno.project.msign.next.core.model.builder;

import com.elreno.project.msign.next.core.model.CardData;

/**
 * Builds a {@link CardData}: start with {@link #aCardData()}, set the values with the with* methods,
 * then call {@link #build()}. A value not set stays null.
 */
public final class CardDataBuilder {

    /**
     * There is one instance per builder. Calling build twice returns the same object, and with*
     * calls made after build still change it.
     */
    private final CardData cardData = new CardData();

    private CardDataBuilder() {
    }

    public static CardDataBuilder aCardData() {
        return new CardDataBuilder();
    }

    public CardDataBuilder withDocNumber(String docNumber) {
        cardData.setDocNumber(docNumber);
        return this;
    }

    public CardDataBuilder withDocType(String docType) {
        cardData.setDocType(docType);
        return this;
    }

    public CardDataBuilder withDocVersion(String docVersion) {
        cardData.setDocVersion(docVersion);
        return this;
    }

    /**
     * Dates are passed in as text and stored unparsed, like every other value here.
     */
    public CardDataBuilder withEmissionDate(String emissionDate) {
        cardData.setEmissionDate(emissionDate);
        return this;
    }

    public CardDataBuilder withEmissionEntity(String emissionEntity) {
        cardData.setEmissionEntity(emissionEntity);
        return this;
    }

    public CardDataBuilder withRequestLocation(String requestLocation) {
        cardData.setRequestLocation(requestLocation);
        return this;
    }

    public CardDataBuilder withPan(String pan) {
        cardData.setPan(pan);
        return this;
    }

    public CardDataBuilder withExpiryDate(String expiryDate) {
        cardData.setExpiryDate(expiryDate);
        return this;
    }

    /**
     * Returns the held instance itself, not a copy, and checks no required values.
     */
    public CardData build() {
        return cardData;
    }
}
