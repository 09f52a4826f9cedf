/*
 * Deletes favorites after a confirmation dialog is answered. With deleteAll set it clears every
 * favorite; otherwise it deletes only the entry with itemId.
 */
package com.evrivo.reg.oald;

import android.content.DialogInterface;

final class FavoriteDeleteListener implements DialogInterface.OnClickListener {
    final FavoritesActivity activity;
    final boolean deleteAll;
    final long itemId;
    
    FavoriteDeleteListener(FavoritesActivity activity, boolean deleteAll, long itemId) {
        this.activity = activity;
        this.deleteAll = deleteAll;
        this.itemId = itemId;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed for any button, but only the positive button deletes.
        dialog.dismiss();
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            if (deleteAll) {
                activity.favoritesManager.deleteAll();
                activity.updateEmptyView();
            } else {
                activity.favoritesManager.deleteById(itemId);
                // After a single delete, the empty view is refreshed only once the count reaches
                // zero; deleting all refreshes it unconditionally.
                if (activity.favoritesManager.count() == 0) {
                    activity.updateEmptyView();
                }
            }
            break;
        }
    }
}
