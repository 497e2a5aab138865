/*
 * Renders a response APDU as one line of lowercase hex: SW1, SW2, the data bytes in brackets, then
 * getNr cut to one byte.
 */
package com.elreno.project.msign.next.common.device.pcsc;

import com.elreno.components.smartcard.ResponseAPDU;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class ResponseAPDUFormat extends Format {

    public static final String CMD_FORMAT = "%02x %02x [%s] %02x";
    public static final String CMD_ARRAY_FORMAT = "%02x";

    public ByteArrayFormat byteArrayFormat = new ByteArrayFormat(CMD_ARRAY_FORMAT);

    @Override
    public StringBuffer format(Object obj, StringBuffer appender, FieldPosition pos) {
        // The cast is unchecked, so other types throw ClassCastException and null fails on getSW1.
        return format((ResponseAPDU) obj, appender);
    }

    protected StringBuffer format(ResponseAPDU resp, StringBuffer appender) {
        // Example: SW1 90, SW2 00, data {01, 02} and getNr 2 append "90 00 [01 02] 02"; null or
        // empty data gives "[]".
        appender.append(String.format(CMD_FORMAT,
                resp.getSW1(),
                resp.getSW2(),
                byteArrayFormat.format(resp.getData()),
                (byte) resp.getNr()));
        return appender;
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        return null;
    }
}
