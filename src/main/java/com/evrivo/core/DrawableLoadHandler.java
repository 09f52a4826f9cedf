/*
 * Builds the drawable for the position in arg1 on this handler's looper thread, caches it by
 * position and sends it back through the requester's replyTo Messenger as a message with what 1.
 * After an insert pushes the cache past 100 entries, one entry is dropped: the first key its key
 * iterator yields.
 */
package com.evrivo.core;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

final class DrawableLoadHandler extends Handler
{
  final Launcher.DrawableManager drawableManager;

  public DrawableLoadHandler(Launcher.DrawableManager drawableManager, Looper looper)
  {
    super(looper);
    this.drawableManager = drawableManager;
  }

  public final void handleMessage(Message message)
  {
    super.handleMessage(message);
    int position = message.arg1;
    BitmapDrawable drawable = drawableManager.getDrawable(position);
    drawableManager.cache.put(position, drawable);
    if (drawableManager.cache.size() > 100)
    {
      drawableManager.cache.remove(drawableManager.cache.keySet().iterator().next());
    }
    try
    {
      // A failed send is only printed, so the drawable stays cached even when the requester never
      // receives it.
      message.replyTo.send(obtainMessage(1, drawable));
      return;
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
  }
}
