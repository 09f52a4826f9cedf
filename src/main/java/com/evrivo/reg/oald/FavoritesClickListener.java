/*
 * Forwards any click on its view to FavoritesActivity.confirmDeleteAll for the activity it was
 * built with.
 */
package com.evrivo.reg.oald;

import android.view.View;

final class FavoritesClickListener implements View.OnClickListener {
    final FavoritesActivity activity;
    
    FavoritesClickListener(FavoritesActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        FavoritesActivity.confirmDeleteAll(activity);
    }
}
