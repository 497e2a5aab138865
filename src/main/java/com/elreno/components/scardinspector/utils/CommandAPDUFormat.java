/*
 * Turns a command APDU into one log line: the four header bytes, then the data length, then the
 * data bytes in brackets as two-digit hex joined by spaces, then the expected response length.
 */
package com.elreno.components.scardinspector.utils;

import com.elreno.components.smartcard.CommandAPDU;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * A CommandAPDU formatter.
 */
public class CommandAPDUFormat extends Format {

    public static final String CMD_FORMAT = "%02x %02x %02x %02x %02x [%s] %02x";

    public static final String CMD_ARRAY_FORMAT = "%02x";

    public ByteArrayFormat byteArrayFormat = new ByteArrayFormat(CMD_ARRAY_FORMAT);

    @Override
    public StringBuffer format(Object obj, StringBuffer buffer, FieldPosition pos) {
	return format((CommandAPDU) obj, buffer);
    }

    protected StringBuffer format(CommandAPDU command, StringBuffer buffer) {
	// The (byte) cast keeps only the low eight bits of Ne, so an expected length of 256 prints as
	// 00.
	buffer.append(String.format(CMD_FORMAT, command.getCLA(),
		command.getINS(), command.getP1(), command.getP2(),
		command.getNc(), byteArrayFormat.format(command.getData()),
		(byte) command.getNe()));
	return buffer;
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
	return null;
    }
}
