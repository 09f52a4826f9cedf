package com.evrivo.reg.oald;

/**
 * Resource holder class with no members, kept for the layout type.
 */
public final class R$layout
{

    public R$layout()
    {
    }
}
