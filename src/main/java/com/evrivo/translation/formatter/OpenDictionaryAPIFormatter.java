/*
 * Hands the container's blocks to a TranslationFormatter in list order, skipping sound blocks. The
 * base container starts null, so setContainer() must be called before format(), which reads
 * container.getHead() directly.
 */
package com.evrivo.translation.formatter;

import com.evrivo.translation.HTMLBuilder;
import com.evrivo.translation.blocks.BaseBlockAbstract;
import com.evrivo.translation.blocks.BaseBlockAbstract.StyledBlockType;

import java.util.List;

/**
 * Writes every block of the container except sound blocks through a TranslationFormatter.
 */
public class OpenDictionaryAPIFormatter extends BaseFormatter {

    private TranslationFormatter translator;

    public OpenDictionaryAPIFormatter(HTMLBuilder builder) {
        super(null);
        // The translator gets no container and receives blocks one at a time through writeBlock().
        this.translator = new TranslationFormatter(builder, null);
    }

    /**
     * do nothing here
     */
    @Override
    public final void prepare() {}

    @Override
    public final void beginList(List list) {
    }

    @Override
    public final void format() {
        // An empty container, with a null head, writes nothing.
        BaseBlockAbstract curBlock = container.getHead();
        while (curBlock != null) {
            if (curBlock.type != StyledBlockType.EBlockTypeSound) {
                translator.writeBlock(curBlock);
            }
            // next block
            curBlock = curBlock.next;
        }
    }

}
