/*
 * Forwards a non-null Reject carried in a message's obj to the task's sendReject; messages without
 * obj are ignored.
 */
package com.evrivo.core;

import android.os.Handler;
import android.os.Message;

import com.evrivo.guard.ResponseGuardV4.Reject;

final class LicenseResultHandler extends Handler
{
  final LicenseCheckTask task;

  LicenseResultHandler(LicenseCheckTask task)
  {
    this.task = task;
  }

  public final void handleMessage(Message msg)
  {
    if (msg.obj != null)
      task.sendReject((Reject)msg.obj);
  }
}
