/*
 * Reacts to two message kinds, and both need a non-null obj. what 1 carries a byte array that is
 * played through the launcher's current dictionary. what 2 carries an Integer error code or a
 * String and shows it in an error dialog inflated from launcher_error_dialog, unless the activity
 * is finishing. Any other what value is ignored.
 */
package com.evrivo.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evrivo.reg.oald.R;

final class LauncherMessageHandler extends Handler
{

    LauncherMessageHandler(Launcher launcher, Activity activity)
    {
            this.launcher = launcher;
            this.activity = activity;
    }

    public final void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        if(msg.obj != null)
        switch(msg.what)
        {
        case 1:
            byte data[] = (byte[]) msg.obj;
            Dictionary soundDictionary = launcher.getDictionary();
            launcher.playAudio(soundDictionary, 0, 1, 1, data);
            break;

        case 2:
            String message = null;
            Object messageObject = msg.obj;
            if(messageObject instanceof Integer)
            {
                int resource;
                // Codes 0 and 1 pick a string resource. Code 2 only logs, and code 2, any other
                // code, or an obj that is neither Integer nor String leaves message null, so the
                // dialog appears with no text.
                switch(((Integer)messageObject).intValue())
                {
                case 0:
                    resource = R.string.err_code0;
                    break;

                case 1:
                    resource = R.string.err_code1;
                    break;

                case 2:
                    Log.d("Oald", "Unknown error");
                    resource = -1;
                    break;

                default:
                    resource = -1;
                    break;
                }
                if(resource != -1)
                    message = activity.getString(resource);
            }
            else
            if(messageObject instanceof String)
                message = (String)messageObject;
            // No dialog is built for a finishing activity, because a dialog cannot be shown in a
            // window that is closing.
            if(!activity.isFinishing())
            {
                Utils.applyLocale(Utils.getDialogContext(activity));
                AlertDialog.Builder builder = new AlertDialog.Builder(Utils.getDialogContext(activity));
                View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.launcher_error_dialog, null);
                ((TextView) view.findViewById(R.id.launcher_error_text)).setText(message);
                builder.setView(view);
                builder.setTitle(R.string.err_dialog_title);
                builder.setPositiveButton(R.string.err_dialog_ok, new LauncherDismissListener(launcher));
                builder.create().show();
            }
            break;
        }
    }

    final Launcher launcher;
    final Activity activity;
}
