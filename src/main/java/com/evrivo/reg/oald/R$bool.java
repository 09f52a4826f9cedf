package com.evrivo.reg.oald;

/**
 * Resource holder class with no members, kept for the bool type.
 */
public final class R$bool
{

    public R$bool()
    {
    }
}
