package com.elreno.project.msign.next.core.util;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DNParserUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(DNParserUtil.class);


    private DNParserUtil() {
    }

    /**
     * Converts DN to readeble format: the value of its first component
     */
    public static String parseDN(String dn) {
        LOGGER.debug("Converts DN readeble format");
        List<String> dns = Arrays.asList(dn.split(","));
        return dns.get(0).substring(3);
    }

}
