/*
 * Walks the linked list of blocks from a starting block and writes span and c tag markup into an
 * HTMLBuilder. Two flags record whether a tag and a span are open, so formatters can close only
 * what is open. FastHtmlFormatter also clears the tag flag directly, without writing anything.
 * Subclasses override openTag() and closeTag() to add extra markup around the tag.
 */
package com.evrivo.translation.formatter;

import com.evrivo.core.Language;
import com.evrivo.translation.HTMLBuilder;
import com.evrivo.translation.blocks.BaseBlockAbstract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*package*/class HtmlBlockPrinter {

    protected HTMLBuilder htmlBuilder;

    private String defaultCloseTag ;
    private String defaultOpenTag;


    private List pendingBlocks;
    /**
     * closingTag is the markup closeTag() writes; openTag() sets it, and it starts as the c close
     * tag.
     */
    private String closingTag;

    private boolean pending;

    private HashMap spanCache;
    private BaseBlockAbstract block;

    public void setTagOpen(boolean tagOpen) {
        this.tagOpen = tagOpen;
    }

    public void setSpanOpen(boolean spanOpen) {
        this.spanOpen = spanOpen;
    }
    
    public HtmlBlockPrinter(HTMLBuilder htmlBuilder) {
        this.pendingBlocks = new ArrayList();
        this.closingTag = "";
        this.pending = false;
        this.spanCache = new HashMap(10);
        this.htmlBuilder = htmlBuilder;
        
        this.tagOpen = false;
        this.spanOpen = false;
        

        this.closingTag = "</c>";
        this.defaultOpenTag = "<c>";
        this.defaultCloseTag = "</c>";

    }

    void openTag() {
        htmlBuilder.append2(defaultOpenTag);
        closingTag = defaultCloseTag;
        setTagOpen(true);
    }

    final void setCurrentBlock(BaseBlockAbstract block) {
        this.block = block;
    }

    /**
     * Writes the close markup without checking the tag flag, so callers test isTagOpen() where the
     * tag may already be closed.
     */
    void closeTag() {
        htmlBuilder.append2(closingTag);
        setTagOpen(false);
    }

    // some state variables
    private boolean tagOpen;
    private boolean spanOpen;

    /**
     * Returns true for underline blocks whose language code is neither Arabic nor Hebrew.
     */
    public boolean isUnderlinedLtrBlock() {
        if (!block.underline) {
            return false;
        }
        Language language = Language.fromCode(block.size);
        return !(language == Language.Arabic || language == Language.Hebrew);
    }

    public boolean isSpanOpen() {
        return spanOpen;
    }

    public boolean isTagOpen() {
        return tagOpen;
    }

    /**
     * At the tail it returns false and keeps the last block, so currentBlock() still works after a
     * do-while over the list ends.
     */
    final boolean nextBlock() {
        if (block.next != null) {
            block = block.next;
            return true;
        }
        return false;
    }

    /**
     * @return block attached to this printer
     */
    final BaseBlockAbstract currentBlock() {
        return block;
    }

    /**
     * block.start serves as the style index in the class name: 7 gives class S7. The cache means
     * each index's opening string is built once per printer.
     */
    final void openSpan() {
        int offset = block.start;      

        // the open and close tags of each style are cached by style index
        Object span = spanCache.get(offset);
        if (span == null) {
            span = new String[]{"<span class = \"S" + offset + "\">","</span>"};
            spanCache.put(offset, span);
        }
        htmlBuilder.append2(((String[])span)[0]);
        setSpanOpen(true);
    }

    final void closeSpan() {
        htmlBuilder.append2("</span>");
        setSpanOpen(false);
    }
    
}
