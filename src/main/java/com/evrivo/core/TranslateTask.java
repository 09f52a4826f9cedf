/*
 * Completes a BaseBuilder's output in the background and shows the result in the launcher's
 * progress activity. onPreExecute fetches that activity on the UI thread. doInBackground locks the
 * first builder passed to execute, calls finish only while it reports wrapping, and returns its
 * output. onPostExecute then stops the progress display and loads the string, but only if an
 * activity was found.
 */
package com.evrivo.core;

import android.os.AsyncTask;
import android.util.Log;

import com.evrivo.reg.oald.TranslateProgressActivity;
import com.evrivo.translation.builder.BaseBuilder;

final class TranslateTask extends AsyncTask
{
  final Launcher launcher;
  TranslateProgressActivity progressActivity;

  TranslateTask(Launcher launcher)
  {
    this(launcher, (byte)0);
  }

  private TranslateTask(Launcher launcher, byte ignored)
  {
    this.launcher = launcher;
  }

  private static String translate(BaseBuilder[] params)
  {
    Log.d("Dictionary", "Launcher.TranslateTask::doInBackground");
    BaseBuilder builder = params[0];
    synchronized (builder)
    {
      if (builder.isWrapping()) {
        builder.finish();
      }
      return builder.getOutput();
    }
  }

  protected final Object doInBackground(Object[] params)
  {
    // params must be a BaseBuilder[] at run time; any other array type makes this cast throw
    // ClassCastException.
    return translate((BaseBuilder[])params);
  }

  protected final void onPostExecute(Object result)
  {
    String res = (String)result;
    Log.d("Dictionary", String.format("Launcher.TranslateTask::onPostExecute %s", new Object[] { res }));
    if (progressActivity != null) {
      progressActivity.stopProgress();
      progressActivity.loadWord(res);
    }
  }

  protected final void onPreExecute()
  {
    Log.d("Dictionary", "Launcher.TranslateTask::onPreExecute");
    progressActivity = launcher.getProgressActivity();
  }
}
