/*
 * Checked exception carrying only a message; most card service operations declare it.
 */
package com.elreno.components.ccim.cc.prt.common.exception;

public class AppletSelectionException extends Exception
{
	private static final long serialVersionUID = -6785862737123554822L;

	public AppletSelectionException(String message) {
		super(message);
	}
}
