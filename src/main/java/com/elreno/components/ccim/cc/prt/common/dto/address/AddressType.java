/*
 * Address kinds; DomesticAddressData sets DOMESTIC in its constructor.
 */
package com.elreno.components.ccim.cc.prt.common.dto.address;

public enum AddressType 
{
    DOMESTIC, FOREIGN
}
