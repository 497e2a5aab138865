/*
 * Wraps a caller-supplied identifier; the static int EFID is not passed to super.
 */
package com.elreno.project.msign.next.common.device.iasecc;

public class EF_DH extends EF
{
    public static int EFID = 0x00D004;


    public EF_DH(String efid)
    {
        super(efid);
    }
}
