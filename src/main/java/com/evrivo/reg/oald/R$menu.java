package com.evrivo.reg.oald;

/**
 * Resource holder class with no members, kept for the menu type.
 */
public final class R$menu
{

    public R$menu()
    {
    }
}
