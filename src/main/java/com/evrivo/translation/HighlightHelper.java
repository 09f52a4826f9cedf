/*
 * Marks keywords inside the part of a block list that matches the current word. It splits the word
 * key into words and looks for a run of italic blocks whose texts equal those words in order,
 * starting either at the list head or at the label anchored by the word's translation fragment.
 * Each italic block in that run whose text matches a keyword gets strikethrough and its text
 * blocks marked. Dictionary normalized comparisons decide every equality.
 */
package com.evrivo.translation;

import android.text.TextUtils;

import com.evrivo.core.Dictionary;
import com.evrivo.translation.blocks.BaseBlockAbstract;
import com.evrivo.translation.blocks.LabelBlock;
import com.evrivo.translation.blocks.TextBlock;
import com.evrivo.translation.formatter.TranslationFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HighlightHelper
{
   private HTMLBuilder builder;
   private TranslationFormatter formatter;
   /**
    * Block after the last matched word; highlighting stops before it, and null means it runs to
    * the end of the list.
    */
   private BaseBlockAbstract matchEnd;
   private BaseBlockAbstract foundBlock;

   public HighlightHelper(HTMLBuilder builder, TranslationFormatter formatter)
   {
      this.builder = builder;
      this.formatter = formatter;
   }

   /**
    * Returns the first italic block strictly after the given one, or null when the block is null
    * or none follows; for B0, B1 (plain), B2 (italic) it returns B2.
    */
   private static BaseBlockAbstract findNextTitleBlock(BaseBlockAbstract block)
   {
      if (block != null)
         while (block.next != null)
            if (!block.next.italic){
               block = block.next;
               continue;
            }
      else return block.next;

      return null;
   }

   /**
    * Splits at separators, skipping empty pieces: with comma and space as separators, "a, b" gives
    * ["a", "b"], because the space right after the comma finds start equal to i.
    */
   private void findMatch(BaseBlockAbstract block, String key)
   {
      matchEnd = null;
      foundBlock = null;
      if (!TextUtils.isEmpty(key))
      {
         int start = 0;
         Dictionary dic = builder.getDictionary();
         List storage = new ArrayList();
         int l = key.length();
         // split the key into words at delimiter characters
         for (int i = 0; i < l; i++)
         {
            if (builder.isWordChar(key.charAt(i)))
            {
               if (start != i)
               {
                  storage.add(key.substring(start, i));
               }
               start = i + 1;
            }
         }

         if (start < l)
         {
            storage.add(key.substring(start, l));
         }

         // Matching starts at the block itself when italic, otherwise at the next italic block.
         if (!block.italic)
            block = findNextTitleBlock(block);
         while (block != null)
         {
            if (matchWords(block, storage, dic))
            {
               foundBlock = block;
               return;
            }
            block = findNextTitleBlock(block);
         }
         return;

      }
   }

   /**
    * Each word must equal the text of successive italic blocks; every compared block is cast to
    * TextBlock. It fails when blocks run out first. An empty word list succeeds with matchEnd
    * equal to the start block, so nothing gets highlighted.
    */
   private boolean matchWords(BaseBlockAbstract block, List words, Dictionary dic)
   {
      String text;
      Iterator it = words.iterator();
      BaseBlockAbstract passed = block;
      while (it.hasNext() && passed != null)
      {
         text = (String) it.next();
         if (dic.compareNormalized(text, TranslationFormatter.getTextContent((TextBlock) passed, false)) != 0)
            return false;
         passed = findNextTitleBlock(TranslationFormatter.markTextBlocks(passed, false));
      }
      if (!it.hasNext())
      {
         matchEnd = passed;
         return true;
      }
      return false;
   }

   /**
    * Does nothing when keywords or the word key is empty.
    */
   public final void highlight(List keywords, BaseBlockAbstract block)
   {
      BaseBlockAbstract p;
      String key;
      String text;
      Boolean match;
      if (!keywords.isEmpty())
      {
         Dictionary dic = builder.getDictionary();
         String fragment = builder.getWordItem().getTranslation();
         key = builder.getWordKey();
         if (!TextUtils.isEmpty(key))
         {
            if (fragment == null)
            {
               findMatch(block, key);
               p = foundBlock;
            } else
            {
               // With a fragment, search begins at the label block whose anchorName equals it; no such
               // label means nothing is highlighted.
               p = block;
               while (p != null)
               {
                  if ((p instanceof LabelBlock) && (((LabelBlock) p).anchorName != null) && (((LabelBlock) p).anchorName.equals(fragment)))
                     break;
                  p = p.next;
               }
               if (p == null)
                  return;
               findMatch(p, key);
               p = foundBlock;
            }

            while (p != null && !p.equals(matchEnd))
            {
               if (p.italic)
               {
                  for (Object keyword : keywords)
                  {
                     key = (String) keyword;
                     // When the keyword compares equal to the empty string under normalization,
                     // compareWords decides the match; otherwise compareNormalized does.
                     match = dic.compareNormalized(key, "") == 0;
                     text = TranslationFormatter.getTextContent((TextBlock) p, false);
                     if (!TextUtils.isEmpty(text))
                        if ((match && dic.compareWords(key, text) == 0)
                                || (!match && dic.compareNormalized(key, text) == 0))
                        {
                           p.strikethrough = true;
                           TranslationFormatter.markTextBlocks(p, true);
                        }
                  }
               }
               p = p.next;
            }
         }

      }

   }
}
