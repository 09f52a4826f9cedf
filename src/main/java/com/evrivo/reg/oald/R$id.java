package com.evrivo.reg.oald;

/**
 * Resource holder class with no members, kept for the id type.
 */
public final class R$id
{

    public R$id()
    {
    }
}
