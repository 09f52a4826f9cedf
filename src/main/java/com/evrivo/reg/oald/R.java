package com.evrivo.reg.oald;

public final class R
{
}
