/*
 * Holds one OaldHtmlFormatter, created when the class loads, and hands that same instance to every
 * caller of getFormatter.
 */
package com.evrivo.reg.oald;

import com.torvibex.contentformatter.IHtmlFormatter;
import com.torvibex.contentformatter.OaldHtmlFormatter;

public class ComponentsFactory {

    private static IHtmlFormatter formatter;

    static {
        formatter = new OaldHtmlFormatter();
    }

    public static IHtmlFormatter getFormatter() {
        return formatter;
    }

}
