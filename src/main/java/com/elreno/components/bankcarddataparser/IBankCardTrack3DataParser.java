/*
 * Binds the generic track parser to BankCardTrack3 results.
 */
package com.elreno.components.bankcarddataparser;

import com.elreno.components.bankcarddataparser.type.track.BankCardTrack3;

public interface IBankCardTrack3DataParser extends IBankCardTrackDataParser<BankCardTrack3>
{

}
