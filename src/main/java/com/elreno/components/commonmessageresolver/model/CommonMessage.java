package com.elreno.components.commonmessageresolver.model;

/**
 * Class CommonMessage.
 * A message resolved from the bundle by its key: the message code (key.code) and the message
 * description (key.description).
 */
public class CommonMessage {

    private String messageCode;

    private String messageDescription;

    public String getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(String messageCode) {
        this.messageCode = messageCode;
    }

    public String getMessageDescription() {
        return messageDescription;
    }

    public void setMessageDescription(String messageDescription) {
        this.messageDescription = messageDescription;
    }

    @Override
    public String toString() {
        // Unset fields print as the text null inside the quotes, since string concatenation turns
        // a null reference into "null".
        return "CommonMessage{" +
                "messageCode='" + messageCode + '\'' +
                ", messageDescription='" + messageDescription + '\'' +
                '}';
    }
}
