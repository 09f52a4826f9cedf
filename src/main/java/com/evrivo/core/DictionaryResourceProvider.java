/*
 * Opens a dictionary picture as an in-memory stream for a URL, or returns null when no picture
 * data comes back or a URL part is not a number.
 */
package com.evrivo.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Serves dictionary data for URLs split on "_". Part 2 is the data index, and parts 3 and 4 are
 * passed to renderSvgToPng for XML data.
 */
final class DictionaryResourceProvider implements IResourceProvider
{

        DictionaryResourceProvider(Dictionary dictionary)
        {
            this.dictionary = dictionary;
        }

        public final InputStream openStream(String url)
        {
            try
            {
                // Example: "pic_a_7_120_80" splits into five parts, so 7 selects the picture and,
                // for XML data, 120 and 80 go to the renderer. Fewer than three parts throws
                // ArrayIndexOutOfBoundsException, which is not caught here.
                String parts[] = url.split("_");
                byte[] data = dictionary.getWordPicture(Integer.parseInt(parts[2]));
                // XML data requested with only three or four URL parts is returned as is, without
                // rendering.
                if(Utils.isXmlData(data) && parts.length > 4)
                    data = Dictionary.renderSvgToPng(dictionary, data, Integer.parseInt(parts[3]), Integer.parseInt(parts[4]));
                if(data != null)
                    return new ByteArrayInputStream(data);
            }
            catch(NumberFormatException nfe)
            {
                nfe.printStackTrace();
            }
            return null;
        }

        public final String getName()
        {
            return "image/jpg";
        }

        final Dictionary dictionary;
}
