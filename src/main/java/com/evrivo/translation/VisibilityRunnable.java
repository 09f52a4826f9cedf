/*
 * When run, sets the owner's activity progressing state to the value given at construction.
 */
package com.evrivo.translation;

final class VisibilityRunnable implements Runnable {
    final MyViewJSObject owner;
    final boolean visibility;

    VisibilityRunnable(MyViewJSObject owner, boolean visibility) {
        this.owner = owner;
        this.visibility = visibility;
    }

    @Override
    public final void run() {
        owner.activity.setProgressing(visibility);
    }
}
