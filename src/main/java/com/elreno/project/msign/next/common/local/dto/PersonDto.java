/*
 * Groups a person's ID, card, address and photo parts, plus free-text otherData, into one object.
 * Each part is set on its own, and any part may be null.
 */
package com.elreno.project.msign.next.common.local.dto;

public class PersonDto {

    private PersonIdDto personIdDto;
    private PersonCardDto personCardDto;
    private CardDto cardDto;
    private AddressDto addressDto;
    /**
     * The setter stores the caller's array and the getter returns that same array, so a change
     * made through either reference is seen by every holder.
     */
    private byte[] photo;
    private String otherData;

    public PersonIdDto getPersonIdDto() {
        return personIdDto;
    }

    public void setPersonIdDto(PersonIdDto personIdDto) {
        this.personIdDto = personIdDto;
    }

    public PersonCardDto getPersonCardDto() {
        return personCardDto;
    }

    public void setPersonCardDto(PersonCardDto personCardDto) {
        this.personCardDto = personCardDto;
    }

    public CardDto getCardDto() {
        return cardDto;
    }

    public void setCardDto(CardDto cardDto) {
        this.cardDto = cardDto;
    }

    public AddressDto getAddressDto() {
        return addressDto;
    }

    public void setAddressDto(AddressDto addressDto) {
        this.addressDto = addressDto;
    }

    public byte[] getPhoto() {
        return photo;
    }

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
