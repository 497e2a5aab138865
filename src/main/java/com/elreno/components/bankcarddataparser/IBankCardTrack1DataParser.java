/*
 * Binds the generic track parser to BankCardTrack1 results.
 */
package com.elreno.components.bankcarddataparser;

import com.elreno.components.bankcarddataparser.type.track.BankCardTrack1;

public interface IBankCardTrack1DataParser extends IBankCardTrackDataParser<BankCardTrack1>
{

}
