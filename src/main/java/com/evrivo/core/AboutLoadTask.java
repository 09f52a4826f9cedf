package com.evrivo.core;

import android.content.Context;
import android.os.AsyncTask;

import com.evrivo.guard.Helper;
import com.evrivo.reg.oald.R;
import com.evrivo.reg.oald.RegistrationActivity;

import java.io.IOException;

final class AboutLoadTask extends AsyncTask
{
    final AboutHelper helper;

    AboutLoadTask(AboutHelper helper)
    {
        super();
        this.helper = helper;
    }

    private StringBuilder buildAboutText(String args[])
    {
        context = helper.context;
        try
        {
            context.getResources();
            // args[0] is the asset name. On IOException the error is printed and helper.sb keeps
            // its earlier value, which may be null.
            helper.sb = helper.readAsset(args[0]);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return helper.sb;
    }

    protected final Object doInBackground(Object args[])
    {
        return buildAboutText((String[])args);
    }

    protected final void onPostExecute(Object obj)
    {
        if(helper.sb != null)
        {
            String text = helper.sb.toString();
            text = text.replace("$[ABOUT_NAME]", helper.getAboutString());
            text = text.replace("$[VERSION_NUMBER]", helper.getVersionName());
            StringBuilder builder = new StringBuilder();
            // Only the two institutional store variants can show a validity line; for any other
            // store $[REGISTER_STATE] is replaced with an empty string.
            if(HardcodedConstants.AppStore.isOneOf(new HardcodedConstants.AppStore[] {
        HardcodedConstants.AppStore.INSTITUTIONAL, HardcodedConstants.AppStore.INSTITUTIONAL_BIGLOBE
            }))
            {
                long time = Helper.getTimeExpired(context);
                // A value of -1 means no expiry time, so the builder stays empty.
                if(time != -1L)
                    builder.append(helper.context.getString(R.string.about_valid_until, new Object[] {
                        RegistrationActivity.formatDate(context, time)
                    }));
            }
            text = text.replace("$[REGISTER_STATE]", builder.toString());
            helper.webView.loadDataWithBaseURL("about:///", text, "text/html", "UTF-8", null);
        }
    }

    private Context context;
}
