/*
 * Binds the generic track parser to BankCardTrack2 results.
 */
package com.elreno.components.bankcarddataparser;

import com.elreno.components.bankcarddataparser.type.track.BankCardTrack2;

public interface IBankCardTrack2DataParser extends IBankCardTrackDataParser<BankCardTrack2>
{

}
