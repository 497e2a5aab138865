package com.elreno.components.commonmessageresolver.resolver;

import com.elreno.components.commonmessageresolver.exception.CommonMessageResolverGeneralException;
import com.elreno.components.commonmessageresolver.model.CommonMessage;

import java.util.Locale;

public interface CommonMessageResolver {

    /**
     * Get concrete description from resource files by key
     * @param key   message key in key.code, key.description pattern
     *
     * @return {@link CommonMessage}; code and description get a default text if the key is not found
     */
    CommonMessage getMessageByKey(String key);

    /**
     * Same as the single-argument form, but the extra text is appended to the description.
     */
    CommonMessage getMessageByKey(String key, String additionDescription);

    /**
     * Reload properties from file with errors depending on the specified {@link Locale}
     *
     * @param locale The {@link Locale} for which it is necessary to obtain properties
     * @throws CommonMessageResolverGeneralException when error during load properties occurred
     **/
    void changeLocal(Locale locale) throws CommonMessageResolverGeneralException;

}
