/*
 * While it exists, listens for the app's ACTION_LOGOUT broadcast through a LogoutStateReceiver
 * that is given this activity. onCreate registers the receiver and onDestroy unregisters it, so
 * each registration is paired with one removal. isLogoutRequired returns false here and is
 * protected, so subclasses can override it.
 */
package com.evrivo.reg.oald;

import android.content.IntentFilter;
import android.os.Bundle;

public class LogoutActivity extends ThemeActivity
{
    private LogoutStateReceiver receiver;
    
    protected boolean isLogoutRequired()
    {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        receiver = new LogoutStateReceiver(this);
        IntentFilter receiverFilter = new IntentFilter("com.evrivo.reg.oald.ACTION_LOGOUT");
        registerReceiver(receiver, receiverFilter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
    
}
