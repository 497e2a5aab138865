/*
 * Parses track 1 with one regex that must match the whole trimmed input from its first character.
 * The captured groups become a BankCardTrack1, and null is returned for null or non-matching
 * input.
 */
package com.elreno.components.bankcarddataparser.impl;

import com.elreno.components.bankcarddataparser.IBankCardTrack1DataParser;
import com.elreno.components.bankcarddataparser.type.track.BankCardTrack1;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BankCardTrack1DataParserImpl implements IBankCardTrack1DataParser {

	/**
	 * When expiry or service code is absent, group 5 or 6 holds a literal &. For example,
	 * %B1234&DOE&2512101XYZ_ gives PAN 1234, name DOE, expiry 2512, service code 101 and
	 * discretionary data XYZ.
	 */
	private static final Pattern trackPattern = Pattern
			.compile("(%([A-Z])([0-9]{1,19})\\&([^\\&]{2,26})\\&([0-9]{4}|\\&)([0-9]{3}|\\&)([^\\_]+)\\_)([\\t\\n\\r ]|.)*");

	@Override
	public BankCardTrack1 parseRawData(String rawData) {

		if (rawData == null) {
			return null;
		}

		rawData = rawData.trim();

		Matcher matcher = trackPattern.matcher(rawData);
		if (matcher.matches()) {
			String trackData = matcher.group(1);
			String formatCode = matcher.group(2);
			String primaryAccountNumber = matcher.group(3);
			String name = matcher.group(4);
			String expirationDate = matcher.group(5);
			String serviceCode = matcher.group(6);
			String discretionaryData = matcher.group(7);
			return new BankCardTrack1(trackData, formatCode, primaryAccountNumber, name, expirationDate, serviceCode,
					discretionaryData);
		}

		return null;
	}
}
