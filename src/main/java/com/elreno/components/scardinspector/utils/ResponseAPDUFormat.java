/*
 * Turns a response APDU into one log line: the two status bytes, then the response data in
 * brackets as two-digit hex joined by spaces, then the value of getNr.
 */
package com.elreno.components.scardinspector.utils;

import com.elreno.components.smartcard.ResponseAPDU;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * A ResponseAPDU formatter.
 */
public class ResponseAPDUFormat extends Format {

    public static final String CMD_FORMAT = "%02x %02x [%s] %02x";

    public static final String CMD_ARRAY_FORMAT = "%02x";

    public ByteArrayFormat byteArrayFormat = new ByteArrayFormat(CMD_ARRAY_FORMAT);

    @Override
    public StringBuffer format(Object obj, StringBuffer buffer, FieldPosition pos) {
	return format((ResponseAPDU) obj, buffer);
    }

    protected StringBuffer format(ResponseAPDU resp, StringBuffer buffer) {
	// The (byte) cast keeps only the low eight bits of getNr, so a value of 258 prints as 02.
	buffer.append(String.format(CMD_FORMAT, resp.getSW1(), resp.getSW2(),
		byteArrayFormat.format(resp.getData()),
		(byte) resp.getNr()));
	return buffer;
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
	return null;
    }
}
