package com.evrivo.reg.oald;

/**
 * Resource holder class with no members, kept for the color type.
 */
public final class R$color
{

    public R$color()
    {
    }
}
