/*
 * Names the T0 and T1 card transmission protocols, plus an UNKNOWN value.
 */
package com.elreno.components.ccim.common.dto;

public enum ICCTransmissionProtocol {

    T0,
    T1,
    UNKNOWN;
    
}
