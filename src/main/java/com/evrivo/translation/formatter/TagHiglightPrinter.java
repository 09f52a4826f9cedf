/*
 * Printer for FastHtmlFormatter's highlighting path. For strikethrough blocks it writes an hl open
 * after the c open and an hl close before the c close, nesting hl inside c.
 */
package com.evrivo.translation.formatter;

import com.evrivo.translation.HTMLBuilder;

public class TagHiglightPrinter extends HtmlBlockPrinter {

    public TagHiglightPrinter(HTMLBuilder htmlBuilder) {
        super(htmlBuilder);
    }

    @Override
    final void openTag() {
        super.openTag();
        if (currentBlock().strikethrough) {
            htmlBuilder.append2("<hl>");
        }

    }

    @Override
    final void closeTag() {
        if (currentBlock().strikethrough) {
            htmlBuilder.append2("</hl>");
        }
        super.closeTag();
    }

}
