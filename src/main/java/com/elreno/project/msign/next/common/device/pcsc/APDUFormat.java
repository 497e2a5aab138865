/*
 * Renders command and response APDUs as one-line lowercase hex text through the java.text.Format
 * contract. The public format method picks a helper by runtime type; each helper fills a fixed
 * template and passes the data bytes to a ByteArrayFormat, whose text appears between brackets.
 */
package com.elreno.project.msign.next.common.device.pcsc;

import com.elreno.components.smartcard.CommandAPDU;
import com.elreno.components.smartcard.ResponseAPDU;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class APDUFormat extends Format {

    public static final String COMM_FORMAT = "%02x %02x %02x %02x %02x [%s] %02x";
    public static final String COMM_ARRAY_FORMAT = "%02x";

    public static final String RESP_FORMAT = "%02x %02x [%s] %02x";
    public static final String RESP_ARRAY_FORMAT = "%02x";

    /**
     * Public and reassignable, so swapping either formatter changes how later calls print the
     * bracketed bytes.
     */
    public Format commArrayFormat = new ByteArrayFormat(COMM_ARRAY_FORMAT);
    public Format respArrayFormat = new ByteArrayFormat(RESP_ARRAY_FORMAT);

    /**
     * The FieldPosition is ignored, and null fails both instanceof tests, so it also reaches the
     * exception.
     */
    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if(obj instanceof CommandAPDU) {
            return format((CommandAPDU) obj, toAppendTo);
        } else if(obj instanceof ResponseAPDU) {
            return format((ResponseAPDU) obj, toAppendTo);
        } else {
            throw new IllegalArgumentException("invalid object");
        }
    }
    protected StringBuffer format(CommandAPDU comm, StringBuffer appender) {
        // Example: CLA 00, INS a4, P1 04, P2 00, getNc 2, data {3f, 00} and getNe 0 append "00 a4
        // 04 00 02 [3f 00] 00"; the byte cast keeps only the low eight bits, so a getNe of 256
        // also prints 00.
        appender.append(String.format(COMM_FORMAT,
                comm.getCLA(),
                comm.getINS(),
                comm.getP1(),
                comm.getP2(),
                comm.getNc(),
                commArrayFormat.format(comm.getData()),
                (byte) comm.getNe()));
        return appender;
    }
    protected StringBuffer format(ResponseAPDU resp, StringBuffer appender) {
        appender.append(String.format(RESP_FORMAT,
                resp.getSW1(),
                resp.getSW2(),
                respArrayFormat.format(resp.getData()),
                (byte) resp.getNr()));
        return appender;
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        return null;
    }
}
