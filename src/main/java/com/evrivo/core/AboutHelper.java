/*
 * Supplies the about screen's text. getAboutText picks one of two string resources by the store
 * check and replaces the $[VERSION_NUMBER] placeholder with the installed version name from
 * getVersionName. readAsset reads an asset file once into a cached builder. loadInto keeps the
 * given WebView in a field, then starts an AboutLoadTask with this helper and the url.
 */
package com.evrivo.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.evrivo.reg.oald.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Helps to load the "about program" text into a WebView
 */
public class AboutHelper
{

	Context context;
	
	public AboutHelper(Context context)
	{
		super();
		this.context = context;
	}

	/**
	 * @return Application version name
	 */
	final String getVersionName()
	{
		// Stays null when the package manager cannot find this package; the exception is only
		// printed.
		String result = null;
		try
		{
			result = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	WebView webView;

	StringBuilder sb;
	StringBuilder readAsset(String assetFileName) throws IOException {
	    // The builder is filled only on the first call; later calls return it unchanged, whatever
	    // file name they pass.
	    if (sb == null) 
	    {
	    	sb = new StringBuilder();
	    	InputStream is = context.getAssets().open(assetFileName);
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
		    try {
		        String s;
		        while ((s = reader.readLine()) != null) {
		           // readLine drops line terminators, so the lines are joined with no separator
		           // between them.
		           sb.append(s);
		        }
                        
		    } finally {
		        reader.close();
		    }
	    }
	    return sb;
	}

	String getAboutString() {
		return HardcodedConstants.AppStore.isBiglobe()
				? context.getString(R.string.about_name_2)
				: context.getString(R.string.about_name);
	}

	public final String getAboutText(Context context) {
		String wholeText = HardcodedConstants.AppStore.isBiglobe()
				? context.getString(R.string.about) 
				: context.getString(R.string.about_second_product);
				
		return wholeText.replace("$[VERSION_NUMBER]", getVersionName());
	}

	public final void loadInto(WebView webView, String url) {
		this.webView = webView; 
        new AboutLoadTask(this).execute(new String[]{ url });
    }

}
