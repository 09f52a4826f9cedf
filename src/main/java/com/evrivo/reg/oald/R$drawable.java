package com.evrivo.reg.oald;

/**
 * Resource holder class with no members, kept for the drawable type.
 */
public final class R$drawable
{

    public R$drawable()
    {
    }
}
