/*
 * Turns the raw citizen data file into a CitizenData object. The bytes are decoded as ASN.1
 * through ASN1Utils. The decoded object is expected to be a tagged object wrapping a sequence.
 * Each tagged octet string in that sequence becomes a UTF-8 string in a map keyed by its tag
 * number. The public method then reads fixed tag numbers from that map and passes them to the
 * CitizenData setters. An IOException from decoding is rethrown as InvalidCitizenDataException.
 */
package com.elreno.components.ccim.cc.prt.ias5.parser;

import com.elreno.components.ccim.cc.prt.common.dto.citizen.CitizenData;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidCitizenDataException;
import com.elreno.components.ccim.common.util.asn1.ASN1Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CitizenDataParserIAS5 {

	/************************************************
	 * Attributes
	 ***********************************************/

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(CitizenDataParserIAS5.class);

	/************************************************
	 * Constructors
	 ***********************************************/

	private CitizenDataParserIAS5() {
	}

	/************************************************
	 * Public methods
	 ***********************************************/

	/**
	 * Retrieves the citizen data found in the given citizen card citizen data file
	 * 
	 * @param citizenDataFileContent
	 *            raw byte array
	 * @return the parsed citizen data attributes
	 * @throws InvalidCitizenDataException
	 */
	public static CitizenData getCitizenDataFromCitizenCardCitizenData(byte[] citizenDataFileContent) throws InvalidCitizenDataException {

		// request input validation
		if (citizenDataFileContent == null || citizenDataFileContent.length == 0) {
			logger.error("Invalid citizen data file content: null or empty");
			throw new InvalidCitizenDataException("Invalid citizen data file content: null or empty");
		}

		Map<Integer, String> citizenDataAttributes;

		try {

			// An IOException from ASN.1 decoding is wrapped in InvalidCitizenDataException with
			// the cause kept.
			citizenDataAttributes = parseCitizenDataFromASN1Data(citizenDataFileContent);

		} catch (IOException e) {
			throw new InvalidCitizenDataException("An error occurred in asn1 citizen data parse operation", e);
		}

		// An empty map means no element of the sequence was a tagged octet string, and the data is
		// rejected. A map that lacks only some tags passes this check, and each missing tag makes
		// its lookup below return null.
		if (citizenDataAttributes.isEmpty()) {
			logger.error("Invalid citizen data: empty data attribute list");
			throw new InvalidCitizenDataException("Invalid citizen data: empty data attribute list");
		}

		// final citizen data attributes
		String docIssuingEntity = citizenDataAttributes.get(Integer.valueOf(0));
		String docCountry = citizenDataAttributes.get(Integer.valueOf(1));
		String docType = citizenDataAttributes.get(Integer.valueOf(2));
		String docNumber = citizenDataAttributes.get(Integer.valueOf(3));
		String docVersion = citizenDataAttributes.get(Integer.valueOf(4));
		String docIssuanceDate = citizenDataAttributes.get(Integer.valueOf(5));
		String docRequestOffice = citizenDataAttributes.get(Integer.valueOf(6));
		String docExpiryDate = citizenDataAttributes.get(Integer.valueOf(7));

		String surname = citizenDataAttributes.get(Integer.valueOf(8));
		String givenName = citizenDataAttributes.get(Integer.valueOf(9));
		String sex = citizenDataAttributes.get(Integer.valueOf(10));
		String nationality = citizenDataAttributes.get(Integer.valueOf(11));
		String dateOfBirth = citizenDataAttributes.get(Integer.valueOf(12));
		String height = citizenDataAttributes.get(Integer.valueOf(13));

		// Tags 14 and 15 are never read, so values under them are put in the map but not copied
		// into the result; the same holds for any tag above 24.
		String civilIdentificationNumber = citizenDataAttributes.get(Integer.valueOf(16));
		String fatherSurname = citizenDataAttributes.get(Integer.valueOf(17));
		String fatherGivenName = citizenDataAttributes.get(Integer.valueOf(18));
		String motherSurname = citizenDataAttributes.get(Integer.valueOf(19));
		String motherGivenName = citizenDataAttributes.get(Integer.valueOf(20));

		String taxNumber = citizenDataAttributes.get(Integer.valueOf(21));
		String socialSecurityNumber = citizenDataAttributes.get(Integer.valueOf(22));
		String nationalHealthNumber = citizenDataAttributes.get(Integer.valueOf(23));

		String additionalInfo = citizenDataAttributes.get(Integer.valueOf(24));

		// Each field is set from its own lookup, so an absent tag passes null to that setter and
		// no error is raised.
		CitizenData citizenDataObj = new CitizenData();

		citizenDataObj.setDocIssuingEntity(docIssuingEntity);
		citizenDataObj.setDocCountry(docCountry);
		citizenDataObj.setDocType(docType);
		citizenDataObj.setDocNumber(docNumber);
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

	/**
	 * Parses the raw citizen data file content and return a map with the data attributes (key - tag number, value - data
	 * attribute value).
	 * 
	 * @param citizenData
	 *            citizen data
	 * @return map with the attributes found in the raw citizen data
	 * @throws IOException
	 */
	private static Map<Integer, String> parseCitizenDataFromASN1Data(byte[] citizenData) throws IOException {

		// Decodes the bytes through ASN1Utils; an IOException from it propagates to the public
		// method, which wraps it.
		ASN1Primitive citizenDataASN1 = ASN1Utils.parseASN1Obj(citizenData);
		// The top-level object must be tagged. For other input BouncyCastle's getInstance throws
		// IllegalArgumentException, which the IOException handler in the caller does not catch.
		ASN1TaggedObject asn1TaggedObject = ASN1TaggedObject.getInstance(citizenDataASN1);
		// The content of the tagged object must itself be a sequence, which holds the attribute
		// elements.
		ASN1Sequence asn1Sequence = ASN1Sequence.getInstance(asn1TaggedObject.getBaseObject());

		return getCitizenDataByTAGFromCitizenDataFileASN1Sequence(asn1Sequence);
	}

	/**
	 * Process the citizen data asn1 structure and return the map with the values.
	 * 
	 * @param asn1Sequence
	 *            citizen data as sequence
	 * @return map with the attributes found in the raw citizen data
	 */
	private static Map<Integer, String> getCitizenDataByTAGFromCitizenDataFileASN1Sequence(ASN1Sequence asn1Sequence) {
		// Keyed by tag number; if two elements share a tag, the later one overwrites the earlier.
		Map<Integer, String> values = new HashMap<Integer, String>();

		Iterator<ASN1Encodable> iter = asn1Sequence.iterator();

		while (iter.hasNext()) {

			ASN1Encodable obj = iter.next();

			// Elements that are not tagged are skipped without error.
			if (obj instanceof ASN1TaggedObject) {

				ASN1TaggedObject nameData = ASN1TaggedObject.getInstance(obj);

				// Only content whose class is DEROctetString is kept; tagged elements with any
				// other content are skipped.
				if (nameData.getBaseObject() instanceof DEROctetString) {

					DEROctetString derOctetString = (DEROctetString) ASN1OctetString.getInstance(nameData.getBaseObject());

					// The octets are decoded as UTF-8; for example bytes 0x41 0x42 give "AB".
					String value = Strings.fromUTF8ByteArray(derOctetString.getOctets());

					// For example, an element tagged [3] is stored under key 3, which the public
					// method reads as the document number.
					values.put(Integer.valueOf(nameData.getTagNo()), value);
				}
			}
		}
		return values;
	}

}
