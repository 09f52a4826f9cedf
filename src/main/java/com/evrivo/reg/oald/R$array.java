package com.evrivo.reg.oald;

/**
 * Resource holder class with no members, kept for the array type.
 */
public final class R$array
{

    public R$array()
    {
    }
}
