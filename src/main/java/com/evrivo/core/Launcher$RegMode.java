/*
 * Registration levels; by declaration order regDemo has ordinal 0 and regSuper ordinal 2, the
 * values Launcher passes to setPosition.
 */
package com.evrivo.core;

public enum Launcher$RegMode {
        regDemo,
        regOk,
        regSuper
    }
