package com.evrivo.reg.oald;

/**
 * Resource holder class with no members, kept for the string type.
 */
public final class R$string
{

    public R$string()
    {
    }
}
