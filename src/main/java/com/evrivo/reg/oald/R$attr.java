package com.evrivo.reg.oald;

/**
 * Resource holder class with no members, kept for the attr type.
 */
public final class R$attr
{

    public R$attr()
    {
    }
}
