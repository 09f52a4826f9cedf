/*
 * Builds an Android SpannableStringBuilder from the container's blocks. Text blocks are appended
 * and styled from the dictionary's style table, looked up by each block's start value. In builder
 * mode a phonetic block only trims the bracket or slash around it, and centered paragraph blocks
 * add a newline. format() keeps appending to one builder created in the constructor, and
 * getSpannable() returns that builder.
 */
package com.evrivo.translation.formatter;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;

import com.evrivo.translation.BlockContainer;
import com.evrivo.translation.SldStyleInfo;
import com.evrivo.translation.blocks.BaseBlockAbstract;
import com.evrivo.translation.blocks.BaseBlockAbstract.StyledBlockType;
import com.evrivo.translation.blocks.ParagraphBlock;
import com.evrivo.translation.builder.SpannableBuilder;

import java.util.ArrayList;
import java.util.List;

public class SpannableFormatter extends BaseFormatter {

    private SpannableStringBuilder spannable;
    /**
     * Starts true and is never changed in this class, so text goes through stripIgnored() and the
     * bracket trimming.
     */
    private boolean builderMode = true;
    private SpannableBuilder builder;

    private ArrayList styles;

    public SpannableFormatter(SpannableBuilder builder, BlockContainer container) {
        super(container);
        this.spannable = new SpannableStringBuilder();
        this.builder = builder;
        // Style list from the dictionary; applyStyle() indexes it with block.start.
        this.styles = this.builder.getDictionary().getStyleInfo();
    }

    private void applyStyle(BaseBlockAbstract block) {
        // Zero-length blocks add neither text nor spans.
        if (block.length == 0) {
            return;
        }

        String s = null;
        SldStyleInfo style = (SldStyleInfo) styles.get(block.start);

        // getting text
        if (builderMode) {
            s = builder.stripIgnored(block);
            // cut the leading square bracket in phonetic
            if (block.previous != null &&
                    block.previous.type == StyledBlockType.BlockTypePhonetic &&
                    (s.startsWith("]") || s.startsWith("/")) ) {
                // Pairs with format(), which deletes a trailing [ or / before a phonetic block. In
                // builder mode the phonetic text is never appended, and the brackets around it are
                // removed.
                s = s.substring(1);
            }
        } else {
            s = block.text;
        }

        // appending text
        int start = spannable.length();
        int end = start + s.length();
        // Alpha is forced to opaque for the color: 0x336699 becomes 0xFF336699. Every span uses
        // SPAN_EXCLUSIVE_EXCLUSIVE, so text appended later does not pick up this block's style.
        spannable.append(s);

        // coloring
        spannable.setSpan(new ForegroundColorSpan(0xFF000000 | style.getColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

        // bold
        if (style.isBold()) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // italic
        if (style.isItalic()) {
            spannable.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // size
        // big
        if (style.getTextSize() == 2) {
            // Size code 2 scales by 1.25 and code 1 by 0.8; any other code leaves the size
            // unchanged.
            spannable.setSpan(new RelativeSizeSpan(1.25f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // little
        if (style.getTextSize() == 1) {
            spannable.setSpan(new RelativeSizeSpan(0.8f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // subscript, superscript
        if (style.getLevel() == 1) {
            spannable.setSpan(new SubscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Underline is applied only when the level is not 2, so superscript text is never
        // underlined while subscript text can be.
        if (style.getLevel() == 2) {
            spannable.setSpan(new SuperscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (style.isUnderline()) {
            spannable.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }

    @Override
    public final void prepare() {}

    @Override
    public final void beginList(List keywords) {
        // Keyword highlighting is not provided here, and any call throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void format() {
        // Output accumulates across calls, because spannable is created once in the constructor.
        BaseBlockAbstract block = container.getHead();
        while (block != null) {
            // Block types not listed, and paragraph blocks that are not centered, add nothing.
            switch (block.type) {
                case BlockTypeText:
                    applyStyle(block);
                    break;
                case BlockTypePhonetic:
                if (builderMode) {

                    // After a block that is not text, a phonetic block does nothing. After a text
                    // block, or at the head, a trailing [ or / already in the output is deleted.
                    if (block.previous != null && block.previous.type != StyledBlockType.BlockTypeText) {
                        break;
                    } else {
                        // cut '[' inside spannable
                        int length = spannable.length();
                        // The length check covers empty output, where charAt(length - 1) would
                        // fail.
                        if (length > 0) {
                            char ch = spannable.charAt(length - 1);
                            if (ch == '[' || ch == '/') {
                                spannable.delete(length - 1, length);
                            }
                        }
                    }

                } else {
                    applyStyle(block);
                }
                break;
                case EBlockTypeParagraph:
                    // A closing paragraph block (centered, as in TranslationFormatter) ends the line.
                    if (((ParagraphBlock) block).centered) {
                        spannable.append('\n');
                    }
                    break;
            }

            block = block.next;
        }
    }

    /**
     * Returns the field itself, so later format() calls change what the caller holds.
     */
    public final SpannableStringBuilder getSpannable() {
        return spannable;
    }
    
}
