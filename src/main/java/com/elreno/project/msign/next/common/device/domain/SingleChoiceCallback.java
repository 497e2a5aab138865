package com.elreno.project.msign.next.common.device.domain;

import java.lang.reflect.Array;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Callback that allows to pick a single element out of a list.
 *
 * @param <T> type of choice elements
 */
public class SingleChoiceCallback<T> extends TypedCallbackImpl {
    private static final long serialVersionUID = 1L;
    private String prompt;
    private List<T> choices;
    private int defaultChoice;
    private int selection = -1;

    /**
     * Creates a callback with the specified prompt and list of items from which one can be selected.
     *
     * @param type Callback type
     * @param prompt prompt text
     * @param defaultChoice index of the default choice.
     */
    public SingleChoiceCallback(Type type, String prompt, int defaultChoice) {
        this(type, prompt, null, defaultChoice);
    }

    /**
     * Creates a callback with the specified prompt and list of items from which one can be selected.
     *
     * @param type Callback type
     * @param prompt prompt text
     * @param choices list of elements
     * @param defaultChoice index of choice in the list that corresponds to the default choice.
     */
    public SingleChoiceCallback(Type type, String prompt, List<T> choices, int defaultChoice) {
        super(type);

        // Rejects both null and empty prompts, though the message mentions only null.
        if( StringUtils.isEmpty(prompt)) {
            throw new IllegalArgumentException("Null prompt");
        }

        // Null or empty choices skip every check, so the default index is accepted as given until
        // choices are set.
        if( CollectionUtils.isNotEmpty(choices)) {
            for (T choice : choices) {
                if (choice == null) {
                    throw new IllegalArgumentException("Null choice inside choices");
                }
            }

            // Default must index an existing element, for example 0 to 2 for a list of three.
            if( defaultChoice < 0 || defaultChoice >= choices.size()) {
                throw new IllegalArgumentException("Invalid default choice");
            }
        }

        this.prompt = prompt;
        this.choices = choices;
        this.defaultChoice = defaultChoice;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public List<T> getChoices() {
        return choices;
    }

    public void setChoices(List<T> choices) {
        // Does not reset or recheck the selection or default index, so either may point past the
        // new list.
        this.choices = choices;
    }

    @SuppressWarnings("unchecked")
    public T[] getChoicesArray(Class<T> clazz) {
        // Sized to the list so toArray fills this array instead of allocating one; throws when
        // choices is null.
        T[] array = (T[]) Array.newInstance(clazz, choices.size());
        return choices.toArray(array);
    }

    public int getDefaultChoice() {
        return defaultChoice;
    }

	public void setSelectedIndex(int selection) {
		this.selection = selection;
	}
	
	public void setSelectedChoice(T choice) {
		// indexOf uses equals and gives -1 when the choice is missing, which clears the selection.
		setSelectedIndex(choices.indexOf(choice));
	}

    public int getSelectedIndex() {
        return selection;
    }

    public T getSelectedChoice() {
        // -1 means no selection; any other index out of range makes get throw.
        if (selection == -1) {
            return null;
        } else {
            return choices.get(selection);
        }
    }
    
    @Override
    public String toString() {
    	 return String.format("[%s, %s, %s]", prompt, choices, selection);
    }
}
