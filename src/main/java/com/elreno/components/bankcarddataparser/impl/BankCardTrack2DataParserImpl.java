/*
 * Finds track 2 inside the trimmed input with a regex and maps its groups to a BankCardTrack2,
 * returning null for null or unmatched input.
 */
package com.elreno.components.bankcarddataparser.impl;

import com.elreno.components.bankcarddataparser.IBankCardTrack2DataParser;
import com.elreno.components.bankcarddataparser.type.track.BankCardTrack2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BankCardTrack2DataParserImpl implements IBankCardTrack2DataParser {

	/**
	 * Because . stops at line breaks, only one break character may separate the track from the
	 * text before or after it. After the PAN separator come four expiry digits, three service-code
	 * digits, and five digits returned as discretionary data.
	 */
	private static final Pattern trackPattern = Pattern
			.compile(
					".*[\\t\\n\\r ]?(\u00e7([0-9]{1,19})\u00ab([0-9]{4})([0-9]{3})([0-9]{5})([0-9]{0,8})\\_)[\\t\\n\\r ]?.*");

	@Override
	public BankCardTrack2 parseRawData(String rawData) {

		if (rawData == null) {
			return null;
		}

		rawData = rawData.trim();

		Matcher matcher = trackPattern.matcher(rawData);
		if (matcher.matches()) {
			String trackData = matcher.group(1);
			String pan = matcher.group(2);
			String expirationDate = matcher.group(3);
			String serviceCode = matcher.group(4);
			String discretionaryData = matcher.group(5);
			return new BankCardTrack2(trackData, pan, expirationDate, serviceCode, discretionaryData);
		}

		return null;
	}
}
