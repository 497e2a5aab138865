/*
 * Renders a byte array as text by applying one printf-style pattern to each byte, with the
 * separator between neighbouring bytes; both APDU formatters use it to build their log lines.
 */
package com.elreno.components.scardinspector.utils;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * 
 * ByteArrayFormatter.java.
 * 
 */
public class ByteArrayFormat extends Format {

    /** Default separator */
    public static String DEFAULT_SEPARATOR = " ";

    private String format;
    private String separator;

    /**
     * Defautl Format
     *
     * @param format
     *            the format
     **/
    public ByteArrayFormat(String format) {
	this(format, DEFAULT_SEPARATOR);
    }

    /**
    *
    * public constructor.
    *
    * @param format
    *            the format
    * @param separator
    *            the separator
    **/
    public ByteArrayFormat(String format, String separator) {
	this.format = format;
	this.separator = separator;
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer appender, FieldPosition pos) {
	byte[] array = (byte[]) obj;
	// The argument must be a byte array, since the cast fails for any other type; an empty array
	// appends nothing.
	if (array.length == 0)
	    return appender;
	if (array.length == 1) {
	    appender.append(String.format(format, array[0]));
	    return appender;
	}
	for (int i = 0; i < array.length; i++) {
	    Object elem = array[i];
	    // A null separator runs the bytes together; with " " and "%02x", the bytes 0x0A and 0xFF
	    // give "0a ff".
	    if (separator != null && i > 0) {
		appender.append(separator);
	    }
	    appender.append(String.format(format, elem));
	}
	return appender;
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
	return null;
    }

}
