/*
 * On any button, it starts RegistrationActivity and finishes the tab activity.
 */
package com.evrivo.reg.oald;

import android.content.DialogInterface;
import android.content.Intent;

final class RegistrationRedirectListener implements DialogInterface.OnClickListener {
    final OALDTabActivity activity;
    
    RegistrationRedirectListener(OALDTabActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, RegistrationActivity.class);
        // CLEAR_TOP closes any activities above an existing RegistrationActivity in the task
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
