package com.evrivo.reg.oald;

/**
 * Resource holder class with no members, kept for the style type.
 */
public final class R$style
{

    public R$style()
    {
    }
}
