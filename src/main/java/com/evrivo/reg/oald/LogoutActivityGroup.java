/*
 * The activity-group counterpart of the logout activity: onCreate registers a LogoutGroupReceiver
 * for the ACTION_LOGOUT broadcast and onDestroy unregisters it. It also keeps a resumed flag that
 * is package-visible to other classes in this package.
 */
package com.evrivo.reg.oald;

import android.app.ActivityGroup;
import android.content.IntentFilter;
import android.os.Bundle;

public class LogoutActivityGroup extends ActivityGroup
{
    private LogoutGroupReceiver receiver;
    /**
     * True between onResume and onPause, false otherwise, including before the first resume.
     */
    boolean resumed;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        receiver = new LogoutGroupReceiver(this);
        IntentFilter receiverFilter = new IntentFilter("com.evrivo.reg.oald.ACTION_LOGOUT");
        registerReceiver(receiver, receiverFilter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        resumed = false;
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        resumed = true;
    }
    
}
