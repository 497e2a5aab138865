/*
 * Abstract base holding the identifier string that every file class here passes up from its
 * constructor.
 */
package com.elreno.project.msign.next.common.device.iasecc;

public abstract class EF
{
    private String efid;

    public EF(String efid)
    {
        this.efid = efid;
    }

    public String getEfid()
    {
        return efid;
    }

    public void setEfid(String efid)
    {
        this.efid = efid;
    }
}
