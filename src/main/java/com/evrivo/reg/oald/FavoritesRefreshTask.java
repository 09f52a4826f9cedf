/*
 * A Runnable that calls FavoritesActivity.reloadList for its activity, so a list reload can be
 * posted as a task.
 */
package com.evrivo.reg.oald;

final class FavoritesRefreshTask implements Runnable {
    final FavoritesActivity activity;
    
    FavoritesRefreshTask(FavoritesActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        FavoritesActivity.reloadList(activity);
    }
}
