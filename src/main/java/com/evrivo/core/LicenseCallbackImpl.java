/*
 * Receives the license checker's verdict for the task held by a LicenseStarter. It stops that
 * task's checker if one was created, then passes false on denial or true on approval to
 * Launcher.updateRegistration.
 */
package com.evrivo.core;

import com.evrivo.lvl.ParagonLicenseChecker.LicenseCheckCallback;

final class LicenseCallbackImpl
  implements LicenseCheckCallback
{
  final LicenseStarter starter;

  LicenseCallbackImpl(LicenseStarter starter)
  {
    this.starter = starter;
  }

  public final void onDenied()
  {
    LicenseCheckTask task = starter.task;
    if (task.licenseChecker != null)
      task.licenseChecker.stop();
    Launcher.updateRegistration(task.launcher, false);
  }

  public final void onAllowed()
  {
    LicenseCheckTask task = starter.task;
    if (task.licenseChecker != null)
      task.licenseChecker.stop();
    Launcher.updateRegistration(task.launcher, true);
  }
}
