/*
 * Runs the startup base and license checks off the UI thread and reports to the Handler passed as
 * the first execute argument: message 200 after launcher.initialize succeeds, 201 carrying a
 * Reject reason. When the version check and the deletion of outdated bases both succeed, it
 * prepares state and opens the download activity instead. Otherwise the store decides: Amazon
 * builds initialize with the online flag; Google and Samsung builds also start a license checker
 * on the launcher's executor; institutional builds check an expiry time and may resend the serial;
 * any other build initializes offline.
 */
package com.evrivo.core;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.evrivo.guard.Helper;
import com.evrivo.guard.ResponseGuardV4.Reject;
import com.evrivo.lvl.ParagonLicenseChecker;

final class LicenseCheckTask extends AsyncTask
{
  final Launcher launcher;
  private Handler replyHandler;
  ParagonLicenseChecker licenseChecker;
  private boolean forceCheck = false;
  private Handler callbackHandler = new LicenseResultHandler(this);
  private Runnable startRunnable;
  private boolean delayStart = true;

  public LicenseCheckTask(Launcher activity, boolean forceCheck)
  {
    launcher = activity;
    this.forceCheck = forceCheck;
  }

  void sendReject(Reject reason)
  {
    // Depends on replyHandler, which doInBackground stores before any path that can reach this
    // call.
    Message.obtain(replyHandler, 201, reason).sendToTarget();
  }

  private void checkLicense(boolean onlineCheck)
  {
    boolean force = forceCheck;
    // Nothing is sent when initialize returns false, so the reply handler hears only of success.
    if (!launcher.initialize(onlineCheck, force)) return;
    Message.obtain(replyHandler, 200).sendToTarget();
  }

  protected final Object doInBackground(Object[] params)
  {
    replyHandler = (Handler) params[0];

    UpdateBase updateBase = new UpdateBase(launcher.context);

    // Both steps must succeed to take the download path; if the version check fails, the deletion
    // is not attempted.
    if (!(updateBase.checkVersionUpdated() && updateBase.deleteOutdatedBases())) {
      if (HardcodedConstants.AppStore.isOneOf(new HardcodedConstants.AppStore[]{HardcodedConstants.AppStore.AMAZON, HardcodedConstants.AppStore.AMAZON_BIGLOBE})) {
        checkLicense(true);
      }
      else if (HardcodedConstants.AppStore.isOneOf(new HardcodedConstants.AppStore[]{HardcodedConstants.AppStore.GOOGLE, HardcodedConstants.AppStore.GOOGLE_BIGLOBE, HardcodedConstants.AppStore.SAMSUNG})) {
        launcher.executor.execute(new LicenseStarter(this));
        checkLicense(true);
      } else if (HardcodedConstants.AppStore.isOneOf(new HardcodedConstants.AppStore[]{HardcodedConstants.AppStore.INSTITUTIONAL, HardcodedConstants.AppStore.INSTITUTIONAL_BIGLOBE}))
      {
        long expirationTime = Helper.getTimeExpired(launcher.context);

        // A value of -1 means no expiry time is set, so the usage period never ends.
        if ((expirationTime != -1L) && (System.currentTimeMillis() > expirationTime)) {
          Helper.clearActivation(launcher.context);
          sendReject(Reject.USAGE_PERIOD_EXPIRED);
        } else {
          boolean timeToCheck = Helper.getSerialNumber(launcher.context) != null;
          if (timeToCheck) {
            long lastActivationCheck = Utils.getSettings(launcher.context).getLong("lastActivation", 0L);
            // 2592000000 ms is 30 days; with no stored lastActivation the default 0 makes the gap
            // large, so the first check always passes.
            timeToCheck = System.currentTimeMillis() - lastActivationCheck > 2592000000L;
          }
          if ((timeToCheck) && 
            (ParagonLicenseChecker.isNetworkAvailable(launcher.context))) {
            String serialNumber = Helper.getSerialNumber(launcher.context);
            // Results come back through callbackHandler, which forwards any Reject to sendReject.
            Helper.sendRequest(launcher.context, serialNumber, callbackHandler);
          }

          checkLicense(false);
        }
      }
      else
        checkLicense(false);
    }
    else {
      launcher.startThread.prepareState();
      launcher.openDownloadActivity();
    }
    return null;
  }

  protected final void onPreExecute()
  {
    super.onPreExecute();
    launcher.getHandler().postDelayed(startRunnable, delayStart ? 1000L : 0L);
  }
}
