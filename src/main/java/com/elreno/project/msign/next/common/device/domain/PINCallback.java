package com.elreno.project.msign.next.common.device.domain;

/**
 * Pin Callback adapted for usage with certificates retrieved from SmartCard.
 * Besides the normal attributes of the TypedPasswordCallback, it contains the
 * following information:
 * <ul>
 * <li>The number of allowed PIN tries left.</li>
 * <li>The type of PIN.</li>
 * </ul>
 */
public class PINCallback extends TypedPasswordCallback {

    /**
     * -1 means the count is unknown, but the constructor always overwrites it.
     */
    private int pinTriesLeft = -1;
    private int pinType;

    /**
     * Constructor of the PINCallback.
     *
     * @param prompt
     *            the prompt used to request the PIN
     * @param echoOn
     *            true if the PIN value should be displayed, false value should
     *            be hidden
     * @param pinTriesLeft
     *            the number of remaining tries to input the PIN
     * @param pinType
     *            the type of PIN inserted
     */
    public PINCallback(String prompt, boolean echoOn, int pinTriesLeft, int pinType) {
        // Always typed as a signature callback, whatever the PIN is used for.
        super(Type.SIGNATURE, prompt, echoOn);
        this.pinTriesLeft = pinTriesLeft;
        this.pinType = pinType;
    }

    /**
     * Returns the callback prompt. If one or no pin tries are left appends a warning
     * pin.triesleft at the end of the prompt.
     *
     * @return the prompt
     */
    @Override
    public String getPrompt() {
        StringBuilder prompt = new StringBuilder(super.getPrompt());
        // Warns only at exactly 0 or 1; the default of -1, meaning unknown, and any larger count
        // leave the prompt unchanged.
        if (pinTriesLeft == 0 || pinTriesLeft == 1) {
            // A message key is appended straight after the prompt with no separator, so the caller
            // has to resolve or split it.
            prompt.append("pin.triesleft");
        }
        return prompt.toString();
    }

    /**
     * Returns the number of PIN tries left.
     *
     * @return an integer with the number of allowed PIN tries
     */
    public int getPinTriesLeft() {
        return pinTriesLeft;
    }

    /**
     * Returns the type of PIN used.
     *
     * @return an integer with the PIN type
     */
    public int getPinType() {
        return pinType;
    }

}
