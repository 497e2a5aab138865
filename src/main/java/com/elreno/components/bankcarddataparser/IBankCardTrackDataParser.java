package com.elreno.components.bankcarddataparser;

/**
 * 
 * Parses the raw data of a single card track
 *
 */
public interface IBankCardTrackDataParser<T>
{

	/**
	 * Parses the raws track data.
	 * 
	 * @param rawData
	 * @return The parsed track data, or null if the track was not found
	 */
	T parseRawData(String rawData);
}
