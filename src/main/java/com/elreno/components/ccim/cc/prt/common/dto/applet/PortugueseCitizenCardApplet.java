/*
 * Lists the two applet kinds that getCitizenCardAppletType can report.
 */
package com.elreno.components.ccim.cc.prt.common.dto.applet;

public enum PortugueseCitizenCardApplet
{
	IAS07,
	IAS5,
}
