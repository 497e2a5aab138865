/*
 * Turns outcomes of local signing work into LocalResultStatus values. It looks up entries in a
 * message bundle and passes each resolved message to a mapper. A single shared instance is built
 * on first request. Its constructor reads the application properties, builds a stream-backed
 * resolver from the bundle they supply, and fills a table that links exception classes to message
 * keys. Callers can pass a key, pass a key plus an exception whose message goes along as an
 * argument, ask for the fixed success status, or pass an exception so the table picks the key.
 */
package com.elreno.project.msign.next.core.service.impl;

import com.elreno.components.commonmessageresolver.exception.CommonMessageResolverGeneralException;
import com.elreno.components.commonmessageresolver.resolver.CommonMessageResolver;
import com.elreno.components.commonmessageresolver.resolver.impl.CommonMessageResolverStreamImpl;
import com.elreno.project.msign.next.common.device.device.CertificateDeviceException;
import com.elreno.project.msign.next.common.local.model.LocalResultStatus;
import com.elreno.project.msign.next.core.exception.DeviceIsNotFoundException;
import com.elreno.project.msign.next.core.mapper.CommonMessageMapper;
import com.elreno.project.msign.next.core.service.CommonMessageResolverService;
import com.elreno.project.msign.next.core.util.AppProperties;

import eu.europa.esig.dss.model.DSSException;

import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedActionException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonMessageResolverServiceImpl implements CommonMessageResolverService {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommonMessageResolverServiceImpl.class);
    private final AppProperties appProperties;
    private final CommonMessageResolver commonMessageResolver;
    private final CommonMessageMapper commonMessageMapper;
    /**
     * Links an exact exception class to its message key. Only initExceptionMapper writes it,
     * during construction, and every later call only reads it.
     */
    private Map<Class<? extends Exception>, String> exceptionMapper;


    /**
     * Lazily created shared instance, assigned only inside the synchronized accessor below.
     */
    private static CommonMessageResolverService commonMessageResolverService;

    /**
     * If building the resolver fails, CommonMessageResolverGeneralException propagates out of the
     * constructor and no instance is stored.
     */
    private CommonMessageResolverServiceImpl() throws CommonMessageResolverGeneralException{
        appProperties = getAppProperties();
        commonMessageResolver = getCommonMessageResolverResolver();
        commonMessageMapper = getCommonMessageMapper();

        initExceptionMapper();
    }

    /**
     * Initialize exception to resolve message key
     */
    private void initExceptionMapper() {
        exceptionMapper = new HashMap<>();
        // Several different key-store and crypto exceptions share the keystore key, so callers get
        // the same status for any of them. Only DeviceIsNotFoundException and the two signature
        // exceptions map to other keys.
        exceptionMapper.put(DeviceIsNotFoundException.class, "msign.next.device.is.not.found.error");
        exceptionMapper.put(KeyStoreException.class, "msign.next.keystore.not.init.error");
        exceptionMapper.put(PrivilegedActionException.class, "msign.next.keystore.not.init.error");
        exceptionMapper.put(CertificateDeviceException.class, "msign.next.keystore.not.init.error");
        exceptionMapper.put(NoSuchAlgorithmException.class, "msign.next.keystore.not.init.error");
        exceptionMapper.put(UnrecoverableKeyException.class, "msign.next.keystore.not.init.error");
        exceptionMapper.put(InvalidKeyException.class, "msign.next.keystore.not.init.error");
        exceptionMapper.put(SignatureException.class, "msign.next.signature.error");
        exceptionMapper.put(DSSException.class, "msign.next.signature.error");
    }

    /**
     * If the constructor throws, the field stays null, so the next call tries to build the
     * instance again.
     */
    public static synchronized CommonMessageResolverService getCommonMessageResolverService() throws CommonMessageResolverGeneralException {
        if (commonMessageResolverService == null) {
            commonMessageResolverService = new CommonMessageResolverServiceImpl();
        }
        return commonMessageResolverService;
    }

    @Override
    public LocalResultStatus getLocalResultStatusByException(final Exception error) {
        // error must be non-null, because getClass is called on it here and again in the lookup
        // below.
        LOGGER.info("getLocalResultStatusByException by exception - {}", error.getClass());

        // The lookup uses the exact runtime class, so a subclass of a listed exception finds no
        // entry and falls through to the unexpected-error key.
        String key = exceptionMapper.get(error.getClass());
        // isBlank also covers the null returned for an unlisted class. For example, an
        // IllegalStateException resolves msign.next.unexpected.error.
        if(StringUtils.isBlank(key)) {
            return commonMessageMapper.toLocalResultStatus(commonMessageResolver.getMessageByKey("msign.next.unexpected.error"));
        }
        return commonMessageMapper.toLocalResultStatus(commonMessageResolver.getMessageByKey(key));
    }

    @Override
    public LocalResultStatus getLocalResultStatus(final String key) {
        return commonMessageMapper.toLocalResultStatus(commonMessageResolver.getMessageByKey(key));
    }

    @Override
    public LocalResultStatus getLocalResultStatus(final String key, final Exception error) {
        // The exception's message goes to the resolver as an extra argument alongside the key. If
        // getMessage returns null, that null is handed over unchanged.
        return commonMessageMapper.toLocalResultStatus(commonMessageResolver.getMessageByKey(key, error.getMessage()));
    }

    @Override
    public LocalResultStatus getLocalResultStatusSuccess() {
        LOGGER.info("getLocalResultStatusSuccess");
        return commonMessageMapper.toLocalResultStatus(commonMessageResolver.getMessageByKey("msign.next.signature.ok"));
    }

    private AppProperties getAppProperties() {
        return AppProperties.getAppProperties();
    }

    /**
     * Reads the bundle input stream, code and description from appProperties. The constructor
     * therefore assigns appProperties before calling this method.
     */
    private CommonMessageResolver getCommonMessageResolverResolver() throws CommonMessageResolverGeneralException {
        return new CommonMessageResolverStreamImpl(appProperties.getInputStreamMessageResolverBundle(), appProperties.getMessageResolverBundleCode(), appProperties.getMessageResolverBundleDescription());
    }

    private CommonMessageMapper getCommonMessageMapper(){
        return CommonMessageMapper.getCommonMessageMapper();
    }
}
