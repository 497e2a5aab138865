package com.elreno.components.bankcarddataparser.impl;

import com.elreno.components.bankcarddataparser.IBankCardDataParser;
import com.elreno.components.bankcarddataparser.IBankCardTrack1DataParser;
import com.elreno.components.bankcarddataparser.IBankCardTrack2DataParser;
import com.elreno.components.bankcarddataparser.IBankCardTrack3DataParser;
import com.elreno.components.bankcarddataparser.type.BankCardData;
import com.elreno.components.bankcarddataparser.type.track.BankCardTrack1;
import com.elreno.components.bankcarddataparser.type.track.BankCardTrack2;
import com.elreno.components.bankcarddataparser.type.track.BankCardTrack3;
import com.elreno.components.bankcarddataparser.type.track.BankCardTracks;

import org.apache.commons.lang3.StringUtils;

import us.fatehi.creditcardnumber.AccountNumber;
import us.fatehi.creditcardnumber.ExpirationDate;
import us.fatehi.creditcardnumber.Name;
import us.fatehi.creditcardnumber.ServiceCode;

/**
 * Stateless, so one instance can be shared; each call builds fresh track parsers.
 */
public class BankCardDataParserImpl implements IBankCardDataParser {

	private static final String PORTUGAL_COUNTRY_CODE = "620";

	/**
	 * Position weights for the 19 NIB digits (bank 4, branch 4, account 11); the array must keep
	 * exactly 19 entries to match checkDigit.
	 */
	private static final Integer[] weights = { 73, 17, 89, 38, 62, 45, 53, 15, 50, 5, 49, 34, 81, 76, 27, 90, 9, 30,
			3 };

	@Override
	public BankCardTracks parseRawTrackData(String rawData) {
		IBankCardTrack1DataParser bankCardTrack1DataParser = new BankCardTrack1DataParserImpl();
		IBankCardTrack2DataParser bankCardTrack2DataParser = new BankCardTrack2DataParserImpl();
		IBankCardTrack3DataParser bankCardTrack3DataParser = new BankCardTrack3DataParserImpl();
		// All three parsers read the same whole string; each finds its own track and returns null
		// when it is absent.
		BankCardTrack1 track1 = bankCardTrack1DataParser.parseRawData(rawData);
		BankCardTrack2 track2 = bankCardTrack2DataParser.parseRawData(rawData);
		BankCardTrack3 track3 = bankCardTrack3DataParser.parseRawData(rawData);
		return new BankCardTracks(track1, track2, track3);
	}

	@Override
	public BankCardData parseRawTrackDataToBankData(String rawData) {
		BankCardTracks bankCardTracks = parseRawTrackData(rawData);
		return processMagneticTracksParsedData(bankCardTracks);
	}

	private BankCardData processMagneticTracksParsedData(BankCardTracks bankCardMagneticTrack) {

		/*
		 * FROM THE MAGNETIC STRIPES
		 */
		BankCardTrack1 track1 = bankCardMagneticTrack.getTrack1();
		BankCardTrack2 track2 = bankCardMagneticTrack.getTrack2();
		BankCardTrack3 track3 = bankCardMagneticTrack.getTrack3();

		/*
		 * PAN "Primary Account Number"
		 */
		AccountNumber pan = null;
		// Track 1 wins over track 2 for PAN, expiry and service code; track 2 is read only when
		// track 1 is missing or the field is empty.
		if (track1 != null && !StringUtils.isEmpty(track1.getPrimaryAccountNumber())) {
			pan = new AccountNumber(track1.getPrimaryAccountNumber());
		} else if (track2 != null && !StringUtils.isEmpty(track2.getPrimaryAccountNumber())) {
			pan = new AccountNumber(track2.getPrimaryAccountNumber());
		}

		/*
		 * Name
		 */
		Name name = null;
		// Only track 1 has a name field, so without it name stays null.
		if (track1 != null && !StringUtils.isEmpty(track1.getName())) {
			name = new Name(track1.getName());
		}

		/*
		 * Expiration Date
		 * 
		 * In track 1 and 2
		 * 
		 * We take the first occurrence and we ignore the second
		 */
		ExpirationDate expirationDate = null;
		if (track1 != null && !StringUtils.isEmpty(track1.getExpirationDate())) {
			expirationDate = new ExpirationDate(track1.getExpirationDate());
		} else if (track2 != null && !StringUtils.isEmpty(track2.getExpirationDate())) {
			expirationDate = new ExpirationDate(track2.getExpirationDate());
		}

		/*
		 * Service Code
		 * 
		 * In track 1 and 2
		 * 
		 * We take the first occurrence and we ignore the second
		 */
		ServiceCode serviceCode = null;
		if (track1 != null && !StringUtils.isEmpty(track1.getServiceCode())) {
			serviceCode = new ServiceCode(track1.getServiceCode());
		} else if (track2 != null && !StringUtils.isEmpty(track2.getServiceCode())) {
			serviceCode = new ServiceCode(track2.getServiceCode());
		}

		/*
		 * BIN "Bank Identification Number"
		 */
		String issuerIdentifier = track3 != null ? StringUtils.leftPad(track3.getIssuerIdentifier(), 4, "0") : null;

		/*
		 * First Subsidiary Account Number
		 */
		String issuerCardSequenceNumber = track3 != null ? track3.getFirstSubsidiaryAccountNumber() : null;

		/*
		 * Country Code
		 */
		String countryCode = track3 != null ? track3.getCountryCode() : null;

		/*
		 * Currency Code
		 */
		String currencyCode = track3 != null ? track3.getCurrencyCode() : null;

		/*
		 * FROM THE ISSUER IDENTIFIER
		 */
		String issuerName;
		String nib;
		String bic;
		String bankAccountNumber;
		// The issuer code picks both the bank metadata and which branch/account split builds the
		// NIB.
		switch (StringUtils.defaultString(issuerIdentifier)) {
		case "0035":
			/*
			 * CGD "Caixa Geral de Depósitos, S.A"
			 */
			issuerName = "CGD";
			nib = generateCgdAndBesNib(issuerIdentifier, issuerCardSequenceNumber);
			bic = "CGDIPTPL";
			bankAccountNumber = calculateIbanFromBban(countryCode, nib);
			break;
		case "0033":
			/*
			 * BCP "Banco Comercial Português"
			 */
			issuerName = "BCP";
			nib = generateBcpAndSantanderNib(issuerIdentifier, issuerCardSequenceNumber);
			bic = "BCOMPTPLLEU";
			bankAccountNumber = calculateIbanFromBban(countryCode, nib);
			break;
		case "0007":
			/*
			 * BES "Novo Banco, S.A"
			 */
			issuerName = "Novo Banco";
			nib = generateCgdAndBesNib(issuerIdentifier, issuerCardSequenceNumber);
			bic = "BESCPTPLOSF";
			bankAccountNumber = calculateIbanFromBban(countryCode, nib);
			break;
		case "0018":
			/*
			 * Santander, S.A
			 */
			issuerName = "Santander";
			nib = generateBcpAndSantanderNib(issuerIdentifier, issuerCardSequenceNumber);
			bic = "TOTAPTPL";
			bankAccountNumber = calculateIbanFromBban(countryCode, nib);
			break;
		// Unknown issuers still return card data, but all bank account fields are null.
		default:
			/*
			 * unsupported issuer
			 */
			issuerName = null;
			nib = null;
			bic = null;
			bankAccountNumber = null;
			break;
		}

		return new BankCardData(pan, expirationDate, name, serviceCode, issuerIdentifier, issuerName,
				issuerCardSequenceNumber, countryCode, currencyCode, nib, bankAccountNumber, bic);
	}

	/**
	 * Yields an IBAN only for country code 620; any other, empty or null code, or a null NIB,
	 * gives null.
	 */
	private static String calculateIbanFromBban(String countryCode, String bban) {
		if (StringUtils.isEmpty(bban) || StringUtils.isEmpty(countryCode)) {
			return null;
		} else {
			if (PORTUGAL_COUNTRY_CODE.equals(countryCode)) {
				// The "50" IBAN check digits are fixed rather than computed, and the BBAN keeps
				// its internal spaces.
				return "PT50 " + bban;
			} else {
				return null;
			}
		}
	}

	/**
	 * Generates the NIB for CGD And BES.
	 * 
	 * NIB - Número de Identificação Bancária ("Bank Account Identification Number")
	 * 
	 * NIB - nnnn nnnn nnnnnnnnnnn cc, where:
	 * 
	 * nnnn: 4 first digits form the issuer code (BANCO)
	 * 
	 * nnnn: 4 second digits form the branch code (Balcão)
	 * 
	 * nnnnnnnnnnn 11 digits, including 0 if needed for the account number
	 * 
	 * cc 2 digits are the 2- digit check digit
	 */
	private static String generateCgdAndBesNib(String bankCode, String bankAccountNumber) {
		// Null, blank or all-zero sequence numbers give no NIB, so the substrings below never see
		// an empty value.
		if (!validAccountNumber(bankAccountNumber)) {
			return null;
		}

		// CGD/BES layout: the first 6 digits hold the branch in their last 4, e.g. "001234" gives
		// branch "1234". The rest is left-padded to 11 digits.
		String bankBranch = StringUtils.right(bankAccountNumber.substring(0, 6), 4);
		String accountNumber = StringUtils.leftPad(bankAccountNumber.substring(6), 11, "0");
		int cDigit = checkDigit((bankCode + bankBranch + accountNumber).toCharArray());
		String cDigitExt = StringUtils.leftPad(String.valueOf(cDigit), 2, "0");
		return bankCode + " " + bankBranch + " " + accountNumber + " " + cDigitExt;
	}

	/**
	 * Generates the NIB for BCP And Santander.
	 * 
	 * NIB - Número de Identificação Bancária ("Bank Account Identification Number")
	 * 
	 * nnnn nnnn nnnnnnnnnnn cc, where:
	 * 
	 * nnnn: 4 first digits form the issuer code (BANCO)
	 * 
	 * nnnn: 4 second digits form the branch code (Balcão)
	 * 
	 * nnnnnnnnnnn the remaining digits form the account number
	 * 
	 * cc 2 digits are the 2- digit check digit
	 */
	private static String generateBcpAndSantanderNib(String bankCode, String bankAccountNumber) {

		if (!validAccountNumber(bankAccountNumber)) {
			return null;
		}

		// BCP/Santander layout: the first 4 digits are the branch and the rest is the account,
		// with no padding. Fewer than 4 digits throws, and the account must be 11 digits long or
		// checkDigit reads the wrong digits.
		String bankBranch = bankAccountNumber.substring(0, 4);
		String accountNumber = bankAccountNumber.substring(4);
		int cDigit = checkDigit((bankCode + bankBranch + accountNumber).toCharArray());
		String cDigitExt = StringUtils.leftPad(String.valueOf(cDigit), 2, "0");
		return bankCode + " " + bankBranch + " " + accountNumber + " " + cDigitExt;
	}

	private static boolean validAccountNumber(String bankAccountNumber) {
		String bankAccountNumberTrim = (bankAccountNumber != null ? bankAccountNumber.trim() : null);
		// Whitespace is trimmed only for this check; callers still slice the untrimmed string.
		return (!StringUtils.isEmpty(bankAccountNumberTrim)) && (bankAccountNumberTrim.matches("[0]*") == false);
	}

	/**
	 * Weighted sum mod 97. A sum of 97 gives 98 - 0 = 98, and a sum of 98 gives 97, so the result
	 * is always 2 to 98. It expects at least 19 digit characters; any extra are ignored.
	 */
	private static int checkDigit(char nib[]) {
		Integer sum = 0;
		for (int i = 0; i < 19; ++i) {
			sum += Character.digit(nib[i], 10) * weights[i];
		}
		return 98 - sum % 97;
	}

}
