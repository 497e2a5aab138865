/*
 * Reads the three machine-readable-zone lines from the citizen data file and returns them trimmed
 * in an MRZData object. Each line is a 30-byte UTF-8 text block, starting at 1282, 1312 and 1342.
 * Null or empty input is rejected with InvalidCitizenDataException.
 */
package com.elreno.components.ccim.cc.prt.ias07.parser;

import com.elreno.components.ccim.cc.prt.common.dto.citizen.MRZData;
import com.elreno.components.ccim.cc.prt.common.exception.InvalidCitizenDataException;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MRZDataParserIAS07 {

    private final static Logger logger = LoggerFactory.getLogger(MRZDataParserIAS07.class);

    // Avoid default constructor
    private MRZDataParserIAS07() {
    }

    public static MRZData getMRZDataFromCitizenCardCitizenData(byte[] citizenData) throws InvalidCitizenDataException {

        if (citizenData == null || citizenData.length == 0) {
            logger.error("Invalid citizen data file content: null or empty");
            throw new InvalidCitizenDataException("Invalid citizen data file content: null or empty");
        }

        // These lines are decoded directly rather than through stringFromCard. trim() strips
        // leading and trailing characters up to U+0020, including NUL padding. A buffer shorter
        // than 1372 bytes makes the String constructor throw IndexOutOfBoundsException.
        String mrz1 = new String(citizenData, 1282, 30, StandardCharsets.UTF_8).trim();
        String mrz2 = new String(citizenData, 1312, 30, StandardCharsets.UTF_8).trim();
        String mrz3 = new String(citizenData, 1342, 30, StandardCharsets.UTF_8).trim();

        MRZData mrzData = new MRZData();
        mrzData.setMrz1(mrz1);
        mrzData.setMrz2(mrz2);
        mrzData.setMrz3(mrz3);

        return mrzData;
    }
}
