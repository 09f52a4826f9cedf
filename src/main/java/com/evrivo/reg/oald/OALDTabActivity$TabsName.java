package com.evrivo.reg.oald;

/**
 * Names of the tabs. name() is used both as the tab tag and as the saved "key_tab_name" value.
 */
public enum OALDTabActivity$TabsName
{
    dictionary, favorites, settings, information
}
