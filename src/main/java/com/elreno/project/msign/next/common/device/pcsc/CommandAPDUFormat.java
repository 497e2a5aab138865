/*
 * Renders a command APDU as one line of lowercase hex, the header fields followed by its data
 * bytes in brackets and the truncated getNe value, using the same layout as the command branch of
 * APDUFormat.
 */
package com.elreno.project.msign.next.common.device.pcsc;

import com.elreno.components.smartcard.CommandAPDU;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class CommandAPDUFormat extends Format {

    public static final String CMD_FORMAT = "%02x %02x %02x %02x %02x [%s] %02x";
    public static final String CMD_ARRAY_FORMAT = "%02x";

    public ByteArrayFormat byteArrayFormat = new ByteArrayFormat(CMD_ARRAY_FORMAT);

    /**
     * Casts without checking, so any other type throws ClassCastException, and null fails on the
     * first getter call.
     */
    @Override
    public StringBuffer format(Object obj, StringBuffer appender, FieldPosition pos) {
        return format((CommandAPDU) obj, appender);
    }

    protected StringBuffer format(CommandAPDU comm, StringBuffer appender) {
        // Null or empty data prints as "[]" because ByteArrayFormat appends nothing; getNe is cast
        // to byte, so only its low eight bits appear.
        appender.append(String.format(CMD_FORMAT,
                comm.getCLA(),
                comm.getINS(),
                comm.getP1(),
                comm.getP2(),
                comm.getNc(),
                byteArrayFormat.format(comm.getData()),
                (byte) comm.getNe()));
        return appender;
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        return null;
    }

}
