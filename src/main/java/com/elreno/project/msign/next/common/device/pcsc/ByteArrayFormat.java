/*
 * Turns a byte array into text by applying one String.format pattern to each byte and joining the
 * pieces with an optional separator; the constructors only pick the pattern and separator.
 */
package com.elreno.project.msign.next.common.device.pcsc;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class ByteArrayFormat extends Format {

    /**
     * Public and not final, so reassigning these changes only instances built afterwards by the
     * shorter constructors.
     */
    public static String DEFAULT_SEPARATOR = " ";
    public static String DEFAULT_FORMAT = "%02x";

    private String format;
    private String separator;

    public ByteArrayFormat() {
        this(DEFAULT_FORMAT, DEFAULT_SEPARATOR);
    }

    public ByteArrayFormat(String format) {
        this(format, DEFAULT_SEPARATOR);
    }

    public ByteArrayFormat(String format, String separator) {
        this.format = format;
        this.separator = separator;
    }

    /**
     * Null or an empty array leaves the appender unchanged, so Format.format(Object) yields an
     * empty string; any other non-byte[] object fails the cast with ClassCastException.
     */
    @Override
    public StringBuffer format(Object obj, StringBuffer appender, FieldPosition pos) {

        if(obj == null) {
            return appender;
        }

        byte[] array = (byte[]) obj;

        if(array.length == 0) {
            return appender;
        }

        // A single byte takes this path and never touches the separator; the loop below would
        // produce the same text.
        if(array.length == 1) {
            appender.append(String.format(format, array[0]));
            return appender;
        }

        // Each byte is boxed as a Byte, and %02x prints it unsigned, so {0x01, (byte) 0xAB} with
        // the default separator gives "01 ab"; a null separator concatenates them as "01ab".
        for(int i=0; i<array.length; i++) {
            Object elem = array[i];
            if(separator != null && i > 0) {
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
