/*
 * Aggregates a person's ID data, card-holder data, card data, address, photo bytes and a free-text
 * field. Each part is a nullable reference set independently.
 */
package com.elreno.project.msign.next.core.model;

public class PersonData {

    private PersonIdData personIdData;

    private PersonCardData personCardData;

    private CardData cardData;

    private PersonAddressData personAddressData;

    private byte[] photo;

    private String otherData;


    public PersonIdData getPersonIdData() {
        return personIdData;
    }

    public void setPersonIdData(PersonIdData personIdData) {
        this.personIdData = personIdData;
    }

    public PersonCardData getPersonCardData() {
        return personCardData;
    }

    public void setPersonCardData(PersonCardData personCardData) {
        this.personCardData = personCardData;
    }

    public CardData getCardData() {
        return cardData;
    }

    public void setCardData(CardData cardData) {
        this.cardData = cardData;
    }

    /**
     * The accessors are named AddressData but read and write the personAddressData field.
     */
    public PersonAddressData getAddressData() {
        return personAddressData;
    }

    public void setAddressData(PersonAddressData personAddressData) {
        this.personAddressData = personAddressData;
    }

    public byte[] getPhoto() {
        return photo;
    }

    /**
     * The photo array is stored by reference, so later changes to the caller's array show here.
     */
    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public String getOtherData() {
        return otherData;
    }

    public void setOtherData(String otherData) {
        this.otherData = otherData;
    }

}
