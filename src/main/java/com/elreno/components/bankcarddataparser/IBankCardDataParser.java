package com.elreno.components.bankcarddataparser;

import com.elreno.components.bankcarddataparser.type.BankCardData;
import com.elreno.components.bankcarddataparser.type.track.BankCardTracks;

/**
 * Splits one raw swipe string into its three magnetic tracks and maps them to card and bank
 * account data.
 */
public interface IBankCardDataParser
{

	/**
	 * Parses the raw data into tracks
	 * 
	 * @param bankCardRawData
	 *            card raw data
	 * @return all the tracks that were parsed
	 */
	BankCardTracks parseRawTrackData(String bankCardRawData);

	/**
	 * Parses the raw data into BankCardData
	 * 
	 * @param bankCardRawData
	 *            raw data
	 * @return the BankCardData that was parsed
	 */
	BankCardData parseRawTrackDataToBankData(String bankCardRawData);

}
