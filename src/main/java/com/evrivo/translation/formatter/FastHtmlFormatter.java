/*
 * Turns the container's linked blocks into HTML in a shared HTMLBuilder by walking them with a
 * printer that tracks open span and c tag markup. Text blocks are escaped and wrapped in style
 * spans here. Every other block type, and some text blocks depending on mode, goes to an internal
 * TranslationFormatter after any open span and tag are closed. Calling beginList() before format()
 * switches to a highlighting printer that adds hl tags. Otherwise the builder's word mode decides
 * whether text blocks may become links.
 */
package com.evrivo.translation.formatter;

import android.util.Patterns;

import com.evrivo.translation.BlockContainer;
import com.evrivo.translation.HTMLBuilder;
import com.evrivo.translation.blocks.BaseBlockAbstract;
import com.evrivo.translation.blocks.BaseBlockAbstract.StyledBlockType;

import java.util.List;

/**
 * Formats the container's blocks into HTML markup; after beginList() the
 * highlighted text is additionally wrapped in hl tags.
 */
public class FastHtmlFormatter extends BaseFormatter {

    /**
     * Built with the same builder and container, so the markup it writes lands in the same output
     * between the spans written here.
     */
    private TranslationFormatter translationFormatter;

    /**
     * Set only by beginList() and never cleared here, so after one beginList() every later
     * format() takes the highlighting path.
     */
    private boolean highlighting = false;

    private HTMLBuilder htmlBuilder;

    StringBuilder buffer = new StringBuilder();

    public FastHtmlFormatter(HTMLBuilder builder, BlockContainer container) {
        super(container);
        this.htmlBuilder = builder;
        this.translationFormatter = new TranslationFormatter(builder, container);
    }

    /**
     * Scans [start, left) backwards and returns one past the last non-word character, or start if
     * all are word characters. The trailing run of word characters therefore begins at the result.
     * If ' ' is the only non-word character, "ab cd" with start 0 and left 5 gives 3.
     */
    private  int findTrimmedEnd(String text, int start, int left) {
        // выделяем лишние пробелы на конце спана
        int n = left;
        while (n > start) {
            char ch = text.charAt(--n);
            if (!htmlBuilder.isWordChar(ch)) {
                start = n + 1;
                break;
            }
        }
        return start;
    }

    @Override
    public final void prepare() {}

    /**
     * Closes the span before the tag so the markup stays nested, then hands the block to the
     * translation formatter.
     */
    private void printTranslation(HtmlBlockPrinter printer) {
        if (printer.isSpanOpen()) {
            printer.closeSpan();
        }
        if (printer.isTagOpen()) {
            printer.closeTag();
        }
        translationFormatter.writeBlock(printer.currentBlock());
    }

    /**
     * Reuses a span that is already open, so the run continues inside it; the span is always
     * closed afterwards.
     */
    private void printSpanText(HtmlBlockPrinter printer, String text, int start, int end) {
        if (!printer.isSpanOpen()) {
            printer.openSpan();
        }
        appendEscaped(text, start, end);
        printer.closeSpan();
    }

    /**
     * Splits a text block into runs: runs around non-word characters go inside a c tag plus span,
     * and word-character runs go in bare spans. With ' ' as the only non-word character and
     * nothing open, "ab cd" becomes span ab, then c tag with a span holding the space, then span
     * cd. Text must be non-empty, since charAt(0) and charAt(length - 1) throw otherwise.
     */
    private void printTextBlock(HtmlBlockPrinter printer) {
        // печатаем текстовый блок
        BaseBlockAbstract textBlock = printer.currentBlock();
        String text = textBlock.text;
        int length = text.length();

        // For two text blocks in a row, the previous span is closed. Its tag is closed only if
        // this block starts with a word character, so a non-word run can carry on across blocks.
        if (textBlock.previous != null) {
            if (textBlock.previous.type == StyledBlockType.BlockTypeText) {
                if (printer.isSpanOpen()) {
                    printer.closeSpan();
                }
                if (printer.isTagOpen()) {
                    if (htmlBuilder.isWordChar(text.charAt(0))) {
                        printer.closeTag();
                    }
                }
            }
        }

        // обычный текст (с поиском непечатных граничных символов)
        if (!printer.isTagOpen() && !htmlBuilder.isWordChar(text.charAt(0))) {
            // A block that starts with a non-word character begins inside a c tag.
            printer.openTag();
        }
        printer.openSpan();

        // ищем выделенный текст и пробелы
        int left = 0; // левая граница участка
        for (int n = 0; n < length; n++) {
            // After openStyle() the tag flag is true. The first word character clears the flag
            // without writing a close, so the characters before it are not tested for a split and
            // stay in the current run.
            if (printer.isTagOpen()) {
                if (htmlBuilder.isWordChar(text.charAt(n))) {
                    // помечаем тег закрытым, ничего не выводя
                    printer.setTagOpen(false);
                }
            }
            else {
                char ch = text.charAt(n);

                // ищем несимвольные разделители
                if (!htmlBuilder.isWordChar(ch)) {
                    // выделяем лишние пробелы на конце спана
                    int trimmedEnd = findTrimmedEnd(text, left, n);
                    // Equality means [left, n) holds no non-word character, so the whole run goes
                    // out as one span before a styled run opens at n.
                    if (trimmedEnd == left) {
                        // вставляем весь текст в спан, сбрасываем левую границу, продолжаем печатать текст в новом спане
                        printSpanText(printer, text, left, n);
                        openStyle(printer);
                        left = n;
                    }
                    else {
                        // вставляем текст по правую границу в текущий тег, закрываем его
                        appendEscaped(text, left, trimmedEnd);
                        // Here [left, trimmedEnd) ends in non-word characters and belongs to the
                        // open styled run, which is closed before the word-character rest
                        // [trimmedEnd, n) gets its own span.
                        closeStyle(printer);

                        // вставляем остаток в новый спан
                        printSpanText(printer, text, trimmedEnd, n);
                        openStyle(printer);
                        left = n;
                    }
                }
            }
        }

        // граница строки
        int trimmedEndLine = findTrimmedEnd(text, left, length);
        // After the loop, [left, length) is the unwritten tail.
        char lastChar = text.charAt(length - 1);
        // A tail ending in a word character is split as in the loop: the styled part is closed and
        // the word-character end gets its own span.
        if (htmlBuilder.isWordChar(lastChar)) {
            if (trimmedEndLine > left) {
                appendEscaped(text, left, trimmedEndLine);
                closeStyle(printer);
            }
            // выводим конец строки отдельным спаном
            printSpanText(printer, text, trimmedEndLine, length);

        } else {
            // обычная ситуация, просто вставляем остаток
            appendEscaped(text, left, length);
            // The styled run is left open when the next block is text, so that block can continue
            // or close it. For the last block, format() closes it after the loop.
            if (textBlock.next != null) {
                if (!(textBlock.next.type == StyledBlockType.BlockTypeText)) {
                    closeStyle(printer);
                }
            }
        }
    }

    /**
     * The translation formatter is prepared first and then given the keywords.
     */
    @Override
    public final void beginList(List keywords) {
        this.highlighting = true;
        translationFormatter.prepare();
        translationFormatter.beginList(keywords);
    }

    @Override
    public final void format() {

        String text;
        boolean emailFlag;
        boolean urlFlag;

        // The container needs at least one block, because each do-while reads the head's type
        // before any test.
        BaseBlockAbstract block = container.getHead();
        // Highlighting path: italic text blocks are printed directly unless isUnderlinedLtrBlock() holds;
        // everything else goes to the translation formatter.
        if (highlighting) {
            // This printer adds hl markup inside each c tag for strikethrough blocks.
            HtmlBlockPrinter printer = new TagHiglightPrinter(htmlBuilder);
            printer.setCurrentBlock(block);
            do {
                switch (printer.currentBlock().type) {
                    case BlockTypeText:
                    // Non-italic text blocks fall through into default, because the break sits
                    // only inside the italic branch.
                    if (printer.currentBlock().italic) {
                        if (printer.isUnderlinedLtrBlock()) {
                            printTextBlock(printer);
                        }
                        else {
                            if (printer.isSpanOpen()) {
                                printer.closeSpan();
                            }
                            if (printer.isTagOpen()) {
                                printer.closeTag();
                            }
                            printer.openSpan();
                            String italicText = printer.currentBlock().text;
                            appendEscaped(italicText, 0, italicText.length());
                            printer.closeSpan();
                          }
                        break;
                      }
                    default:
                    printTranslation(printer);
                }
            } while (printer.nextBlock());

            // nextBlock() leaves the printer on the last block, so this closes the final text
            // block's span and tag without checking whether they are open.
            if (printer.currentBlock().type == StyledBlockType.BlockTypeText) {
                printer.closeSpan();
                printer.closeTag();
            }
        } else {
            HtmlBlockPrinter printer = new HtmlBlockPrinter(htmlBuilder);
            printer.setCurrentBlock(block);

            // In word mode each text block is written as one escaped span, possibly inside a link,
            // without the run splitting of printTextBlock().
            if (htmlBuilder.getWordItem().isWordMode()) {
            do {
                switch (printer.currentBlock().type) {
                    case BlockTypeText:
                    // некоторые слова в переводе имеют формат ссылки
                        text = printer.currentBlock().text;
                        urlFlag = text.startsWith("http://");
                        emailFlag = text.contains("@") && Patterns.EMAIL_ADDRESS.matcher(text).matches();
                        // Email addresses get a mailto: prefix, and double quotes become &quot; so
                        // a quote in the text does not end the href attribute.
                        if (urlFlag || emailFlag) {
                            // выводим ссылку именно в этом случае

                            htmlBuilder
                                    .append2("<a href=\"")
                                    .append2((emailFlag ? "mailto:" : ""))
                                    .append2(text.replace("\"", "&quot;"))
                                    .append2("\">");
                    }
                        printer.openSpan();
                        appendEscaped(text, 0, text.length());
                        printer.closeSpan();

                        if (urlFlag || emailFlag) {
                            htmlBuilder.append2("</a>");
                        }
                        break;
                    default:
                        printTranslation(printer);
            }
            } while (printer.nextBlock());
        } else {

        do {
                switch (printer.currentBlock().type) {
                    case BlockTypeText:
                        // Outside word mode, only underlined blocks whose language is neither
                        // Arabic nor Hebrew get run splitting. Other text blocks close any open
                        // markup and go out as one escaped span.
                        if (printer.isUnderlinedLtrBlock()) {
                            printTextBlock(printer);
                            break;
                        }
                        else {

                        if (printer.isSpanOpen()) {
                            printer.closeSpan();
                        }
                        if (printer.isTagOpen()) {
                            printer.closeTag();
                        }
                        printer.openSpan();
                        text = printer.currentBlock().text;
                        appendEscaped(text, 0, text.length());
                        printer.closeSpan();
                        break;
                    }
                    default:
                        printTranslation(printer);
                }

            } while (printer.nextBlock());

            // Same closing of a final text block as in the highlighting path; the word-mode branch
            // does no such closing.
            if (printer.currentBlock().type == StyledBlockType.BlockTypeText) {
                printer.closeSpan();
                printer.closeTag();
            }
        }
    }
    }

    /**
     * Appends text[start, end) with newlines turned into br and angle brackets escaped. For start
     * 2, end 5, only 3 chars are written.
     */
    private void appendEscaped(String text, int start, int end) {
	    // mark is the offset from start of the first character not yet written. Each special
	    // character flushes [mark, n), writes its replacement and moves mark past itself. For
	    // "a<b" from 0 to 3 this writes a, &lt;, b, and "\r\n" gives two br tags.
	    int l = end - start;
	    // An empty or reversed range writes nothing.
	    if (l > 0) {
		    int n = 0;
		    int mark = 0;

		    while (n < l) {
		        switch(text.charAt(start + n)) {
		        case '\r':
		        case '\n':
		            htmlBuilder.append2(text.substring(mark + start, n + start));
		            mark = n + 1;
		            htmlBuilder.append2("<br/>");
		            break;

		            // tags
		        case '>':
		            htmlBuilder.append2(text.substring(mark + start, n + start));
		            mark = n + 1;
		            htmlBuilder.append2("&gt;");
		            break;
	            case '<':
		            htmlBuilder.append2(text.substring(mark + start, n + start));
	                mark = n + 1;
		            htmlBuilder.append2("&lt;");
	                break;
		        }
		        n++;
		    }
		    // Flushes the last pending run up to end.
		    htmlBuilder.append2(text.substring(mark + start, end));
		}

	}

    /**
     * Reverses openStyle(): the span closes before the tag, keeping the markup nested.
     */
    private static void closeStyle(HtmlBlockPrinter printer) {
        printer.closeSpan();
        printer.closeTag();
    }

    /**
     * The c tag opens first, with the span inside it.
     */
    private static void openStyle(HtmlBlockPrinter printer) {
        printer.openTag();
        printer.openSpan();
    }
}
