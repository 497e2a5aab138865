/*
 * Groups one instance of each track type; any of them may be null, since the constructor stores
 * its arguments unchecked.
 */
package com.elreno.components.bankcarddataparser.type.track;

public class BankCardTracks 
{
	protected final BankCardTrack1 track1;
	protected final BankCardTrack2 track2;
	protected final BankCardTrack3 track3;
	
	
	
	public BankCardTracks(BankCardTrack1 track1, BankCardTrack2 track2,
			BankCardTrack3 track3) 
	{
		this.track1 = track1;
		this.track2 = track2;
		this.track3 = track3;
	}



	public BankCardTrack1 getTrack1() 
	{
		return track1;
	}



	public BankCardTrack2 getTrack2() 
	{
		return track2;
	}



	public BankCardTrack3 getTrack3() 
	{
		return track3;
	}
	
	

}
