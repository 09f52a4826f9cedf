package com.evrivo.reg.oald;

/**
 * Resource holder class with no members, kept for the xml type.
 */
public final class R$xml
{

    public R$xml()
    {
    }
}
