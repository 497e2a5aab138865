package com.elreno.components.commonmessageresolver.resolver.impl;

import com.elreno.components.commonmessageresolver.exception.CommonMessageResolverGeneralException;
import com.elreno.components.commonmessageresolver.model.CommonMessage;
import com.elreno.components.commonmessageresolver.resolver.CommonMessageResolver;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * Class CommonMessageResolverStreamImpl.
 * Default implementation of an error response
 */
public class CommonMessageResolverStreamImpl implements CommonMessageResolver {

    private final static String DEFAULT_KEY_CODE = ".code";
    private final static String DEFAULT_KEY_DESC = ".description";

    /**
     * The stream is kept but never closed here. Closing it is up to the caller.
     */
    private final InputStream inputStreamWithBundle;

    /* Suffix for code by key */
    private final String keyCode;

    /* Suffix for description by key */
    private final String keyDesc;

    /* Properties file with error messages */
    private Properties messageBundle;

    /**
     * Class constructor based on InputStream that contain the property list.
     * @param inputStreamWithBundle the input stream to read the property list.
     * @throws CommonMessageResolverGeneralException     when error during load properties occurred
     */
    public CommonMessageResolverStreamImpl(final InputStream inputStreamWithBundle) throws CommonMessageResolverGeneralException {
        this(inputStreamWithBundle, DEFAULT_KEY_CODE, DEFAULT_KEY_DESC);
    }

    /**
     * Class constructor based on InputStream that contain the property list, keyCode and keyDesc.
     * @param inputStreamWithBundle the input stream to read the property list.
     * @param keyCode                   suffix for code by key
     * @param keyDesc                   suffix for description by key
     * @throws CommonMessageResolverGeneralException     when error during load properties occurred
     */
    public CommonMessageResolverStreamImpl(final InputStream inputStreamWithBundle, final String keyCode, final String keyDesc) throws CommonMessageResolverGeneralException {
        // Suffixes are stored before loading, although they are not used until lookup.
        this.inputStreamWithBundle = inputStreamWithBundle;
        this.keyDesc = keyDesc;
        this.keyCode = keyCode;

        messageBundle = new Properties();
        // Load properties file
        try {
            // Properties.load does not close the stream, so the caller still owns it.
            messageBundle.load(inputStreamWithBundle);
        } catch (IOException e) {
            // The IO cause is wrapped without a message.
            throw new CommonMessageResolverGeneralException(e);
        }
    }

    @Override
    public CommonMessage getMessageByKey(final String key) {
        final CommonMessage commonMessage = new CommonMessage();

        commonMessage.setMessageCode(getCommonMessageCode(key));
        commonMessage.setMessageDescription(getCommonMessageDescription(key));

        return commonMessage;
    }

    @Override
    public CommonMessage getMessageByKey(final String key, final String additionDescription) {
        final CommonMessage commonMessage = new CommonMessage();

        commonMessage.setMessageCode(getCommonMessageCode(key));
        commonMessage.setMessageDescription(String.format("%s. Error: %s", getCommonMessageDescription(key), additionDescription));

        return commonMessage;
    }

    /**
     * There is no per-locale source, so this call deliberately does nothing.
     */
    @Override
    public void changeLocal(final Locale locale) throws CommonMessageResolverGeneralException {
        //Not applicable
    }

    /**
     * Getting common message code by specified key
     *
     * @param key The key by which is the message code
     * @return If key exist - message code else the default message
     */
    private String getCommonMessageCode(final String key) {
        final String commonMessageCodeKey = key + keyCode;
        // Missing keys return placeholder text, the same as the file-based resolver.
        return messageBundle.getProperty(commonMessageCodeKey, String.format("Code by key %s doesn't exist", commonMessageCodeKey));
    }

    /**
     * Getting common message description by specified key
     *
     * @param key The key by which is the message description
     * @return If key exist - message description else the default message
     */
    private String getCommonMessageDescription(final String key) {
        final String commonMessageDescKey = key + keyDesc;
        return messageBundle.getProperty(commonMessageDescKey, String.format("Description by key %s doesn't exist", commonMessageDescKey));
    }
}
