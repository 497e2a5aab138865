/*
 * Extracts track 3 fields with one regex that must run to the end of the trimmed input, so nothing
 * may follow the closing _. Null is returned for null or unmatched input.
 */
package com.elreno.components.bankcarddataparser.impl;

import com.elreno.components.bankcarddataparser.IBankCardTrack3DataParser;
import com.elreno.components.bankcarddataparser.type.track.BankCardTrack3;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BankCardTrack3DataParserImpl implements IBankCardTrack3DataParser {

	/**
	 * Groups 3 to 5 split the first digit run by backtracking: two digits, then up to two, then
	 * the rest. So 010135 yields issuer identifier 35, which BankCardDataParserImpl later
	 * left-pads to 0035.
	 */
	private static final Pattern trackPattern = Pattern.compile(".*[\\t\\n\\r ]?((\u00e7|\u00bb)([0-9]{2})([0-9]{1,2})"
			+ "([0-9]{1,5})\\\u00ab([0-9]{1,19})\\\u00ab([0-9]{3})([0-9]{3})([0-9]{1})" + "([0-9]{4})([0-9]{4})([0-9]{4})"
			+ "([0-9]{2})([0-9]{1})([0-9]{6})([0-9]{1})" + "([0-9]{2})([0-9]{2})([0-9]{2})([0-9]{4})([0-9]{1})"
			+ "\\\u00ab([0-9]*)\\\u00ab([0-9]*)\\\u00ab([0-9]{1})([0-9]{6})([0-9]{4})?([0-9]{8})?([0-9]{3})?([0-9]{3})?([^\\_]*)\\_)");

	@Override
	public BankCardTrack3 parseRawData(String rawData) {

		if (rawData == null) {
			return null;
		}

		rawData = rawData.trim();

		Matcher matcher = trackPattern.matcher(rawData);
		if (matcher.matches()) {
			String trackData = matcher.group(1);
			String issuerIdentifier = matcher.group(5);
			// Group 22 is the first digit run after the third separator.
			String firstSubsidiaryAccountNumber = matcher.group(22);
			String countryCode = matcher.group(7);
			String currencyCode = matcher.group(8);
			String discretionaryData = matcher.group(30);
			return new BankCardTrack3(trackData, issuerIdentifier, firstSubsidiaryAccountNumber, countryCode,
					currencyCode, discretionaryData);
		}

		return null;
	}

}
