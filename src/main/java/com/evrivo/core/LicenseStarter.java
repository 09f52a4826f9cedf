/*
 * Creates a license checker for the launcher's activity and stores it on the task, so the callback
 * can later stop it, then registers the callback and starts the check.
 */
package com.evrivo.core;

import com.evrivo.lvl.LicenseFactiry;

final class LicenseStarter
  implements Runnable
{
  final LicenseCheckTask task;

  LicenseStarter(LicenseCheckTask task)
  {
    this.task = task;
  }

  public final void run()
  {
    task.licenseChecker = LicenseFactiry.createChecker(task.launcher.activity);
    task.licenseChecker.setCallback(new LicenseCallbackImpl(this));
    task.licenseChecker.start();
  }
}
