/*
 * Builds one centered HTML message page for each dictionary index that ClientState reports,
 * choosing the message text by whether the app is in trial, demo or neither state. finish must run
 * for the current index before getOutput can return that page. process, start and reset do
 * nothing, and isWrapping returns true.
 */
package com.evrivo.translation.builder;

import android.content.Context;

import com.evrivo.core.ClientState;
import com.evrivo.core.HardcodedConstants;
import com.evrivo.core.Utils;
import com.evrivo.core.WindowBuy;
import com.evrivo.reg.oald.R;
import com.evrivo.translation.StringBuilderTranslationConsumer;
import com.evrivo.translation.TranslationConsumer;
import com.evrivo.translation.blocks.BaseBlockAbstract;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds an HTML message, cached per dictionary id.
 */
public class WrongBuilder extends BaseBuilder {
	private Context context;
	/**
	 * Raw map from dictionary index to TranslationConsumer; finish adds entries and nothing
	 * removes them, not even reset.
	 */
	private final Map consumers = new HashMap();

	public WrongBuilder(Context context) {
        super();
		this.context = context;
	}

	public final String getOutput() {
		Integer dicID = ClientState.getDictIndex();
		// Returns an empty string when finish has not yet run for the current dictionary index.
		TranslationConsumer consumer = (TranslationConsumer)consumers.get(dicID);		
		return consumer == null ? "" : consumer.getText().toString();
	}

	public final void reset() {
		
	}

	public final void process(BaseBlockAbstract block) {		
	}

	public final void start() {		
	}

	public final void finish() {
		Integer dicID = ClientState.getDictIndex(); 
		TranslationConsumer builder = (TranslationConsumer)consumers.get(dicID);
		// A page is built only once per index, so a later change of trial or demo state does not
		// alter a cached page.
		if (builder == null) {
			builder = new StringBuilderTranslationConsumer();
			
			StringBuilder outstr = new StringBuilder();
			outstr.append("<html><body><font size=5>\n");
			outstr.append("<div align=center>\n");


			Context ctx = context;
			String falseSms;
			// Trial is checked before demo, so a state that is both shows the trial text.
			if (Utils.isTrial(ctx)) {
			    falseSms = ctx.getString(R.string.wrong_article_trial);
            } else if (Utils.isDemo(ctx)) {
                falseSms = ctx.getString(R.string.wrong_article_demo,
                        HardcodedConstants.AppStore.current.storeName);
            } else {
                falseSms = ctx.getString(R.string.wrong_article_text);
            }

			// Each $...$ placeholder is swapped for an anchor. In trial the buy link comes from
			// Utils.getBuyUri, otherwise from WindowBuy.getBuyLink. A message without a
			// placeholder is left unchanged by that replace.
			boolean hasTrial = Utils.isTrial(ctx);
			falseSms = falseSms
				.replace("$Registration$", buildLink("http://Registration/", ctx.getString(R.string.wrong_link_register)))
				.replace("$Buy$", buildLink(hasTrial ? Utils.getBuyUri(ctx).toString() : WindowBuy.getBuyLink(ctx), ctx.getString(R.string.wrong_link_buy)))
				.replace("$Support$", buildLink("http://www.vendor.example/support", "www.vendor.example/support"));
			{
				StringBuilder sb = new StringBuilder();
				sb.append("<a href=\"").append("mailto:").append("911@vendor.example");
				sb.append("\">");
				sb.append("911@vendor.example").append("</a>");
				falseSms = falseSms.replace("$Mail$", sb.toString());
			}
			outstr.append(falseSms);
			
			outstr.append("</div>");
			outstr.append("</font></body></html>");
			builder.append(outstr.toString());
			consumers.put(dicID, builder);
		}
	}
	
	/**
	 * Both arguments are inserted into the anchor exactly as given.
	 */
	private static String buildLink(String linkHref, String linkText) {
	    StringBuilder sb = new StringBuilder();
	    sb.append("<a href=\"").append(linkHref).append("\">");
	    sb.append(linkText).append("</a>");
	    return sb.toString();
	}

	/**
	 * TranslateTask calls finish() only on a wrapping builder, and finish() builds the page.
	 */
	public final boolean isWrapping() {
		return true;
	}

}
