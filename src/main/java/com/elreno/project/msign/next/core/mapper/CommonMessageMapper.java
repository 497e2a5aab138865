/*
 * Converts a CommonMessage into a LocalResultStatus: the message code is parsed as an integer and
 * the description is copied. A single mapper instance is created lazily under the class lock.
 */
package com.elreno.project.msign.next.core.mapper;

import com.elreno.components.commonmessageresolver.model.CommonMessage;
import com.elreno.project.msign.next.common.local.model.LocalResultStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonMessageMapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommonMessageMapper.class);

    private static CommonMessageMapper commonMessageMapper;

    private CommonMessageMapper() {

    }

    public static synchronized CommonMessageMapper getCommonMessageMapper() {
        if (commonMessageMapper == null) {
            commonMessageMapper = new CommonMessageMapper();
        }
        return commonMessageMapper;
    }

    public LocalResultStatus toLocalResultStatus(CommonMessage commonMessage) {
        LOGGER.info("@toLocalResultStatus: CommonMessage {} to LocalResultStatus", commonMessage);
        LocalResultStatus localResultStatus = new LocalResultStatus();
        // parseInt throws NumberFormatException for a null or non-numeric code. For example, "42"
        // becomes status code 42, while "E42" fails.
        localResultStatus.setLocalResultStatusCode(Integer.parseInt(commonMessage.getMessageCode()));
        localResultStatus.setDescription(commonMessage.getMessageDescription());
        return localResultStatus;
    }
}
