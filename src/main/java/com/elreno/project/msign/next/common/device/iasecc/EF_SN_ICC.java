/*
 * Wraps a caller-supplied identifier; the static int EFID is not passed to super.
 */
package com.elreno.project.msign.next.common.device.iasecc;

public class EF_SN_ICC extends EF
{
    public static int EFID = 0x00D003;

    public EF_SN_ICC(String efid)
    {
        super(efid);
    }
}
