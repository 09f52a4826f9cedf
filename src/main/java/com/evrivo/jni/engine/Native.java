/*
 * Bridges Java to the native dictionary engine. loadLibrary loads the shared library once per
 * process, and each Native receives a sequential instanceId that the wrappers pass as the first
 * argument to the instance natives. The rendering callbacks turn their arguments into block
 * objects and hand each one to sendBlock, which posts it to the handler and to the optional
 * IJNICallback. Between calls they share link, popup and hide state, and flagTranslation(0) resets
 * that state for a new article. setHandler must run before any callback, and buildSound(byte[])
 * and doUpdateSearch also require the handler to be a Launcher$MyHandler.
 */
package com.evrivo.jni.engine;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evrivo.core.Launcher$MyHandler;
import com.evrivo.translation.SldStyleInfo.ESldTextDirectionEnum;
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
import com.evrivo.wrappers.engine.IJNICallback;

import java.util.ArrayList;

public class Native {
    /**
     * Static, so the guard covers the whole process; it is set only after System.load returns, so
     * a failed load can be retried.
     */
    private static boolean libraryLoaded;
    public static long enginePtr = 0;
    private IJNICallback callback;
    private Handler handler;
    private int instanceId;
    /**
     * Increments on every construction: the first instance gets 0, the next 1, and so on until
     * resetInstanceCounter.
     */
    private static int instanceCounter = 0;

    /**
     * Caption of the latest collapsed hide block; buildHideControl copies it into the next
     * collapsed control.
     */
    private String hideLabel;
    /**
     * While true, text and images are built without underline.
     */
    private boolean inLink = false;
    /**
     * Set by a collapsed hide control and cleared by an expanded one; while true, text is built
     * without underline.
     */
    private boolean inHideBlock = false;
    /**
     * Set by a non-closable popup image; while true, text is built without underline.
     */
    private boolean inPopup = false;
    /**
     * Number of collapsed hide blocks since the last reset, used as group index and control type.
     */
    private int hideCount = 0;
    /**
     * Number of collapsed hide controls since the last reset, used as the controls' group index.
     */
    private int hideControlCount = 0;

    public Native() {
        instanceId = instanceCounter++;
    }

    public static void loadLibrary(String libPath){
        if (!libraryLoaded) {
            try {
                System.load(libPath);
            } catch (IllegalArgumentException e) {
                Log.e("Native", e.getMessage());
                throw e;
            }
            libraryLoaded = true;
        }
    }

    /**
     * Static and takes no instance id, so it can be called without constructing a Native.
     */
    public static native boolean isSerialCorrect(String serial);

    public native int getListHeaderInt(int instanceId, int listIndex, int requestParam);
    public native int getHeaderInt(int instanceId, int headerParam);
    public native ArrayList getStyleInfo(int instanceId);
    public native String getHeaderString(int instanceId, int headerParam, int param);
    public native byte[] getWordPicture(int instanceId, int index, int encoder);
    public native int getRealGlobalIndex(int instanceId, int globalIndex);
    public native int open(String dirPath, String dictName, int localizationId, String details, long originId);
    public native void close(int instanceId);
    public native int getCurrentWordList(int instanceId);
    public native int setCurrentWordlist(int instanceId, int index);
    public native int getTypeCategory(int instanceId, int typeIndex);
    public native int setCatalog(int instanceId, int index);
    public native int getCurrentIndex(int instanceId);
    public native int getCurrentGlobalIndex(int instanceId);
    public native int localIndex2GlobalIndex(int instanceId, int index);
    public native int getRealNumberOfVariants(int instanceId);
    public native int getVisibleNumberOfVariants(int instanceId, boolean hasMatrix);
    public native int doFuzzySearch(int instanceId, String query, int count, int nMchCouplesReq);
    public native int doWildCardSearch(int instanceId, String wildCard, int filterIndex);
    public native int getWordByText(int instanceId, String query);
    public native int getMostSimilarWordByText(int instanceId, String query);
    public native String getWordByIndex(int instanceId, int globalIndex, int variantIndex);
    public native int getScrollIndex(int instanceId, int listIndex, String query);
    public native int recognizeLanguage(int instanceId, String query);
    public native int translateWord(int instanceId, int globalIndex);
    public native int getNumberOfWords(int instanceId);
    public native int getNumberOfList(int instanceId);
    public native int getIdByLink(int instanceId, int listIndex, int filterIndex, int orderIndex);
    public native void resetSearch(int instanceId);
    public native ArrayList getCurrentPath(int instanceId);
    public native boolean switchCurrentDirection(int instanceId);
    public native String prepareQueryForWildCardSearch(int instanceId, String query, int relevance);
    public native boolean isSymbolBelongToLanguage(int instanceId, int symbol, int languageIndex);
    public native int getMarketingTotalWordsCount(int instanceId);
    public native int doFullTextSearch(int instanceId, String query, int mode);
    public native String prepareQueryForFullTextSearch(int instanceId, String query, int preformattingMode, Object fulltextContext);
    public native Object[] prepareQueryForSortingSearchResults(int instanceId, String query, Object sorter);
    public native int sortSearchListRelevant(int instanceId, int wordList, String query, Object[] searchResults, int mode);
    public native int strICmp(String left, String right, int languageIndex);
    public native int strCmpA(String left, String right);
    public native boolean setLocalization(int instanceId, int localizationId);
    public native String getListHeaderString(int instanceId, int list, int valueId, int param);
    public native void setRegistrationMode(int n1, int n2);
    public native boolean isFullTextSearchList(int instanceId, int list);
    public native boolean isListHasSound(int instanceId, int list);
    public native boolean isDictionaryRegistered(int i);
    public native boolean registerDictionary(int i, String name);
    public native int getSoundIndexByText(int instanceId, String key);
    public native int getCurrentWordSoundIndex(int instanceId);
    public native int playSoundByIndex(int instanceId, int index, int volume, int offset, int length);
    public native boolean switchDirection(int instanceId, String key);
    public native boolean hasPictures(int id, int typeIndex);
    public native int getCurrentWordPictureIndex(int instanceId);
    public native boolean isDictionaryHasStress(int instanceId);
    public native boolean isDictionaryHasTaboo(int instanceId);
    public native int CRC32(byte[] data, int count, int crc, boolean isFirst);
    public native boolean isSeparator(int id, int index);
    public native int doAnagramSearch(int id, String query);
    public native int doSpellingSearch(int id, String query);
    public native int getRealVariantIndexByTypeVariant(int id, int index);
    public native int getRealListIndex(int id, int index);
    public native boolean playSoundByText(int id, String key);
    public native int getRegistrationMode(int id);
    public native int[] GetPictureInfo(int id, int picIndex, int picNumber);
    public native void setSpeexBuffer(byte[] outBuffer, int index);
    public native int getDictionaryMajorVersion(int id);
    public native int getDictionaryMinorVersion(int id);
    public native int getLanguageFrom(int id);
    public native int getLanguageTo(int id);
    public native boolean isListSorted(int id, int index);
    public native boolean hasHierarchy(int id, int index);
    public native boolean setLocalizationWithDetails(int id, int n0, String key);

    public final int openDictionary(String path, String name, int mode, String key) {
        // Passes mode as localizationId, key as details and 0 as originId.
        return open(path, name, mode, key, 0L);
    }

    public final String getListHeader(int nIndex, int nValueId) {
        // Always uses this object's id and 1 as the final parameter.
        return getListHeaderString(instanceId, nIndex, nValueId, 1);
    }

    public final int getInstanceId() {
        return instanceId;
    }

    private boolean sendBlock(BaseBlockAbstract block) {
        // Uses message what 1 with the block as obj; a null handler makes sendToTarget throw, so
        // setHandler must come first.
        Message.obtain(handler, 1, block).sendToTarget();
        // The callback receives the same block object synchronously, after the message has been
        // queued.
        if (callback != null) {
            callback.onBlockReady(block);
        }
        // Always returns true; no caller shown here reads the value.
        return true;
    }

    public final void setHandler(final Handler handler) {
        this.handler = handler;
    }

    public final void setCallback(final IJNICallback callback) {
        this.callback = callback;
    }

    /**
     * Функция для рендеринга
     */
    public void addPopupImage(String sType, int nTypeId, int bClosable, int nWidth, int nX, int nY,
                              String sContent, int nMaxWidth, int nMaxHeight) {
        PopupBlock block = new PopupBlock(nTypeId, StyledBlockType.EBlockPopupImage);
        // Only non-closable popups leave inPopup set: bClosable 1 gives closable true and inPopup
        // false, while any other value keeps inPopup true until a closable popup or
        // flagTranslation(0).
        inPopup = true;
        block.closable = bClosable == 1;
        if (block.closable) {
            inPopup = false;
        }
        block.width = nWidth;
        // Uses the link state as it stands before this block.
        block.underline = !inLink;
        block.x = nX;
        block.y = nY;
        block.body = sContent;
        block.maxWidth = nMaxWidth;
        block.maxHeight = nMaxHeight;

        sendBlock(block);
    }

    /**
     * Функция для рендеринга
     */
    public void buildHideBlock(String sType, int nTypeId, int bExpanded, String sCaption, int bVisible) {
        HideBlock block = new HideBlock(nTypeId, StyledBlockType.EBlockTypeHide);
        block.expanded = bExpanded == 1;
        // Only a collapsed block (bExpanded other than 1) carries a caption and updates hideLabel.
        if (!block.expanded) {
            block.caption = sCaption;
            hideLabel = block.caption;
        }
        block.visible = bVisible == 1;
        if (!block.expanded) {
            hideCount++;
        }
        // An expanded block takes the current count, so it joins the group of the last collapsed
        // one: collapsed, expanded, collapsed give group indexes 1, 1, 2.
        block.groupIndex = hideCount;

        sendBlock(block);
    }

    /**
     * Функция для рендеринга
     */
    public void buildHideControl(String sType, int nTypeId, int bExpanded) {
        HideControlBlock block = new HideControlBlock(nTypeId, StyledBlockType.EBlockTypeHideControl);
        block.expanded = bExpanded == 1;
        // Set to the number of collapsed hide blocks seen so far, before any change by this call.
        block.controlType = hideCount;
        // A collapsed control starts hidden content, suppressing underline on later text, and
        // takes the caption of the latest collapsed hide block; an expanded control ends that
        // state.
        if (!block.expanded) {
            inHideBlock = true;
            hideControlCount++;
            block.caption = hideLabel;
        } else {
            inHideBlock = false;
        }
        block.groupIndex = hideControlCount;

        sendBlock(block);
    }

    /**
     * Функция для рендеринга
     */
    public void buildImage(int nTypeId, int nAnchorX, int nAnchorY, int bInline, int nOrigWidth, int nOrigHeight,
                           int nPaddingLeft, int nPaddingTop, String sUrl, int nScaledWidth, int nScaledHeight,
                           String sAlt, int nOffsetX, int nOffsetY) {
        ImageBlock block = new ImageBlock(nTypeId, StyledBlockType.EBlockTypeImage);
        block.inline = bInline == 1;
        block.underline = !inLink;
        block.anchorX = nAnchorX;
        block.anchorY = nAnchorY;
        block.originalWidth = nOrigWidth;
        block.originalHeight = nOrigHeight;
        block.paddingLeft = nPaddingLeft;
        block.paddingTop = nPaddingTop;
        block.imageUrl = sUrl;
        block.scaledWidth = nScaledWidth;
        block.scaledHeight = nScaledHeight;
        block.altText = sAlt;
        block.offsetX = nOffsetX;
        block.offsetY = nOffsetY;

        sendBlock(block);
    }

    /**
     * Функция для рендеринга
     */
    public void buildLabel(String sType, int nTypeId, int bClosing, String sName) {
        LabelBlock block = new LabelBlock(nTypeId, StyledBlockType.EBlockTypeLabel);
        block.closing = bClosing == 1;
        block.anchorName = sName;

        sendBlock(block);
    }

    /**
     * Функция для рендеринга
     */
    public void buildLink(String sType, int nTypeId, int bUnderlined, int nListIndex, int nWordIndex, String sTarget, int nNavigationType,
                          String sLinkType, int bSelf) {
        // Any bUnderlined other than 1 opens link state: 0 sets inLink true and stores the target,
        // so later text and images are not underlined; a following call with 1 clears it again.
        inLink = bUnderlined != 1;
        LinkBlock block = new LinkBlock(nTypeId, StyledBlockType.EBlockTypeLink);
        block.underlined = bUnderlined == 1;
        block.listIndex = nListIndex;
        block.wordIndex = nWordIndex;
        block.navigationType = nNavigationType;
        if (!block.underlined) {
            block.target = sTarget;
        }
        block.self = bSelf;

        sendBlock(block);
    }

    /**
     * Функция для рендеринга
     */
    public void buildParagraph(String sType, int nTypeId, int bCentered, int nIndent, int nSpacing, int nLineCount,
                               int nDirection, int nMarginLeft, int nMarginRight) {
        ParagraphBlock block = new ParagraphBlock(nTypeId, StyledBlockType.EBlockTypeParagraph);
        block.centered = bCentered == 1;
        block.indent = nIndent;
        block.spacing = nSpacing;
        block.lineCount = nLineCount;
        // The raw native value is converted with ESldTextDirectionEnum.fromValue.
        block.direction = ESldTextDirectionEnum.fromValue(nDirection);
        block.leftMargin = nMarginLeft;
        block.rightMargin = nMarginRight;

        sendBlock(block);
    }

    /**
     * Функция для рендеринга
     */
    public void buildPhonetic(String sType, int nTypeId) {
        // The sType argument becomes the block's text.
        TextBlock block = new TextBlock(nTypeId, sType, StyledBlockType.BlockTypePhonetic);

        sendBlock(block);
    }

    /**
     * Функция для рендеринга
     */
    public void buildSound(int nTypeId, int nParamInFirstMarker, int nAutoplay, String sFormat,
                           int nSoundIndex, int nDuration, String nVolume) {
        SoundBlock block = new SoundBlock(nTypeId, StyledBlockType.EBlockTypeSound);
        block.autoplay = nAutoplay == 1;
        // Fields are filled by position rather than by parameter name: soundIndex from the second
        // argument, url from the fourth, duration from the fifth, volume from the sixth and format
        // from the seventh.
        block.soundIndex = nParamInFirstMarker;
        block.url = sFormat;
        block.duration = nSoundIndex;
        block.volume = nDuration;
        block.format = nVolume;

        sendBlock(block);
    }

    /**
     * Функция для рендеринга
     */
    public void buildTableCol(String sType, int nTypeId, int nHidden, int nWidth, int nAlignment, String sHeader,
                              String sFooter, String nMinimumWidth, String nMaximumWidth, String sTooltip, int nSpan,
                              int nRows) {
        TableColumnBlock block = new TableColumnBlock(nTypeId, StyledBlockType.EBlockTypeTableColumn);
        block.hidden = nHidden == 1;
        block.width = nWidth;
        block.align = nAlignment;
        block.headerText = sHeader;
        block.footerText = sFooter;
        // Again filled by position: format and style take the two String width parameters, while
        // minWidth and maxWidth take nSpan and nRows.
        block.format = nMinimumWidth;
        block.style = nMaximumWidth;
        block.minWidth = nSpan;
        block.maxWidth = nRows;
        block.tooltip = sTooltip;

        sendBlock(block);
    }

    /**
     * Функция для рендеринга
     */
    public void buildTableRow(String sType, int nTypeId, int nHeaderRow) {
        TableRowBlock block = new TableRowBlock(nTypeId, StyledBlockType.EBlockTypeTableRow);
        block.header = nHeaderRow == 1;

        sendBlock(block);
    }

    /**
     * Функция для рендеринга
     */
    public void buildTable(String sType, int nTypeId, int sText, String sTitle) {
        TableBlock block = new TableBlock(nTypeId, StyledBlockType.EBlockTypeTable);
        // bordered is true only when the int argument equals 1.
        block.bordered = sText == 1;
        // sTitle must be non-null; header is true only for the exact string "FULL".
        if (sTitle.equals("FULL")) {
            block.header = true;
        } else {
            block.header = false;
        }

        sendBlock(block);
    }

    /**
     * Функция для рендеринга
     */
    public void buildText(String sText, int nTypeId) {
        // Null or empty text produces no block and no message.
        if (TextUtils.isEmpty(sText) == false) {
            TextBlock block = new TextBlock(nTypeId, sText, StyledBlockType.BlockTypeText);
            // Underlined only while no link, collapsed hide control or non-closable popup is open.
            block.underline = !(inLink || inHideBlock || inPopup);

            sendBlock(block);
        }
    }

    /**
     * Функция для рендеринга.
     * При значении 0 сбрасывает состояние разбора статьи.
     */
    public void flagTranslation(int nFlag) {
        // A zero flag starts a new article, clearing link, popup, hide and caption state so
        // nothing from the last article carries over.
        if (nFlag == 0) {
            inLink = false;
            inPopup = false;
            inHideBlock = false;
            hideLabel = null;
            hideCount = 0;
            hideControlCount = 0;
        }
        // Every flag, including 0, is posted as what 2 with the flag in arg1, after any reset.
        Message message = Message.obtain(handler);
        message.what = 2;
        message.arg1 = nFlag;
        message.sendToTarget();
        if (callback != null) {
            // onProgress follows the message for each flag.
            callback.onProgress(nFlag);
        }
    }

    public void buildWrong() {
        // Posts what 10, then tells the callback the render is complete.
        Message.obtain(handler, 10).sendToTarget();
        if (callback != null) {
            callback.onComplete();
        }
    }

    public void buildSound(final byte[] data, final int nFormat, final int bAutoplay) {
        Log.d("Sound", "prepareData");
        ((Launcher$MyHandler)handler).playData(data, nFormat);
    }


    /**
     * Для кодов, кроме -1, отправляет обработчику отложенное сообщение
     * о ходе поиска. Возвращает состояние обработчика.
     */
    public boolean doUpdateSearch(int nFormat, int nWndType) {
        // Codes -3 and -2 keep what 5. Any other code except -1 gives what 7 when nWndType is 1
        // and 4 otherwise; for example, nFormat 12 with nWndType 1 posts what 7 and arg1 12.
        int n = 5;
        Message msg = Message.obtain(handler);
        switch (nFormat) {
            default:
                if (nWndType == 1) {
                    n = 7;
                }
                else {
                    n = 4;
                }
                break;

            case -3:
                break;

            case -2:
                break;

            case -1:
                // For -1 the obtained message is never sent, and only the handler's active state
                // is returned.
                return ((Launcher$MyHandler)handler).isActive();
        }
        msg.what = n;
        msg.arg1 = nFormat;
        // Posted after 350 ms, so the handler sees search updates with that delay.
        handler.sendMessageDelayed(msg, 350);
        return ((Launcher$MyHandler)handler).isActive();
    }

    public static void resetInstanceCounter() {
        // Existing instances keep their ids, so a new instance can get the same id as one that is
        // still alive.
        instanceCounter = 0;
    }

}
