/*
 * Offers a choice among card terminals as a GENERIC callback, with index 0 as the default.
 */
package com.elreno.project.msign.next.common.device.domain;

import com.elreno.components.smartcard.CardTerminal;

import java.util.List;

/**
 * {@link CardTerminal} choice callback.
 */
public class TerminalChoiceCallback extends SingleChoiceCallback<CardTerminal> {
    private static final long serialVersionUID = 1L;

    public TerminalChoiceCallback(String prompt, List<CardTerminal> choices) {
        super(Type.GENERIC, prompt, choices, 0);
    }

    /**
     * Matches the given terminal to a list entry by name rather than by equals, and selects the
     * first match. If no name matches, the previous selection is kept.
     */
    @Override
    public void setSelectedChoice(CardTerminal choice) {
    	final List<CardTerminal> choices = getChoices();
    	
    	for (int i = 0; i < choices.size(); i++) {
			final CardTerminal terminal = choices.get(i);
			
			if (terminal.getName().equals(choice.getName())) {
				setSelectedIndex(i);
				
				break;
			}
		}
    }
}
