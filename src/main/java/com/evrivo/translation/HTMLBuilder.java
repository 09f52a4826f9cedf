/*
 * Turns a stream of styled blocks into one HTML page for a WebView. start() clears the previous
 * build, picks the font mode from the SDK level, and creates a fresh consumer and block list.
 * process() stores each block and records which style index it uses. finish() writes the head (CSS
 * for only the used styles, show/hide scripts, URL-scheme navigation functions), opens the body
 * and has a formatter render the collected blocks, all through append2 into the consumer;
 * getOutput() then returns the text. buildStyles() must run before process() and setWordItem()
 * before finish(), since each reads state those calls set.
 */
package com.evrivo.translation;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.evrivo.core.Dictionary;
import com.evrivo.core.Launcher;
import com.evrivo.core.MorphoOALDHelper;
import com.evrivo.core.Utils;
import com.evrivo.core.WordItem;
import com.evrivo.reg.oald.LaunchApplication;
import com.evrivo.reg.oald.settings.HideHelper;
import com.evrivo.reg.oald.settings.SettingsActivity;
import com.evrivo.translation.blocks.BaseBlockAbstract;
import com.evrivo.translation.blocks.BaseBlockAbstract.StyledBlockType;
import com.evrivo.translation.builder.BaseBuilder;
import com.evrivo.translation.formatter.BaseFormatter;
import com.evrivo.translation.formatter.FastHtmlFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class HTMLBuilder extends BaseBuilder
{
   public enum NavigationTypeEnum
   {
      eGoToWord,
      eGoToSubSection
   }

   public enum FormattedMode
   {
      MODE_NORMAL,
      MODE_CUSTOM_FONT
   }

   private HideHelper hideHelper;
   private Context context;
   private Launcher launcher;
   private Dictionary dictionary;
   private StringBuilder output;

   /**
    * Filled by buildStyles() from the dictionary and indexed by each block's start value in
    * process().
    */
   private ArrayList styleInfos; // main style infos list
   /**
    * Maps an Integer style index to a StringBuilder holding its CSS rule; index 3 maps to ".S3 "
    * followed by that style's toString() and a newline.
    */
   private HashMap styleCache;
   /**
    * Style indices seen by process() during the current build; finish() writes CSS only for these.
    */
   private HashSet usedStyles;

   private WordItem wordItem;

   /**
    * True from start() until finish() completes; reported by isWrapping().
    */
   private boolean building;
   private FormattedMode mode;
   /**
    * When still null at finish(), a FastHtmlFormatter is created; reset() finishes and drops it.
    */
   private BaseFormatter formatter;

   /**
    * Receives every append2 piece; null before the first start() and after reset(), in which case
    * output is dropped.
    */
   private TranslationConsumer consumer;
   private BlockContainer blocks;

   /**
    * Counts blocks passed to process() since the last start().
    */
   int blockCount;

   /**
    * The application context must be a LaunchApplication, otherwise the cast throws
    * ClassCastException.
    */
   public HTMLBuilder(Context context)
   {
      styleCache = new HashMap();
      usedStyles = new HashSet();
      mode = FormattedMode.MODE_NORMAL;
      blockCount = 0;

      this.context = context;
      launcher = ((LaunchApplication) context.getApplicationContext()).getLauncher();
      hideHelper = HideHelper.getInstance(context);
   }

   /**
    * Splits the phrase at spaces and commas, takes each token's inflected forms, and collects the
    * base forms of every inflected form; duplicates are kept and an empty phrase yields an empty
    * list.
    */
   private List expandWords(String phrase)
   {
      StringTokenizer st = new StringTokenizer(phrase, " ,");
      MorphoOALDHelper helper = new MorphoOALDHelper(context);
      List res = new ArrayList();

      while (st.hasMoreTokens())
      {
         for (Object i : helper.getInflectedForms(st.nextToken()))
         {
            res.addAll(helper.getBaseForms((String) i));
         }
      }
      return res;
   }

   /**
    * Builds the JavaScript ShowAll(), which sets display inline on elements named by every main
    * key and none on those named by every skeleton key. Keys {a, b} become new Array("a", "b"); a
    * single key still gives a one-element array because the argument is a string, and an empty set
    * gives an empty array.
    */
   private String buildShowAllScript()
   {
      Set mainKeys = hideHelper.getMainKeys();
      Set skeletonKeys = hideHelper.getSkeletonKeys();
      StringBuilder sb = new StringBuilder();
      sb.append("function ShowAll()\n{\n");
      sb.append("\tvar tags = new Array(");
      Iterator it = mainKeys.iterator();
      while (it.hasNext())
      {
         sb.append("\"").append((String) it.next()).append("\"");
         if (it.hasNext())
            sb.append(", ");    // we don't append delimeter for the last item

      }
      sb.append(");\n");
      sb.append("\tvar toggleTags = new Array(");
      it = skeletonKeys.iterator();
      while (it.hasNext())
      {
         sb.append("\"").append((String) it.next()).append("\"");
         if (it.hasNext())
            sb.append(", ");    // we don't append delimeter for the last item

      }
      sb.append(");\n");

      sb.append("\tfor(var i = 0;  i < tags.length; i++)\n" +
              "\t{\n" +
              "\t\texamples = document.getElementsByName(tags[i]);\n" +
              "\t\tfor(var j = 0; j < examples.length; j++)\n" +
              "\t\t{\n" +
              "\t\t\texamples[j].style.display = \"inline\";\n" +
              "\t\t}\n" +
              "\t}\n");

      sb.append("\tfor(var i = 0;  i < toggleTags.length; i++)\n" +
              "\t{\n" +
              "\t\texamples = document.getElementsByName(toggleTags[i]);\n" +
              "\t\tfor(var j = 0; j < examples.length; j++)\n" +
              "\t\t{\n" +
              "\t\t\texamples[j].style.display = \"none\";\n" +
              "\t\t}\n" +
              "\t}\n" +
              "}\n");
      return sb.toString();
   }

   /**
    * Builds HideElements(), the inverse of ShowAll over the enabled lists: it hides elements named
    * by enabled keys and shows those named by enabled skeletons.
    */
   private String buildHideElementsScript()
   {
      List keys = hideHelper.getEnabledKeys();
      List skeletons = hideHelper.getEnabledSkeletons();
      StringBuilder sb = new StringBuilder();
      sb.append("function HideElements()\n{\n");
      sb.append("\tvar tagsToHide = new Array(");
      Iterator it = keys.iterator();
      while (it.hasNext())
      {
         sb.append("\"").append((String) it.next()).append("\"");
         if (it.hasNext())
            sb.append(", ");    // we don't append delimeter for the last item
      }
      sb.append(");\n");
      sb.append("\tvar tagsToShow = new Array(");
      it = skeletons.iterator();
      while (it.hasNext())
      {
         sb.append("\"").append((String) it.next()).append("\"");
         if (it.hasNext())
            sb.append(", ");    // we don't append delimeter for the last item
      }
      sb.append(");\n");

      sb.append("\tfor(var i = 0;  i < tagsToHide.length; i++)\n" +
              "\t{\n" +
              "\t\texamples = document.getElementsByName(tagsToHide[i]);\n" +
              "\t\tfor(var j = 0; j < examples.length; j++)\n" +
              "\t\t{\n" +
              "\t\t\texamples[j].style.display = \"none\";\n" +
              "\t\t}\n" +
              "\t}\n");
      sb.append("\tfor(var i = 0;  i < tagsToShow.length; i++)\n" +
              "\t{\n" +
              "\t\texamples = document.getElementsByName(tagsToShow[i]);\n" +
              "\t\tfor(var j = 0; j < examples.length; j++)\n" +
              "\t\t{\n" +
              "\t\t\texamples[j].style.display = \"inline\";\n" +
              "\t\t}\n" +
              "\t}\n");

      sb.append("}\n");
      return sb.toString();
   }

   public final Context getContext()
   {
      return context;
   }

   /**
    * Returns this so calls chain; when consumer is null the value is silently discarded.
    */
   public final HTMLBuilder append2(Object value)
   {
      if (consumer != null)
         consumer.append(value);
      return this;
   }

   /**
    * Needs buildStyles() first; an index outside styleInfos throws IndexOutOfBoundsException.
    */
   public final SldStyleInfo getStyleInfo(int styleIndex)
   {
      return (SldStyleInfo) styleInfos.get(styleIndex);
   }

   public final void setWordItem(WordItem word)
   {
      wordItem = word;
   }

   public final void setFormatter(BaseFormatter formatter)
   {
      this.formatter = formatter;
   }

   /**
    * Returns true when the dictionary treats c as a separator, and HighlightHelper splits keys at
    * such characters. The dictionary field is assigned in start(), so this must not be called
    * before it.
    */
   public final boolean isWordChar(char c)
   {
      // the stress mark never splits a word
      if (c == '\u02c8')
         return false;
      return dictionary.isSeparator(c);
   }

   /**
    * True only for an italic, underlined text block while the word is not in full mode and hiding
    * is enabled.
    */
   public final boolean isShownBlock(BaseBlockAbstract block)
   {
      return block.italic
              && block.type == StyledBlockType.BlockTypeText
              && !wordItem.isFullMode()
              && wordItem.isHidingEnabled()
              && block.underline;
   }

   /**
    * The key_show_all preference defaults to true when unset and is passed to the hide helper
    * together with the key.
    */
   public final boolean isTagShown(String key)
   {
      boolean showAll = PreferenceManager
              .getDefaultSharedPreferences(context)
              .getBoolean("key_show_all", true);
      return hideHelper.isAllowed(key, showAll);
   }

   /**
    * Rebuilds the CSS cache from the current dictionary's style list. With no dictionary nothing
    * changes; when the style list is null, styleInfos becomes null and the old cache stays.
    */
   public final void buildStyles()
   {
      Dictionary dictionary = launcher.getDictionary();
      if (dictionary != null)
      {
         styleInfos = dictionary.getStyleInfo();
         if (styleInfos != null)
         {
            StringBuilder style;
            SldStyleInfo info;
            int len = styleInfos.size();
            styleCache.clear();
            for (int i = 0; i < len; i++)
            {
               style = new StringBuilder();
               info = (SldStyleInfo) styleInfos.get(i);
               style.append(".S").append(i).append(" ").append(info.toString()).append('\n');
               styleCache.put(i, style);
            }
         }
      }
   }

   /**
    * The block's start value is used as a style index, not a text offset, and must be valid in
    * styleInfos; start() must have run so blocks exists.
    */
   @Override
   public final void process(BaseBlockAbstract block)
   {
      block.text = unescapePercent(block.text);

      int styleIndex = block.start;
      // size receives the byte-reversed language code of the block's style.
      block.size = Utils.reverseBytes(((SldStyleInfo) styleInfos.get(styleIndex)).getLanguage());
      blockCount++;
      // Autoboxes to Integer, matching the Integer keys buildStyles() put into styleCache, so the
      // lookup in finish() finds the rule.
      usedStyles.add(block.start);
      blocks.append(block);
   }

   /**
    * True for a key the helper reports hidden that is not a skeleton.
    */
   public final boolean isToggleable(String key)
   {
      return !hideHelper.isSkeleton(key) && hideHelper.isHidden(key);
   }

   /**
    * reset() runs first and discards any formatter set earlier, so setFormatter() must be called
    * after start() for finish() to use it.
    */
   @Override
   public final void start()
   {
      building = true;
      reset();
      // SDK levels 5 to 7 keep the default font, newer ones load a custom font
      int version = Integer.parseInt(Build.VERSION.SDK);
      if (version >= Build.VERSION_CODES.ECLAIR && version <= Build.VERSION_CODES.ECLAIR_MR1)
      {
         mode = FormattedMode.MODE_NORMAL;
      } else
      {
         mode = FormattedMode.MODE_CUSTOM_FONT;
      }

      usedStyles.clear();
      // A fresh consumer, block list and used-style set per build keep output from an earlier page
      // from leaking into this one.
      consumer = new StringBuilderTranslationConsumer();
      output = new StringBuilder();
      blocks = new BlockContainer();
      dictionary = launcher.getDictionary();
      blockCount = 0;
   }

   /**
    * Writes the page in a fixed order: head, CSS, scripts, body tag, optional title table,
    * formatter output, closing tags. wordItem must be set, since its page number and translation
    * are read here.
    */
   @Override
   public final void finish()
   {
      append2("<HTML>\n" +
              "<HEAD>\n" +
              "<META http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n");
      // Write styles into the page

      append2("<STYLE type=\"text/css\" media=\"screen\">\n");
      // HashSet order, so the order of style rules is not fixed; an index missing from styleCache
      // writes the text "null", because String.valueOf of a null reference yields that.
      if (!usedStyles.isEmpty())
      {
         for (Object style : usedStyles)
            append2(String.valueOf(styleCache.get(style))).append2("\n");
      }
      // include additional styles
      WordItem word = this.wordItem;
      append2("SPAN.fs{font-size: 0px;}\n");
      // Truncated to int: a scale of 1.5 gives (int) 4.5 = 4, used as both top and bottom padding
      // percent.
      int vPadding = (int) (3 * Utils.getScaledIconSize()); //3 * icon_size in %
      append2("hl{color: blue;background-color:yellow;padding-top:")
              .append2(vPadding).append2("%;padding-bottom:")
              .append2(vPadding).append2("%;}\n");

      append2("#table_in td {\n").append2("\tborder:#000 thin solid;\n").append2("}\n");
      append2("html{-webkit-text-size-adjust: none;}");



      append2("div.line {\n" +
              "   display: inline;\n" +
              "   border-width: 6px 6px 6px 6px;\n" +
              "  position: relative;\n" +
              "  max-width: 100%\n" +
              "}\n\n");

      // for custom font
      if (mode == FormattedMode.MODE_CUSTOM_FONT){
         // Declares the family named first in the body font-family list; in normal mode this rule
         // is absent and the later families apply.
         append2("@font-face {");
         append2("\tfont-family: 'DejaVu Sans';");
         append2("\tsrc: url('file:///android_asset/fonts/DejaVuSans.ttf');");
         append2("\tfont-weight: normal;");
         append2("\tfont-style: normal;");
         append2("\tfont-variant: normal;");
         append2("}");
      }

      append2("table.line.title {\n");
      append2("  border-width: 6px 6px 6px 6px;\n");
      append2("  -webkit-border-image: url('");
      append2("file:///android_asset/header_line.png");
      append2("') 6 6 6 6;\n");
      append2("float: center;\n");
      append2(" font-weight: bold;\n");
      append2("font-size: medium;\n");
      append2("  text-align: center;\n");
      append2("}\n\n");
      append2("span.small_space {font-size:2pt;}\n\n");
      append2("body {\n line-height: 1.3;\n font-size: 12pt;\n  font-family: 'DejaVu Sans',Droid, sanserif, sans;\n}\n</style>");

      append2("<script language=\"javascript\">\n");
      // MyShowHide toggles the element with bodyID between display none and inline.
      append2("function MyShowHide(headID, bodyID)\n{\n");
      append2("\tvar div = document.getElementById(bodyID);\n");
      append2("\tvar head = document.getElementById(headID);\n");
      append2("\tif (div.style.display == \"none\")\n\t{\n");
      append2("\t\tdiv.style.display = \"inline\";\n\t}\n");
      append2("\telse\n\t{\n");
      append2("\t\tdiv.style.display = \"none\";\n\t}\n");
      append2("}\n");


      // HasHideableElements reports through evrivo.hasHideElements whether any element named by
      // an enabled key or skeleton exists on the page.
      List keys = hideHelper.getEnabledKeys();
      // The script returns at the first name with any element, checking enabled keys before
      // enabled skeletons, and reports "false" only when neither list matches.
      List skeletons = hideHelper.getEnabledSkeletons();
      StringBuilder sb;
      sb = new StringBuilder();
      sb.append("function HasHideableElements()\n{\n");
      sb.append("\tvar tags = new Array(");
      Iterator it = keys.iterator();
      while (it.hasNext())
      {
         sb.append("\"").append((String) it.next()).append("\"");
         if (it.hasNext())
            sb.append(", ");    // we don't append delimeter for the last item
      }
      sb.append(");\n");
      sb.append("\tvar toggleTags = new Array(");
      it = skeletons.iterator();
      while (it.hasNext())
      {
         sb.append("\"").append((String) it.next()).append("\"");
         if (it.hasNext())
            sb.append(", ");    // we don't append delimeter for the last item
      }
      sb.append(");\n");
      sb.append("\tvar examples = new Array();\n" +
              "\tfor(var i = 0; i < tags.length; i++)\n" +
              "\t{\n" +
              "\t\texamples = document.getElementsByName(tags[i]);\n" +
              "\t\tif(examples.length != 0)\n" +
              "\t\t{\n" +
              "\t\t\tevrivo.hasHideElements(\"true\"); return;\n" +
              "\t\t}\n" +
              "\t}\n");
      sb.append("\tfor(var i = 0; i < toggleTags.length; i++)\n" +
              "\t{\n" +
              "\t\texamples = document.getElementsByName(toggleTags[i]);\n" +
              "\t\tif(examples.length != 0)\n" +
              "\t\t{\n" +
              "\t\t\tevrivo.hasHideElements(\"true\"); return;\n" +
              "\t\t}\n" +
              "\t}\n" +
              "\tevrivo.hasHideElements(\"false\"); return;\n" +
              "}\n");
      // Written before ShowAll and HideElements, all in one script element.
      append2(sb.toString());

      append2(buildShowAllScript());

      append2(buildHideElementsScript());


      // add define function
      append2("\nfunction g(w,l){var d="
              + word.getPageNumber()
              + ";window.location='dict:/' + d +'?lang=' + l + '#' + w;}");
      //add navigate function
      append2("\nfunction l(l,w,t,s,b){"
              + "\nwindow.location='link:/' + l +'?id=' + w + '&type=' + t +'&self=' + s + '#' + b;"
              + "}");
      // add sound function
      append2("\nfunction s(l,w){"
              + "window.location='sound:/' + l +'?id=' + w;}");

      // Like g, l and s above, e navigates by setting window.location to a custom-scheme URL, here
      // extsnd:/<l>?extDixtId=<w>#<k>; only g embeds a value fixed at build time, the page number,
      // so g('run','2') on page 12 opens dict:/12?lang=2#run.
      append2("\nfunction e(l,w,k){"
              + "window.location='extsnd:/' + l +'?extDixtId=' + w + '#' + k;}");

      append2("</script>\n");
      // Loaded after the inline script closes, so its definitions come after those above.
      append2("<script src=\"file:///android_asset/functions.js\">\n");
      append2("</script>\n");

      // Returning false from oncontextmenu suppresses the page's context menu.
      append2("</HEAD>\n<BODY oncontextmenu=\"return false;\"");

      // A non-null translation becomes an anchor the page jumps to on load; "sense2" yields
      // onload="location.href='#sense2';".
      String anchor = word.getTranslation();
      if (anchor != null)
         append2(" onload=\"location.href='#")
                 .append2(anchor).append2("';\"");

      append2(" style='background-color: transparent;'>")
              .append2("\n\n");


      // The title table appears only for a highlighted word and only when process() received at
      // least one block.
      if (this.wordItem.isHighlighted() && (!usedStyles.isEmpty()))
      {
         Dictionary dic = this.launcher.getDictionary();
         // rgb holds the interface language code, which selects the language of the header word.
         int rgb = Utils.getInterfaceLanguageCode();
         String header = dic.getCurrentListInfo().getWord(rgb);
         append2("<table class='line title' width=\"100%\" cellpadding=\"0\" cellspacing=\"0\">\n");
         append2("<tr>\n");
         append2("<td>\n");
         append2("<div align=\"center\">\n");
         append2("<div class='line title'>\n");
         append2(header);
         append2("</div>\n");
         append2("</div>\n");
         append2("</td>\n");
         append2("</tr>\n");
         append2("</table>\n");
         append2("<span class=\"small_space\"><BR></span>\n");
      }

      // Default path: a FastHtmlFormatter over this builder and the block list. For a phrase with
      // highlighting on and a note, the note's words expanded to base forms are passed to
      // beginList before format(); a formatter from setFormatter() gets the blocks via
      // setContainer() and no list.
      if (formatter == null)
      {
         formatter = new FastHtmlFormatter(this, blocks);
         formatter.prepare();
         if (wordItem.isPhrase() && SettingsActivity.isHighlight(context))
            if (wordItem.getNote() != null)
               formatter.beginList(expandWords(wordItem.getNote()));
         formatter.format();

      } else
      {
         formatter.setContainer(blocks);
         formatter.prepare();
         formatter.format();
      }

      // close page
      append2("</BODY>\n</HTML>");
      // Stays true if formatting throws, since this line is then never reached.
      building = false;
   }

   @Override
   public final boolean isWrapping()
   {
      return building;
   }

   @Override
   public final String getOutput()
   {
      // Null before start() and after reset().
      return consumer != null ? consumer.getText().toString() : null;
   }

   public final WordItem getWordItem()
   {
      return wordItem;
   }

   public final FormattedMode getMode()
   {
      return mode;
   }

   public final Dictionary getDictionary()
   {
      return launcher.getDictionary();
   }

   public final Launcher getLauncher()
   {
      return launcher;
   }

   public final String getWordKey()
   {
      return wordItem.getSource();
   }

   /**
    * Finishes and drops any formatter; consumer ends up null, so append2 discards until the next
    * start(). Blocks and used styles are cleared by start(), not here.
    */
   @Override
   public final void reset()
   {
      if (formatter != null)
      {
         formatter.finish();
         formatter = null;
      }
      if (consumer != null)
      {
         consumer = new StringBuilderTranslationConsumer();
         consumer = null;
      }
   }
}
