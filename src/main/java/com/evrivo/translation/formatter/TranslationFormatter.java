/*
 * Turns the linked chain of styled blocks in a BlockContainer into HTML appended to an
 * HTMLBuilder. prepare() rewrites the chain first: it flags link-like text, merges neighbouring
 * text blocks of the same style or splits text blocks at the first change between word and
 * non-word characters, and recomputes the underline flag from isShownBlock. writeBlock reads the
 * italic, bold, underline and strikethrough flags those passes leave behind, and format() walks
 * the chain from its head calling writeBlock once per block. Paired constructs such as paragraphs,
 * tables, links, labels and hidden sections arrive as separate opening and closing blocks, and a
 * boolean on each block picks the tag. In normal mode, word characters are drawn to bitmaps by
 * PhoneticRenderer and embedded as base64 PNG images, while the other characters are HTML-escaped
 * inline.
 */
package com.evrivo.translation.formatter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;

import com.evrivo.core.ClientState;
import com.evrivo.core.IResourceProvider;
import com.evrivo.core.PhoneticRenderer;
import com.evrivo.core.ResourceServer;
import com.evrivo.core.Utils;
import com.evrivo.image.ImageEngine;
import com.evrivo.reg.oald.R;
import com.evrivo.reg.oald.settings.SettingsActivity;
import com.evrivo.sound.SoundUtils;
import com.evrivo.sound.SoundUtils.SoundType;
import com.evrivo.translation.BlockContainer;
import com.evrivo.translation.HTMLBuilder;
import com.evrivo.translation.HTMLBuilder.FormattedMode;
import com.evrivo.translation.HighlightHelper;
import com.evrivo.translation.SldStyleInfo;
import com.evrivo.translation.SldStyleInfo.ESldTextDirectionEnum;
import com.evrivo.translation.TranslationUtils;
import com.evrivo.translation.blocks.BaseBlockAbstract;
import com.evrivo.translation.blocks.BaseBlockAbstract.StyledBlockType;
import com.evrivo.translation.blocks.HideBlock;
import com.evrivo.translation.blocks.HideControlBlock;
import com.evrivo.translation.blocks.ImageBlock;
import com.evrivo.translation.blocks.LabelBlock;
import com.evrivo.translation.blocks.LinkBlock;
import com.evrivo.translation.blocks.ParagraphBlock;
import com.evrivo.translation.blocks.PopupBlock;
import com.evrivo.translation.blocks.SoundBlock;
import com.evrivo.translation.blocks.TableBlock;
import com.evrivo.translation.blocks.TableColumnBlock;
import com.evrivo.translation.blocks.TableRowBlock;
import com.evrivo.translation.blocks.TextBlock;

import java.net.URLEncoder;
import java.util.List;

public class TranslationFormatter extends BaseFormatter {
    /**
     * Output sink for every tag. It also supplies the context, dictionary, launcher, render mode,
     * style lookup and the word-character test that the formatting rules depend on.
     */
    private final HTMLBuilder htmlBuilder;

    public TranslationFormatter(HTMLBuilder html, BlockContainer container) {
        super(container);
        htmlBuilder = html;
    }

    /**
     * Walks forward over consecutive text blocks whose italic flag is set, marking each one's
     * strikethrough flag when mark is true. Returns the first block that breaks the run, or
     * null at the end of the list.
     */
    public static BaseBlockAbstract markTextBlocks(BaseBlockAbstract head, boolean mark) {
        while (head != null && head.type == StyledBlockType.BlockTypeText && head.italic) {
            if (mark) {
                // The strikethrough flag set here is read later by writeBlock, which wraps the
                // block's content in <hl> tags.
                head.strikethrough = true;
            }
            head = head.next;
        }
        return head;
    }

    /**
     * Emits the HTML for one block, chosen by its type, and writes nothing for types not listed.
     * For paired types the flag tested first (closable, centered, bordered, header, hidden,
     * underlined, closing, expanded) marks the closing block of the pair, so the chain must hold
     * matching open and close blocks.
     */
    public final void writeBlock(BaseBlockAbstract block) {
        switch (block.type) {
            case BlockTypeText:
                // Italic text blocks go through the anchor path below. The rest are written as
                // plain spans with escaping.
                if (block.italic) {
                    TextBlock tb = (TextBlock) block;
                    // skipOpening is true when the previous block is also an underlined italic
                    // text block. That block has already opened the g() anchor for the run, so
                    // this block only continues it.
                    boolean skipOpening = tb.previous != null && tb.previous.type == StyledBlockType.BlockTypeText &&
                            tb.previous.underline && tb.previous.italic;
                    boolean skipClosing = false;
                    // Only the first underlined, non-bold block of a run scans forward.
                    // skipClosing stays true only if every block in the run has this block's
                    // style. For example, if a run of A, B and C all share a style, skipClosing is
                    // true; if C differs, it is false.
                    if (tb.underline && !skipOpening && !tb.bold) {
                        skipClosing = true;
                        BaseBlockAbstract b = tb;
                        while (b != null && b.type == StyledBlockType.BlockTypeText && b.underline && b.italic) {
                            if(!b.isSameStyle(tb)) {
                                skipClosing = false;
                            }
                            b = b.next;
                        }
                        // The run's underlined italic texts are joined into one word and passed to
                        // the g() handler. The value is non-null here because tb.underline has
                        // already been checked.
                        String text = getTextContent(tb, true);
                        if (text != null) {
                            StringBuffer link = new StringBuffer();
                            // The click handler takes the form g('<url-encoded run text>',size);,
                            // where size is the block's size field.
                            link.append("g('").append(URLEncoder.encode(text));
                            link.append("',").append(tb.size).append(");");

                            htmlBuilder.append2("<a onClick=\"");
                            htmlBuilder.append2(link.toString());
                            htmlBuilder.append2("\"");
                            // When the whole run shares one style, the S<start> class goes on the
                            // anchor itself and the per-block span below is left out.
                            if (skipClosing) {
                                htmlBuilder.append2(" class=\"S");
                                htmlBuilder.append2(String.valueOf(tb.start));
                                htmlBuilder.append2("\"");
                            }
                            htmlBuilder.append2("/>");
                        }
                    }
                    if (tb.bold) {
                        htmlBuilder.append2("<a onClick=\"javascript: window.location='");
                        String text = tb.text.trim();
                        if (text.contains("@")) {
                            htmlBuilder.append2("mailto:");
                        } else {
                            if (text.startsWith("http://")) {
                                text = text.substring("http://".length());
                            }
                            htmlBuilder.append2("http://");
                        }
                        htmlBuilder.append2(URLEncoder.encode(text));
                        htmlBuilder.append2("'\">");
                    }
                    // The per-block span is written unless the anchor already carries the class.
                    if (!skipClosing) {
                        htmlBuilder.append2("<span class=\"S");
                        htmlBuilder.append2(String.valueOf(tb.start));
                        htmlBuilder.append2("\">");
                    }
                    if (tb.strikethrough) {
                        htmlBuilder.append2("<hl>");
                    }
                    htmlBuilder.append2(getBlockHtml(tb, false, false));
                    if (tb.strikethrough) {
                        htmlBuilder.append2("</hl>");
                    }
                    if (!skipClosing) {
                        htmlBuilder.append2("</span>");
                    }
                    if (tb.bold) {
                        htmlBuilder.append2("</a>");
                    }
                    // skipLink is true when the next block continues the underlined italic run, so
                    // the closing </a> is left for the run's last block. An anchor that carries
                    // the class is always closed here.
                    boolean skipLink = tb.next != null && tb.next.type == StyledBlockType.BlockTypeText && tb.next.underline && tb.next.italic;
                    if((tb.underline && !skipLink) || skipClosing) {
                        htmlBuilder.append2("</a>");
                    }
                } else {
                    writeTextSpan((TextBlock) block);
                }
                break;
            // Italic phonetic blocks pass insertEmptyWord=true, so in normal mode their text is
            // always rendered as images, even with no word characters.
            case BlockTypePhonetic:
                if (block.italic) {
                    TextBlock tb = (TextBlock) block;
                    htmlBuilder.append2("<span class=\"S");
                    htmlBuilder.append2(String.valueOf(tb.start));
                    htmlBuilder.append2("\">");
                    htmlBuilder.append2(getBlockHtml(tb, false, true));
                    htmlBuilder.append2("</span>");
                } else {
                    writeTextSpan((TextBlock) block);
                }
                break;
            // A closable popup block ends the anchor. Otherwise the href comes from buildImageUrl
            // when width is negative, body is non-empty, x > 0 and y >= 0; in any other case width
            // is used as a resource id for resolveImageUrl.
            case EBlockPopupImage:
                PopupBlock pb = (PopupBlock) block;

                if (pb.closable) {
                    htmlBuilder.append2("</a>");
                } else {
                    String href;
                    if (pb.width < 0 && !TextUtils.isEmpty(pb.body) && pb.x > 0 && pb.y >= 0) {
                        href = buildImageUrl(pb.x, pb.y, pb.body);
                    } else {
                        href = resolveImageUrl(String.valueOf(pb.width));
                    }
                    htmlBuilder.append2("<a href=\"");
                    htmlBuilder.append2(href);
                    htmlBuilder.append2("\">");
                }
                break;
            case EBlockTypeSound:
                SoundBlock sb = (SoundBlock) block;
                // A sound is playable when it has a non-zero duration and a url. The icon is
                // skipped for autoplay sounds, and for playable ones whose sound type is hidden in
                // settings. A non-playable, non-autoplay sound always gets an icon.
                boolean playable = sb.duration != 0 && sb.url != null;
                if (!sb.autoplay && (!playable || !SettingsActivity.isSoundHidden(htmlBuilder.getContext(), SoundType.fromString(sb.url)))) {
                    Resources res = htmlBuilder.getContext().getResources();
                    // The icon edge is 16 times the scaled icon size, rounded down. For example, a
                    // scale of 1.5 gives 24 for both width and height.
                    int soundIconSize = (int) Math.floor(Utils.getScaledIconSize() * 16.0f);
                    htmlBuilder.append2("<img src=\"");
                    // The asset name is picked from the url: "enUS" gives sound_en_us.png, "enUK"
                    // gives sound_en_uk.png, and anything else, including an empty url, gives
                    // sound.png.
                    if (res.getBoolean(R.bool.ifTriangularSoundIcon)) {
                        htmlBuilder.append2("file:///android_asset/sound");
                        String url = sb.url;
                        if (!TextUtils.isEmpty(url)) {
                            if (url.equals("enUS")) {
                                htmlBuilder.append2("_en_us");
                            } else if (url.equals("enUK")) {
                                htmlBuilder.append2("_en_uk");
                            }
                        }
                        htmlBuilder.append2(".png");
                    } else {
                        // Without the triangular-icon flag, the icon is embedded as base64 data
                        // from SoundUtils, using the default sound type when the url is empty.
                        htmlBuilder.append2("data:image/png;base64,");
                        String dataIconImg;
                        if (!TextUtils.isEmpty(sb.url))
                            dataIconImg = SoundUtils.getSoundIcon(htmlBuilder.getContext(), SoundType.fromString(sb.url));
                        else
                            dataIconImg = SoundUtils.getSoundIcon(htmlBuilder.getContext(), SoundType.SOUND_DEFAULT);
                        htmlBuilder.append2(dataIconImg);
                    }
                    htmlBuilder.append2("\"");
                    htmlBuilder.append2(" border=\"0\"");
                    htmlBuilder.append2(" width=\"").append2(String.valueOf(soundIconSize)).append2("\"");
                    htmlBuilder.append2(" height=\"").append2(String.valueOf(soundIconSize)).append2("\"");
                    if (res.getBoolean(R.bool.ifCenterSoundIcon)) {
                        htmlBuilder.append2(" align=\"absmiddle\" alt=\"sound\"");
                    }
                    htmlBuilder.append2(" onClick=\"");
                    // With both a duration and a format, the click calls
                    // e(volume,duration,'<encoded format>'). Otherwise it calls
                    // s(dictionaryId,soundIndex) to play a sound stored in the dictionary.
                    if (sb.duration != 0 && sb.format != null) {
                        htmlBuilder.append2("e(").append2(sb.volume).append2(",").append2(sb.duration).append2(",'");
                        htmlBuilder.append2(URLEncoder.encode(sb.format));
                        htmlBuilder.append2("');");
                    } else {
                        htmlBuilder.append2("s(").append2(htmlBuilder.getDictionary().getCurrentDictionaryId()).append2(",").append2(sb.soundIndex).append2(");");
                    }
                    htmlBuilder.append2("\"/>");

                }
                break;
            case EBlockTypeParagraph:
                // centered marks the closing block of a paragraph. The opening block writes a DIV
                // whose style attribute stays open until the text-align part is added.
                ParagraphBlock pgb = (ParagraphBlock) block;
                if (pgb.centered) {
                    htmlBuilder.append2("</DIV>");
                } else {
                    htmlBuilder.append2("<DIV ");
                    String style;
                    // The format arguments map indent to the side margin (margin-right for RTL,
                    // margin-left otherwise), spacing to text-indent, leftMargin to margin-top and
                    // rightMargin to margin-bottom, all in em. RTL also adds unicode-bidi: embed.
                    if (pgb.direction == ESldTextDirectionEnum.eTextDirection_RTL) {
                        style = String.format("style=\"direction: rtl; unicode-bidi: embed; margin-right: %dem; text-indent: %dem; margin-top: %dem; margin-bottom: %dem;", pgb.indent, pgb.spacing, pgb.leftMargin, pgb.rightMargin);
                    } else {
                        style = String.format("style=\"direction: ltr; margin-left: %dem; text-indent: %dem; margin-top: %dem; margin-bottom: %dem;", pgb.indent, pgb.spacing, pgb.leftMargin, pgb.rightMargin);
                    }
                    htmlBuilder.append2(style);
                    // lineCount values 0 to 3 give left, center, right and justify. Any other
                    // value adds no text-align.
                    switch (pgb.lineCount) {
                        case 0:
                            htmlBuilder.append2("text-align:left;");
                            break;
                        case 1:
                            htmlBuilder.append2("text-align:center;");
                            break;
                        case 2:
                            htmlBuilder.append2("text-align:right;");
                            break;
                        case 3:
                            htmlBuilder.append2("text-align:justify;");
                            break;
                    }
                    htmlBuilder.append2("\">");
                }
                break;
            case EBlockTypeTable:
                // bordered marks the closing table block. header makes an opening table span the
                // full width.
                TableBlock tab = (TableBlock) block;

                if (tab.bordered) {
                    htmlBuilder.append2("</table>");
                } else {
                    htmlBuilder.append2("<table cellpadding=\"2%\" style=\"border-collapse: collapse;");
                    if (tab.header) {
                        htmlBuilder.append2(" width: 100%;");
                    }
                    htmlBuilder.append2("\">");
                }
                break;
            case EBlockTypeTableRow:
                TableRowBlock tr = (TableRowBlock) block;
                if (tr.header) {
                    htmlBuilder.append2("</tr>");
                } else {
                    htmlBuilder.append2("<tr>");
                }
                break;
            case EBlockTypeTableColumn:
                // hidden marks the closing cell. In an opening cell, width > 0 becomes rowspan,
                // align > 0 becomes colspan and a non-empty tooltip becomes the width attribute.
                TableColumnBlock tc = (TableColumnBlock) block;
                if (tc.hidden) {
                    htmlBuilder.append2("</td>");
                } else {
                    htmlBuilder.append2("<td");
                    if (tc.width > 0) {
                        htmlBuilder.append2(" rowspan=\"").append2(String.valueOf(tc.width)).append2("\"");
                    }
                    if (tc.align > 0) {
                        htmlBuilder.append2(" colspan=\"").append2(String.valueOf(tc.align)).append2("\"");
                    }
                    if (!TextUtils.isEmpty(tc.tooltip)) {
                        htmlBuilder.append2(" width=\"").append2(encodeAttribute(tc.tooltip)).append2("\"");
                    }
                    htmlBuilder.append2(" style=\"");

                    // The border style, border width in px, border colour, background colour as
                    // hex, and both alignments are taken from the cell's footerText, format,
                    // style, headerText, minWidth and maxWidth fields. Every value is HTML-encoded
                    // first.
                    htmlBuilder.append2("border-style: ").append2(encodeAttribute(tc.footerText)).append2(";");
                    htmlBuilder.append2("border-width: ").append2(encodeAttribute(tc.format)).append2("px;");
                    htmlBuilder.append2("border-color: #").append2(encodeAttribute(tc.style)).append2(";");
                    htmlBuilder.append2("background: #").append2(encodeAttribute(tc.headerText)).append2(";");

                    // minWidth 0, 1 and 2 give left, center and right. Other values add no
                    // horizontal alignment.
                    if (tc.minWidth == 0)
                        htmlBuilder.append2("text-align:left;");
                    else if (tc.minWidth == 1)
                        htmlBuilder.append2("text-align:center;");
                    else if (tc.minWidth == 2)
                        htmlBuilder.append2("text-align:right;");

                    // maxWidth 0, 1 and 2 give middle, top and bottom. Other values add no
                    // vertical alignment.
                    if (tc.maxWidth == 0)
                        htmlBuilder.append2("vertical-align:middle;");
                    else if (tc.maxWidth == 1)
                        htmlBuilder.append2("vertical-align:top;");
                    else if (tc.maxWidth == 2)
                        htmlBuilder.append2("vertical-align:bottom;");

                    htmlBuilder.append2("\">");
                }
                break;
            case EBlockTypeLink:
                LinkBlock lb = (LinkBlock) block;
                // An underlined link block is the closing half and only ends the anchor.
                if (!lb.underlined) {
                    htmlBuilder.append2("<a onClick=\"");
                    // The handler call has the form l(listIndex,wordIndex,navigationType,'true' when
                    // self is 1 and 'false' otherwise,'<url-encoded target>').
                    htmlBuilder.append2("l(").append2(lb.listIndex).append2(",").append2(lb.wordIndex).append2(",")
                            .append2(lb.navigationType).append2(",")
                            .append2(lb.self == 1 ? "'true'" : "'false'").append2(",").append2("'")
                            .append2(URLEncoder.encode(lb.target)).append2("');\">");
                } else {
                    htmlBuilder.append2("</a>");
                }
                break;
            case EBlockTypeImage:
                ImageBlock ib = (ImageBlock) block;
                // Inline image blocks produce no output.
                if (!ib.inline) {
                    // A popup image needs negative anchors, alt text, scaledWidth > 0 and
                    // scaledHeight >= 0. When the launcher lacks that image, only a link to it is
                    // written, with the bundled sound.png asset as its visible picture.
                    boolean popupImage = ib.anchorX < 0 && ib.anchorY < 0
                            && !TextUtils.isEmpty(ib.altText) && ib.scaledWidth > 0 && ib.scaledHeight >= 0;
                    if (popupImage && !htmlBuilder.getLauncher().hasImage(ib.scaledWidth)) {
                        String ahref = buildImageUrl(ib.scaledWidth, ib.scaledHeight, ib.altText);
                        htmlBuilder.append2("<a href=\"");
                        htmlBuilder.append2(ahref);
                        htmlBuilder.append2("\">");
                        htmlBuilder.append2("<img style='max-width: 100% !important; height:auto;' src=\"");
                        htmlBuilder.append2("file:///android_asset/sound.png");
                        htmlBuilder.append2("\"");
                        if (htmlBuilder.getContext().getResources()
                                .getBoolean(R.bool.ifAlignImageRight)) {
                            htmlBuilder.append2(" align=\"right\" ");
                        }
                        htmlBuilder.append2(" />");
                        htmlBuilder.append2("</a>");
                    } else {
                        byte[] data;
                        // A screen image is fetched from the image engine by paddingLeft,
                        // paddingTop and imageUrl. Every other image is the dictionary's word
                        // picture with id anchorX.
                        boolean screenImage = ib.anchorX < 0 && ib.anchorY < 0
                                && !TextUtils.isEmpty(ib.imageUrl) && ib.paddingLeft > 0 && ib.paddingTop >= 0;
                        if(screenImage){
                            data = htmlBuilder.getLauncher().getImageEngine().getImageData(ib.paddingLeft, ib.paddingTop, ib.imageUrl);
                        }else{
                            data = htmlBuilder.getDictionary().getWordPicture(ib.anchorX);
                        }

                        boolean isSVG;
                        // A speaker image has anchorY set (not -1) and different from anchorX. It
                        // is always clickable, and its link targets anchorY instead of anchorX.
                        boolean isSpeaker = ib.anchorY != -1 && ib.anchorX != ib.anchorY;
                        boolean clickable = isSpeaker;
                        isSVG = Utils.isXmlData(data);

                        // A bounds-only decode reads the pixel size without allocating a bitmap. A
                        // raster image larger than 64 pixels on either side becomes clickable.
                        BitmapFactory.Options imageOpts = new BitmapFactory.Options();
                        if (data != null && !isSVG) {
                            imageOpts.inJustDecodeBounds = true;
                            BitmapFactory.decodeByteArray(data, 0, data.length, imageOpts);
                        }

                        if (isSpeaker
                                || (data != null && !isSVG && (imageOpts.outWidth > 64 || imageOpts.outHeight > 64))) {
                            clickable = true;
                        }

                        StringBuilder imgStr = new StringBuilder();

                        // The scale is the scaled icon size divided by 1.7 and multiplied by 1.62.
                        // For example, an icon size of 1.7 gives exactly 1.62.
                        float scale = (Utils.getScaledIconSize() / 1.7f) * 1.62f;

                        String svgImg = null;
                        if (!isSVG) {
                            if(clickable) {
                                imgStr.append("<img style='max-width: 100% !important; height:auto;' src=\"");
                            } else {
                                // A non-clickable raster image gets a fixed height equal to its
                                // decoded height times the scale. For example, 40 with a scale of
                                // 1.62 gives 64.8.
                                imgStr.append("<img style='max-width: 100% !important; height:").append(imageOpts.outHeight * scale).append(";' src=\"");
                            }
                        } else {
                            // For SVG data, inline markup is tried first. If no <svg tag is found,
                            // an img tag is used whose CSS lengths come from the original size,
                            // where negative sizes become auto and a negative width also adds
                            // max-width.
                            svgImg = buildSvgImage(data, ib, scale);
                            if (TextUtils.isEmpty(svgImg)) {
                                imgStr.append("<img style='");
                                if (ib.originalWidth < 0) {
                                    imgStr.append("max-width: 100% !important;");
                                }
                                imgStr.append(" height:").append(toCssLength(ib.originalHeight, scale)).append(";");
                                imgStr.append(" width:").append(toCssLength(ib.originalWidth, scale)).append(";");
                                imgStr.append("' src=\"");

                            }
                        }
                        String imgHtml;
                        if (!TextUtils.isEmpty(svgImg)) {
                            // inline SVG markup is written as is
                            imgHtml = svgImg;
                        } else {
                            // The anchorX resource is registered at the scaled size. The URL is
                            // then rebuilt with the http scheme, keeping only the authority and
                            // path, so any query or fragment is dropped.
                            Uri ru = Uri.parse(registerResourceUrl(String.valueOf(ib.anchorX), (int) (ib.originalWidth * scale), (int) (ib.originalHeight * scale)));
                            Uri.Builder resourceBuilder = new Uri.Builder();
                            imgStr.append(resourceBuilder.scheme("http").encodedAuthority(ru.getAuthority()).encodedPath(ru.getPath()).build().toString());
                            imgStr.append("\"");

                            // Right alignment applies only to clickable images when the resource
                            // flag is set.
                            if (htmlBuilder.getContext().getResources()
                                    .getBoolean(R.bool.ifAlignImageRight) && clickable) {
                                imgStr.append(" align=\"right\" ");
                            }

                            imgStr.append(" />");
                            imgHtml = imgStr.toString();
                        }

                        // Clickable images are wrapped in an anchor whose href comes from
                        // resolveImageUrl, using anchorY for speakers and anchorX otherwise.
                        if(clickable) {
                            String ahref = isSpeaker ? String.valueOf(ib.anchorY) : String.valueOf(ib.anchorX);
                            ahref = resolveImageUrl(ahref);
                            htmlBuilder.append2(new StringBuilder().append("<a href=\"").append(ahref).append("\">").append(imgHtml).append("</a>").toString());
                        } else {
                            htmlBuilder.append2(imgHtml);
                        }
                    }
                }
                break;
            case EBlockTypeLabel:
                LabelBlock label = (LabelBlock) block;
                // A closing label ends the anchor. An opening label writes a named anchor carrying
                // its encoded anchor name.
                if (label.closing) {
                    htmlBuilder.append2("</a>");
                } else {
                    htmlBuilder.append2("<a name=\"").append2(encodeAttribute(label.anchorName)).append2("\">");
                }
                break;
            case EBlockTypeHide:
                HideBlock hb = (HideBlock) block;
                // An expanded hide block closes the section. An opening block writes its DIV only
                // when the caption is non-empty and visible is false; otherwise no opening tag is
                // written.
                if (hb.expanded) {
                    htmlBuilder.append2("</DIV>");
                } else {
                    if (!TextUtils.isEmpty(hb.caption) && !hb.visible) {
                        // The id hide-body-<groupIndex> is the target that the hide-control header
                        // passes to MyShowHide.
                        htmlBuilder.append2("<DIV class=\"").append2(encodeAttribute(hb.caption)).append2("\" id=\"hide-body-").append2(String.valueOf(hb.groupIndex)).append2("\"");

                        htmlBuilder.append2(" name=\"");
                        htmlBuilder.append2(encodeAttribute(hb.caption));
                        htmlBuilder.append2("\" ");

                        // The "taboo" caption is always displayed. Other captions are displayed
                        // only when the builder reports their tag as shown, and start hidden
                        // otherwise.
                        if (hb.caption.equals("taboo")) {
                            htmlBuilder.append2(" style=\"display: inline;\">");
                        } else if (htmlBuilder.isTagShown(hb.caption)) {
                            htmlBuilder.append2(" style=\"display: inline;\">");
                        } else {
                            htmlBuilder.append2(" style=\"display: none;\">");
                        }

                    }

                    // The word item is flagged as having toggleable content whenever the caption
                    // is toggleable, even when no DIV was written.
                    if (htmlBuilder.isToggleable(hb.caption)) {
                        htmlBuilder.getWordItem().setHasToggleableContent();
                    }
                }
                break;
            case EBlockTypeHideControl:
                HideControlBlock hcb = (HideControlBlock) block;
                // An expanded control closes the clickable header DIV and opens a body DIV with id
                // hide-body-<controlType> that starts hidden.
                if (hcb.expanded) {
                    htmlBuilder.append2("</DIV>");
                    htmlBuilder.append2("<DIV class=\"").append2(encodeAttribute(hcb.caption)).append2("\" id=\"hide-body-").append2(String.valueOf(hcb.controlType)).append2("\" style=\"display: none;\">");
                } else {

                    // The header DIV calls MyShowHide with its own id, hide-head-<groupIndex>, and
                    // the body id, hide-body-<controlType>.
                    htmlBuilder.append2("<DIV id=\"hide-head-").append2(String.valueOf(hcb.groupIndex));
                    htmlBuilder.append2("\" style=\"cursor: pointer; display: inline;\"");
                    htmlBuilder.append2(" onclick=\"MyShowHide('hide-head-");
                    htmlBuilder.append2(String.valueOf(hcb.groupIndex)).append2("', 'hide-body-").append2(String.valueOf(hcb.controlType)).append2("');\">");
                }
                break;
            case EBlockTypeInvisibleSeparator:
                // The separator is a single space inside a span of class fs.
                htmlBuilder.append2("<span class=\"fs\"> </span>");
                break;
        }
    }

    /**
     * Returns the block text, escaped when escape is set. In MODE_NORMAL, if any character is a
     * word character or insertEmptyWord is set, the rendered-image HTML from renderPhoneticBlock
     * replaces it, and the escaped text is discarded.
     */
    private String getBlockHtml(TextBlock block, boolean escape, boolean insertEmptyWord) {
        String text = block.text;
        if (escape) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < block.text.length(); i++) {
                appendEscapedChar(sb, block.text.charAt(i));
            }
            text = sb.toString();
        }
        if(htmlBuilder.getMode() == FormattedMode.MODE_NORMAL ) {
            boolean renderedBlock = false;
            for (int i = 0; i < block.text.length(); i++) {
                // Once renderedBlock turns true it stays true, and the loop runs to the end
                // without breaking.
                if(renderedBlock || htmlBuilder.isWordChar(block.text.charAt(i))) {
                    renderedBlock = true;
                }
            }

            if(renderedBlock || insertEmptyWord) {
                text = renderPhoneticBlock(block);
            }
        }

        return text;
    }

    /**
     * A null value passes through as null; anything else is converted with toString and
     * HTML-encoded.
     */
    private static String encodeAttribute(Object value) {
        return value == null ? null : TextUtils.htmlEncode(value.toString());
    }

    /**
     * A negative size means auto; otherwise the size is scaled into pixels. For example, 20 with a
     * scale of 1.62 gives "32.4px".
     */
    private static String toCssLength(float size, float scale) {
        return size < 0 ? "auto" : (size * scale) + "px";
    }

    /**
     * Each byte is turned into one char, and everything before the first "<svg " is cut off, such
     * as an XML prolog. The width and height attributes are then rewritten from the block's
     * original size. The result is null below API 14, for null data, or when no svg tag is found.
     * The work holds the lock on htmlBuilder.
     */
    private String buildSvgImage(byte[] data, ImageBlock ib, float scale) {
        String svgImg = null;
        synchronized (htmlBuilder) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && data != null) {
                StringBuilder sbXml = new StringBuilder(data.length);
                for (byte b : data) {
                    sbXml.append((char) b);
                }
                int index = sbXml.indexOf("<svg ");
                if (index >= 0) {
                    svgImg = sbXml.substring(index);
                    sbXml = new StringBuilder(svgImg);
                    resizeSvgAttribute(sbXml, "width", ib.originalWidth, scale);
                    resizeSvgAttribute(sbXml, "height", ib.originalHeight, scale);
                    svgImg = sbXml.toString();
                }
            }
        }
        return svgImg;
    }

    /**
     * Rewrites the quoted value after the first occurrence of name anywhere in the text. Index
     * failures are caught and logged, and the builder is returned either way.
     */
    private static StringBuilder resizeSvgAttribute(StringBuilder sb, String name, float originalSize, float scale) {
        try {
            int start = sb.indexOf("\"", sb.indexOf(name));
            int end = sb.indexOf("\"", start + 1);
            sb.replace(start + 1, end, toCssLength(originalSize, scale));
        } catch (StringIndexOutOfBoundsException e) {
            Log.e("shdd", "TranslationFormatter::changeSvgSize", e);
        }
        return sb;
    }

    /**
     * Registers the link with no size, then replaces the first "http" in the returned URL with
     * "image".
     */
    private String resolveImageUrl(String imageUrl) {
        return registerResourceUrl(imageUrl, 0, 0).replaceFirst("http", "image");
    }

    /**
     * The -1, -1 indices register the link without an image or dictionary index, using the current
     * dictionary's resource provider.
     */
    private String registerResourceUrl(String link, int width, int height) {
        return ResourceServer.getServer(htmlBuilder.getDictionary().getResourceProvider())
                .register(-1, -1, new SpannableStringBuilder(link), width, height).toString();
    }

    /**
     * The image engine supplies both the resource provider and the image id. When the engine has
     * no provider for imageIndex, the current dictionary's provider is used. As with
     * resolveImageUrl, the first "http" of the registered URL becomes "image".
     */
    private String buildImageUrl(int imageIndex, int dictionaryIndex, String altText) {
        ImageEngine imageEngine = htmlBuilder.getLauncher().getImageEngine();
        IResourceProvider resourceProvider = imageEngine.getResourceProvider(imageIndex);
        int imgIndex = imageEngine.getImageId(imageIndex, dictionaryIndex, altText);
        if (resourceProvider == null) {
            resourceProvider = htmlBuilder.getDictionary().getResourceProvider();
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(String.valueOf(imgIndex));
        ResourceServer rs = ResourceServer.getServer(resourceProvider);
        return rs.register(imageIndex, dictionaryIndex, ssb, 0, 0).toString().replaceFirst("http", "image");
    }

    /**
     * With isHandleUnderline set, returns null unless start is underlined, and joins only the
     * leading underlined italic text blocks. Without it, joins every consecutive italic text
     * block. When start is not an italic text block, the result is an empty string.
     */
    public static String getTextContent(TextBlock start, boolean isHandleUnderline) {
        if (!isHandleUnderline || start.underline) {
            StringBuilder sb = new StringBuilder();
            BaseBlockAbstract b = start;
            while (b != null && b.type == StyledBlockType.BlockTypeText && b.italic) {
                if (!isHandleUnderline || isHandleUnderline && b.underline) {
                    sb.append(b.text);
                } else {
                    break;
                }
                b = b.next;
            }
            return sb.toString();
        }
        return null;

    }

    // Detects links, merges neighbouring text blocks of the same style and splits mixed text blocks
    @Override
    public final void prepare() {
        // Both feature switches are read once before the walk.
        BaseBlockAbstract block = container.getHead();
        boolean detectLinks = htmlBuilder.getWordItem().isLinkDetectionEnabled();
        boolean mergeText = htmlBuilder.getWordItem().isTextMergeEnabled();
        while (block != null) {
            // Only non-empty text and phonetic blocks are rewritten. Every other block only gets
            // its underline flag recomputed at the end of the loop.
            if (block.length > 0 && (block.type == StyledBlockType.BlockTypeText
                    || block.type == StyledBlockType.BlockTypePhonetic)) {
                if (detectLinks && block.text.length() > 4
                        && (block.text.startsWith("www.") || block.text.contains("@") || block.text.startsWith("http:"))) {
                    block.bold = true;
                }
                // On this path a text block is merged into its same-style predecessor. For
                // example, "foo" and "bar" become one block "foobar" of length 6. The new block
                // takes start, underline and bold from the current block and is linked in both
                // directions, so both old blocks leave the chain.
                if ((detectLinks || mergeText) && block.type == StyledBlockType.BlockTypeText) {
                    if (block.previous != null && block.previous.length > 0 && block.isSameStyle(block.previous)) {
                        BaseBlockAbstract prev = block.previous;
                        TextBlock merged = new TextBlock();
                        merged.length = prev.length + block.length;
                        merged.text = prev.text.concat(block.text);
                        merged.type = block.type;
                        merged.underline = block.underline;
                        merged.bold = block.bold;
                        merged.start = block.start;
                        merged.previous = prev.previous;
                        merged.next = block.next;
                        if (merged.previous != null) {
                            merged.previous.next = merged;
                        }
                        if (merged.next != null) {
                            merged.next.previous = merged;
                        }
                        block = merged;
                    }
                    // On this path italic simply mirrors bold, and the continue skips the
                    // underline recomputation below.
                    block.italic = block.bold;
                    block = block.next;
                    continue;
                }
                // The italic flag marks a block whose first character is not plain, i.e. not a
                // delimiter. Only the first change between plain and non-plain characters splits
                // the block. The tail is visited on the next pass, so any further changes split
                // it in turn.
                boolean plain = htmlBuilder.isWordChar(block.text.charAt(0));
                // Example, assuming letters count as word characters and ", " does not: "cat, dog"
                // splits into "cat" and ", dog" at index 3, and the next pass splits ", dog" into
                // ", " and "dog".
                block.italic = !plain;
                for (int i = 0; i < block.text.length(); i++) {
                    if (plain != htmlBuilder.isWordChar(block.text.charAt(i))) {
                        TextBlock tb = (TextBlock) block;
                        // A split happens only inside the block's counted length. The tail is then
                        // linked in after tb in both directions.
                        if (i < tb.length) {
                            TextBlock tail = new TextBlock(tb, i);
                            tb.length = i;
                            tb.text = tb.text.substring(0, i);
                            if (tb.next != null) {
                                tb.next.previous = tail;
                            }
                            tail.next = tb.next;
                            tb.next = tail;
                            tail.previous = tb;
                            if (tb.length > 0) {
                                tb.italic = !htmlBuilder.isWordChar(tb.text.charAt(0));
                            }
                        }
                        break;
                    }
                }
            }
            // Every block that is not skipped by the continue above gets its underline flag
            // recomputed from isShownBlock.
            block.underline = htmlBuilder.isShownBlock(block);
            block = block.next;
        }
    }

    @Override
    public final void beginList(List list) {
        // Hands the list and the chain head to a HighlightHelper, which works on the whole chain.
        new HighlightHelper(htmlBuilder, this).highlight(list, container.getHead());
    }

    @Override
    public final void format() {
        // Writes the blocks in chain order from head to tail, so any later changes to the chain
        // affect the output.
        BaseBlockAbstract block = container.getHead();
        while (block != null) {
            writeBlock(block);
            block = block.next;
        }
    }

    /**
     * Wraps the block in a span of class S<start>. The content is escaped, or rendered as images
     * in normal mode.
     */
    private void writeTextSpan(TextBlock tb) {
        htmlBuilder.append2("<span class=\"S");
        htmlBuilder.append2(String.valueOf(tb.start));
        htmlBuilder.append2("\">");
        htmlBuilder.append2(getBlockHtml(tb, true, false));
        htmlBuilder.append2("</span>");
    }

    @Override
    public final void finish() {
        super.finish();
    }

    /**
     * Only <, >, CR, LF and '/' are rewritten; '&' and quotes pass through. A CRLF pair yields two
     * <br> tags, and each '/' is followed by <wbr> so long paths can wrap.
     */
    private static void appendEscapedChar(StringBuffer sb, char ch) {
        switch (ch) {
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '\r':
            case '\n':
                sb.append("<br>");
                break;
            case '/':
                sb.append("/<wbr>");
                break;
            default:
                sb.append(ch);
                break;
        }
    }

    /**
     * Word characters (or every character, in a phonetic block) are collected into a styled
     * spannable buffer and flushed as PNG images whenever a run ends, at each newline and at the
     * end. Other characters are escaped inline between the images.
     */
    private String renderPhoneticBlock(TextBlock block) {
        boolean isPhonetic = block.type == StyledBlockType.BlockTypePhonetic;
        StringBuffer sb = new StringBuffer();
        SpannableState state = new SpannableState(this);
        boolean nobulletpoints = false;
        if (isPhonetic) {
            // For phonetic blocks, nobulletpoints is true when the nearest text neighbour on each
            // side is missing or contains a newline. Their images then get a zero bottom margin
            // instead of the negative shift.
            BaseBlockAbstract prev = findNeighborTextBlock(block, false);
            BaseBlockAbstract next = findNeighborTextBlock(block, true);
            boolean prevHasNewLine = prev != null ? prev.text.contains("\n") : true;
            boolean nextHasNewLine = next != null ? next.text.contains("\n") : true;

            nobulletpoints = prevHasNewLine && nextHasNewLine;
        }

        char[] chars = block.text.toCharArray();
        // The loop is bounded by block.length, not by the text length.
        int len = block.length;
        boolean isPrevWord = false;
        boolean wasRendered = false;
        for (int i = 0; i < len; i++) {
            char ch = chars[i];
            // last is the following character, or 0 at the end of the block.
            char last = len > i + 1 ? chars[i + 1] : 0;

            boolean isDoubles = false;

            if (!isPhonetic) {
                isPrevWord = htmlBuilder.isWordChar(ch);
                // A pair is taken together when a word character is followed by a combining
                // character, or when the next character is both combining and a word character.
                // The pair then goes into the buffer as one unit, and i skips past it.
                isDoubles = (isPrevWord && TranslationUtils.isCombiningChar(last)) ||
                            TranslationUtils.isCombiningChar(last) && htmlBuilder
                                    .isWordChar(last);

                // plain text follows rendered characters: output the collected images first
                if (wasRendered && !isPrevWord && !isDoubles) {
                    flushPhoneticImages(sb, state, nobulletpoints);
                }
            }

            // The buffer is flushed before <BR> so the rendered images stay ahead of the line
            // break.
            if (ch == '\n') { //trailing new lines
                flushPhoneticImages(sb, state, nobulletpoints);
                sb.append("<BR>");
            } else {
                if (isPhonetic || isPrevWord || isDoubles) {
                    SpannableStringBuilder ssb = state.buffer;
                    if (ch == 0x0317 && i == 0) {
                        ssb.append(" ");
                    }
                    // The style is looked up at block.start, so every character in the block gets
                    // the same spans. textSize is stored for flushPhoneticImages.
                    SldStyleInfo styleInfo = htmlBuilder.getStyleInfo(block.start);
                    state.textSize = styleInfo.getTextSize();
                    ssb.append(ch);
                    if (isDoubles) {
                        ssb.append(last);
                        i++;
                    }
                    // start covers the one or two characters just appended, so every span applies
                    // only to them.
                    int start = ssb.length() - (isDoubles ? 2 : 1);
                    // Level 1 is subscript and level 2 is superscript. Bold is skipped for
                    // phonetic blocks. Text size 2 scales by 1.25 and size 1 by 0.8.
                    if (styleInfo.getLevel() == 1) {
                        ssb.setSpan(new SubscriptSpan(), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (styleInfo.getLevel() == 2) {
                        ssb.setSpan(new SuperscriptSpan(), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (styleInfo.isBold() && !isPhonetic) {
                        ssb.setSpan(new StyleSpan(Typeface.BOLD), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (styleInfo.isItalic()) {
                        ssb.setSpan(new StyleSpan(Typeface.ITALIC), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (styleInfo.isUnderline()) {
                        ssb.setSpan(new UnderlineSpan(), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (styleInfo.getTextSize() == 2) {
                        ssb.setSpan(new RelativeSizeSpan(1.25f), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (styleInfo.getTextSize() == 1) {
                        ssb.setSpan(new RelativeSizeSpan(0.8f), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // The colour is ORed with an opaque alpha, so 0x336699 becomes 0xFF336699.
                    ssb.setSpan(new ForegroundColorSpan(0xFF000000 | styleInfo.getColor()), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    appendEscapedChar(sb, ch);
                }

            }

            // For phonetic blocks isPrevWord and isDoubles stay false, so wasRendered never
            // triggers a mid-block flush.
            wasRendered = isPrevWord || isDoubles;
        }

        // The last run of collected characters is written here.
        flushPhoneticImages(sb, state, nobulletpoints);

        return sb.toString();
    }


    /**
     * Steps over blocks that are not BlockTypeText or have null text, which includes phonetic
     * blocks. Returns null at the end of the chain.
     */
    private static BaseBlockAbstract findNeighborTextBlock(BaseBlockAbstract block, boolean forward) {
        BaseBlockAbstract neighbor = null;
        if (block != null) {
            neighbor = forward ? block.next : block.previous;
            while (neighbor != null && (neighbor.type != StyledBlockType.BlockTypeText || neighbor.text == null)) {
                neighbor = forward ? neighbor.next : neighbor.previous;
            }
        }
        return neighbor;
    }

    /**
     * Does nothing when the buffer is empty. The maximum line width is the dictionary index minus
     * 10, or 400 when that is negative.
     */
    private static void flushPhoneticImages(StringBuffer sb, SpannableState state, boolean nobulletpoints) {
        if (state.buffer.length() > 0) {
            int maxWidth = ClientState.getDictIndex() - 10;
            if (maxWidth < 0) {
                maxWidth = 400;
            }
            PhoneticRenderer pr = PhoneticRenderer.getInstance();
            float density = pr.getDensity();
            // For text sizes above 2 the render size is textSize*density*scale*1.29. Otherwise it
            // is a 16-unit icon times the scale and the density.
            boolean extraLevel = state.textSize > 2;
            float scale = Utils.getScaledIconSize();
            float iconSize = (extraLevel ? state.textSize : 16) * scale;
            float size = extraLevel ? state.textSize * density * scale * 1.29f : iconSize * density;

            final float baseSize = 43f;
            final float step = 4.375f;

            // pos and shift lower the images. With a scale of 1, iconSize is 16, pos is
            // (43-16)/4.375, about 6.17, and the bottom margin is about -3.83px.
            float pos = (baseSize - iconSize) / step;
            List<Bitmap> bitmaps = pr.renderLines(state.buffer, size, maxWidth);
            for (Bitmap b : bitmaps) {
                // The width is given in density-independent units. For example, a 300-pixel bitmap
                // at density 2 is written with width 150.
                int imageWidth = (int) (b.getWidth() / density);
                String bitmap = TranslationUtils.bitmapToBase64(b);
                sb.append("<img width='").append(imageWidth).append("' src=\"data:image/png;base64,");
                if (nobulletpoints) {
                    sb.append(bitmap + "\" style=\"margin-bottom:0px;\"/>");
                } else {
                    float shift = (10 - pos);
                    sb.append(bitmap + "\" style=\"margin-bottom:-").append(shift).append("px;\"/>");
                }
                // Each bitmap is recycled after encoding and must not be used afterwards.
                b.recycle();
            }

            // Clearing the buffer starts the next run empty, so characters are never drawn twice.
            state.buffer.clear();
        }
    }

}
