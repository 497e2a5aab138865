package com.elreno.components.commonmessageresolver.resolver.impl;

import com.elreno.components.commonmessageresolver.exception.BundleWithNotFoundException;
import com.elreno.components.commonmessageresolver.exception.CommonMessageResolverGeneralException;
import com.elreno.components.commonmessageresolver.exception.DirectoryNotExistsException;
import com.elreno.components.commonmessageresolver.exception.IllegalBundleNameException;
import com.elreno.components.commonmessageresolver.exception.UnexpectedException;
import com.elreno.components.commonmessageresolver.model.CommonMessage;
import com.elreno.components.commonmessageresolver.resolver.CommonMessageResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Properties;

/**
 * Class CommonMessageResolverImpl.
 * Default implementation of an error response
 */
public class CommonMessageResolverImpl implements CommonMessageResolver {

    /**
     * "%s" is replaced with the Locale's toString. For example, Locale "pt_PT" gives
     * "errorbundle_pt_PT.properties".
     */
    private final static String DEFAULT_MESSAGE_BUNDLE_FILE_NAME = "errorbundle_%s.properties";
    private final static String DEFAULT_KEY_CODE = ".code";
    private final static String DEFAULT_KEY_DESC = ".description";
    /**
     * Requires word characters, then "_%s", then ".properties". For example,
     * "errorbundle_%s.properties" is accepted, but "errorbundle.properties" is rejected.
     */
    private final static String REGEX = "^\\w+\\_%[s](\\.properties)$";

    /* Path to properties file */
    private final String pathToBundles;

    /* Name of bundle with messages. Pattern - errorbundle_%s.properties */
    private final String messageBundleFileNamePattern;

    /* Suffix for code by key */
    private final String keyCode;

    /* Suffix for description by key */
    private final String keyDesc;

    /* Properties file with error messages */
    private Properties messageBundle;

    /**
     * @param pathToBundles The path to the directory containing the message bundle files {@link Properties}
     * @param locale        The {@link Locale} for which it is necessary to obtain properties
     * @throws CommonMessageResolverGeneralException when error during load properties occurred
     */
    public CommonMessageResolverImpl(final String pathToBundles, final Locale locale) throws CommonMessageResolverGeneralException {
        this(pathToBundles, DEFAULT_MESSAGE_BUNDLE_FILE_NAME, locale, DEFAULT_KEY_CODE, DEFAULT_KEY_DESC);
    }

    /**
     * @param pathToBundles             The path to the directory containing the message bundle files {@link Properties}
     * @param messageBundleFileNamePattern The name of the bundle in the format of {@link CommonMessageResolverImpl#DEFAULT_MESSAGE_BUNDLE_FILE_NAME}
     * @param locale                    The {@link Locale} for which it is necessary to obtain properties
     * @throws CommonMessageResolverGeneralException when error during load properties occurred
     */
    public CommonMessageResolverImpl(final String pathToBundles, final String messageBundleFileNamePattern, final Locale locale) throws CommonMessageResolverGeneralException {
        this(pathToBundles, messageBundleFileNamePattern, locale, DEFAULT_KEY_CODE, DEFAULT_KEY_DESC);
    }

    /**
     * @param pathToBundles             The path to the directory containing the message bundle files {@link Properties}
     * @param messageBundleFileNamePattern The name of the bundle in the format
     * @param locale                    The {@link Locale} for which it is necessary to obtain properties
     * @param keyCode                   suffix for code by key
     * @param keyDesc                   suffix for description by key
     * @throws CommonMessageResolverGeneralException when error during load properties occurred
     */
    public CommonMessageResolverImpl(final String pathToBundles, final String messageBundleFileNamePattern, final Locale locale, final String keyCode, final String keyDesc) throws CommonMessageResolverGeneralException {
        this.pathToBundles = pathToBundles;
        this.keyCode = keyCode;
        this.keyDesc = keyDesc;

        // The name is validated before any disk access, because the fallback strips "_%s" and
        // depends on that shape.
        if (!messageBundleFileNamePattern.matches(REGEX)) {
            throw new IllegalBundleNameException(messageBundleFileNamePattern);
        }
        this.messageBundleFileNamePattern = messageBundleFileNamePattern;

        final File directory = new File(pathToBundles);
        // The directory is checked once here. Files inside it are resolved at each load.
        if (directory.exists() && directory.isDirectory()) {
            loadMessageBundle(locale);
        } else {
            throw new DirectoryNotExistsException(pathToBundles);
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
        // A null addition is printed as "null". The code falls back to placeholder text the same
        // way as the single-argument form.
        commonMessage.setMessageDescription(String.format("%s. Error: %s", getCommonMessageDescription(key), additionDescription));

        return commonMessage;
    }

    @Override
    public void changeLocal(final Locale locale) throws CommonMessageResolverGeneralException {
        // If the new locale has no file, this falls back to the default bundle. If that also
        // fails, the exception is thrown and the previous bundle reference may already be
        // replaced.
        loadMessageBundle(locale);
    }

    private void loadMessageBundle(final Locale locale) throws CommonMessageResolverGeneralException {
        //Create file with error bundle
        final Path path = Paths.get(pathToBundles, String.format(messageBundleFileNamePattern, locale));
        final File fileWithMessages = path.toFile();

        try (final InputStream input = new FileInputStream(fileWithMessages)) {
            messageBundle = new Properties();
            // Load properties file
            messageBundle.load(input);

        } catch (final IOException ex) {
            // Any IO failure on the locale file, not only a missing file, causes the default file
            // to be tried.
            fallToLoadDefaultBundle();
        }
    }

    private void fallToLoadDefaultBundle() throws CommonMessageResolverGeneralException {
        // For example, "errorbundle_%s.properties" becomes "errorbundle.properties".
        final String defaultMessageBundleFileName = messageBundleFileNamePattern.replace("_%s", "");

        final Path path = Paths.get(pathToBundles, defaultMessageBundleFileName);
        final File fileWithMessages = path.toFile();
        load(fileWithMessages);
    }

    private void load(final File fileWithMessages) throws CommonMessageResolverGeneralException {
        try (final InputStream input = new FileInputStream(fileWithMessages)) {
            // The object is created before load, so a partial read leaves a partly filled bundle.
            messageBundle = new Properties();
            // Load properties file
            messageBundle.load(input);

        } catch (final FileNotFoundException ex) {
            throw new BundleWithNotFoundException(fileWithMessages.getPath());
        } catch (final IOException e) {
            throw new UnexpectedException();
        }
    }

    /**
     * Getting common message code by specified key
     *
     * @param key The key by which is the message code
     * @return If key exist - message code else the default message
     */
    private String getCommonMessageCode(final String key) {
        final String commonMessageCodeKey = key + keyCode;
        // Missing keys never return null. They return text naming the full key, for example "Code
        // by key x.code doesn't exist".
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
