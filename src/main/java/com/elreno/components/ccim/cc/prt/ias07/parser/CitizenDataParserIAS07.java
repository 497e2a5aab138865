/*
 * Maps the citizen data file into a CitizenData object by reading fixed-width text fields at fixed
 * byte offsets through CitizenCardStringUtils.stringFromCard. Null or empty input is logged and
 * rejected with InvalidCitizenDataException. Otherwise every field is read first and then copied
 * into a new DTO with no further checks. The text fields end at byte 1282, where the MRZ lines
 * read by the MRZ parser begin.
 */
package com.elreno.components.ccim.cc.prt.ias07.parser;

import com.elreno.components.ccim.cc.prt.common.dto.citizen.CitizenData;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidCitizenDataException;
import com.elreno.components.ccim.cc.prt.common.utils.card.CitizenCardStringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CitizenDataParserIAS07 {

    private final static Logger logger = LoggerFactory.getLogger(CitizenDataParserIAS07.class);

    // Avoid default constructor
    private CitizenDataParserIAS07() {
    }

    public static CitizenData getCitizenDataFromCitizenCardCitizenData(byte[] citizenData) throws InvalidCitizenDataException {

        if (citizenData == null || citizenData.length == 0) {
            logger.error("Invalid citizen data file content: null or empty");
            throw new InvalidCitizenDataException("Invalid citizen data file content: null or empty");
        }

        // Widths are byte counts: docIssuingEntity spans bytes 0 to 39 and docCountry spans 40 to
        // 119. Bytes 198 to 213, between docPAN and docVersion, are not read by this method.
        String docIssuingEntity = CitizenCardStringUtils.stringFromCard(citizenData, 0, 40);
        String docCountry = CitizenCardStringUtils.stringFromCard(citizenData, 40, 80);
        String docType = CitizenCardStringUtils.stringFromCard(citizenData, 120, 34);
        String docNumber = CitizenCardStringUtils.stringFromCard(citizenData, 154, 28);
        String docPAN = CitizenCardStringUtils.stringFromCard(citizenData, 182, 16);
        String docVersion = CitizenCardStringUtils.stringFromCard(citizenData, 214, 16);
        String docIssuanceDate = CitizenCardStringUtils.stringFromCard(citizenData, 230, 20);
        String docRequestOffice = CitizenCardStringUtils.stringFromCard(citizenData, 250, 60);
        String docExpiryDate = CitizenCardStringUtils.stringFromCard(citizenData, 310, 20);
        String surname = CitizenCardStringUtils.stringFromCard(citizenData, 330, 120);
        String givenName = CitizenCardStringUtils.stringFromCard(citizenData, 450, 120);
        String sex = CitizenCardStringUtils.stringFromCard(citizenData, 570, 2);
        String nationality = CitizenCardStringUtils.stringFromCard(citizenData, 572, 6);
        String dateOfBirth = CitizenCardStringUtils.stringFromCard(citizenData, 578, 20);
        String height = CitizenCardStringUtils.stringFromCard(citizenData, 598, 8);
        String motherSurname = CitizenCardStringUtils.stringFromCard(citizenData, 624, 120);
        String motherGivenName = CitizenCardStringUtils.stringFromCard(citizenData, 744, 120);
        String fatherSurname = CitizenCardStringUtils.stringFromCard(citizenData, 864, 120);
        String fatherGivenName = CitizenCardStringUtils.stringFromCard(citizenData, 984, 120);
        // civilIdentificationNumber is read out of source order. Its range, 606 to 623, sits
        // between height (598 to 605) and motherSurname (from 624). The layout is therefore
        // contiguous from sex at 570 to fatherGivenName, which ends at 1104.
        String civilIdentificationNumber = CitizenCardStringUtils.stringFromCard(citizenData, 606, 18);
        // taxNumber at 1104 starts right where fatherGivenName ends. additionalInfo, at 1162 with
        // width 120, closes the text block at 1282.
        String taxNumber = CitizenCardStringUtils.stringFromCard(citizenData, 1104, 18);
        String socialSecurityNumber = CitizenCardStringUtils.stringFromCard(citizenData, 1122, 22);
        String nationalHealthNumber = CitizenCardStringUtils.stringFromCard(citizenData, 1144, 18);
        String additionalInfo = CitizenCardStringUtils.stringFromCard(citizenData, 1162, 120);

        // No parsing or date conversion happens here; dates, height and sex stay as whatever
        // strings stringFromCard returns.
        CitizenData citizenDataObj = new CitizenData();
        citizenDataObj.setDocIssuingEntity(docIssuingEntity);
        citizenDataObj.setDocCountry(docCountry);
        citizenDataObj.setDocType(docType);
        citizenDataObj.setDocNumber(docNumber);
        citizenDataObj.setDocPAN(docPAN);
        citizenDataObj.setDocVersion(docVersion);
        citizenDataObj.setDocIssuanceDate(docIssuanceDate);
        citizenDataObj.setDocRequestOffice(docRequestOffice);
        citizenDataObj.setDocExpiryDate(docExpiryDate);
        citizenDataObj.setSurname(surname);
        citizenDataObj.setGivenName(givenName);
        citizenDataObj.setSex(sex);
        citizenDataObj.setNationality(nationality);
        citizenDataObj.setDateOfBirth(dateOfBirth);
        citizenDataObj.setHeight(height);
        citizenDataObj.setMotherSurname(motherSurname);
        citizenDataObj.setMotherGivenName(motherGivenName);
        citizenDataObj.setFatherSurname(fatherSurname);
        citizenDataObj.setFatherGivenName(fatherGivenName);
        citizenDataObj.setCivilIdentificationNumber(civilIdentificationNumber);
        citizenDataObj.setTaxNumber(taxNumber);
        citizenDataObj.setSocialSecurityNumber(socialSecurityNumber);
        citizenDataObj.setNationalHealthNumber(nationalHealthNumber);
        citizenDataObj.setAdditionalInfo(additionalInfo);

        return citizenDataObj;
    }
}
