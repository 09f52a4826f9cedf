/*
 * Collects a four-part serial, checks its format locally, sends it for online activation, and
 * turns the outcome into a dialog or the main screen. onCreate goes straight to OALDTabActivity
 * unless the build's store is one of the two institutional values and no restore flag has been
 * saved alongside a serial. submitSerial joins the fields, stops on a bad format or no network,
 * and passes the request to HttpEngine with a RegistrationResponseHandler. handleResponse stores a
 * server answer in guardResponse and picks a dialog id, which onCreateDialog turns into text.
 * completeRegistration saves the serial, activation time and expiry, then sets the restore flag
 * that lets later launches skip this screen.
 */
package com.evrivo.reg.oald;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evrivo.core.ClientState;
import com.evrivo.core.HardcodedConstants;
import com.evrivo.core.StartThread;
import com.evrivo.core.Utils;
import com.evrivo.guard.Helper;
import com.evrivo.guard.HttpEngine;
import com.evrivo.guard.Request;
import com.evrivo.guard.RequestUtils;
import com.evrivo.guard.ResponseGuardV4;
import com.evrivo.jni.engine.Native;
import com.evrivo.lvl.ParagonLicenseChecker;
import com.evrivo.reg.oald.widget.HelpDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RegistrationActivity extends ThemeActivity implements View.OnClickListener {
  /**
   * Dialog ids passed to showDialog and switched on in onCreateDialog; each id maps to one
   * message, and only DIALOG_TRIAL_DAYS gets a button listener.
   */
  private static final int DIALOG_TRIAL_DAYS    = 0;
  private static final int DIALOG_BAD_KEY       = 1;
  private static final int DIALOG_ACT_EXPIRED   = 2;
  private static final int DIALOG_KEY_EXPIRED   = 3;
  private static final int DIALOG_MAX_ACT_COUNT = 4;
  private static final int DIALOG_MAX_DEV_COUNT = 5;
  private static final int DIALOG_TRIAL_ENDED   = 6;
  private static final int DIALOG_NO_NETWORK    = 7;

  /**
   * The four serial fields in screen order, rebuilt on every setupViews call; submitSerial joins
   * them in this order, and onClick hides the keyboard for each.
   */
  List editTexts;
  ProgressDialog progressDialog;
  /**
   * The hyphen-joined serial from the last submit; completeRegistration saves it as the registered
   * serial number.
   */
  String serial;
  /**
   * The last server answer; onCreateDialog reads its dates and completeRegistration its expiry, so
   * it must be set before either runs.
   */
  ResponseGuardV4 guardResponse;

  /**
   * Parses a yyyy-MM-dd string to epoch milliseconds in the default time zone, falling back to the
   * current time when the string is null or does not parse.
   */
  static long parseDateMillis(String date) {
    long result = System.currentTimeMillis();

    if (date != null) {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

      try {
        result = format.parse(date).getTime();
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }

    return result;
  }

  /**
   * Produces "<month name> <day>, <year>" from the localized months array; Calendar.MONTH is
   * zero-based, so the array needs twelve entries with January at index 0.
   */
  public static String formatDate(Context context, long date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(date);

    String monthsName[] = context.getResources().getStringArray(R.array.months);
    String format = "%s %d, %d";

    return String.format(format,
            monthsName[calendar.get(Calendar.MONTH)],
            calendar.get(Calendar.DAY_OF_MONTH),
            calendar.get(Calendar.YEAR));
  }

  private void setupViews() {
    // Masking screenLayout keeps only the size class; large and xlarge both compare at or above
    // SCREENLAYOUT_SIZE_LARGE and get the tablet layout.
    boolean isTablet =
            (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

    setContentView(isTablet ? R.layout.registration_tablet : R.layout.registration);
    setTitle(R.string.app_title);

    editTexts = new ArrayList(4);

    for (int id : new int[] {R.id.serialEditText1, R.id.serialEditText2, R.id.serialEditText3, R.id.serialEditText4}) {
      editTexts.add(findViewById(id));
    }

    // Only the fields at index 1 and 2 get a watcher (told positions 2 and 3) and a down-focus
    // link to the next field; field 0 is prefilled below with the app code.
    for (int i = 1; i < 3; ++i) {
      ((EditText)editTexts.get(i)).addTextChangedListener(new RegistrationFieldWatcher(this, i + 1));
      ((EditText)editTexts.get(i)).setNextFocusDownId(((EditText)editTexts.get(i+1)).getId());
    }

    ((EditText)editTexts.get(0)).setText(Utils.getAppCode(this));

    // All three buttons share onClick, which dispatches on the view id.
    findViewById(R.id.registerButton).setOnClickListener(this);
    findViewById(R.id.buyNowButton).setOnClickListener(this);
    findViewById(R.id.needHelp).setOnClickListener(this);
  }

  // Shows the dialog that matches the server's answer to the registration request.
  static void handleResponse(RegistrationActivity activity, ResponseGuardV4 response) {
    activity.guardResponse = response;

    // A parsed response is checked first and shows the trial-ended dialog whatever its status;
    // otherwise an accepted status shows the validity dialog, and a rejection is mapped by its
    // reason.
    if (response.isParsed()) {
      activity.showDialog(DIALOG_TRIAL_ENDED);
    } else if (response.getStatusResponse() == ResponseGuardV4.StatusResponse.ACCEPTED) {
      activity.showDialog(DIALOG_TRIAL_DAYS);
    } else {
      switch (response.getRejectReason()) {
        case INVALID:
          activity.showDialog(DIALOG_BAD_KEY);
          break;
        case ACTIVATION_PERIOD_EXPIRED:
          activity.showDialog(DIALOG_ACT_EXPIRED);
          break;
        case USAGE_PERIOD_EXPIRED:
          activity.showDialog(DIALOG_KEY_EXPIRED);
          break;
        case MAX_USERS_EXCEEDED:
          activity.showDialog(DIALOG_MAX_ACT_COUNT);
          break;
        case BLOCKED:
          activity.showDialog(DIALOG_MAX_DEV_COUNT);
          break;
        // Reject reasons other than these five show no dialog.
        default: break;
      }
    }
  }

  /**
   * Needs setupViews to have filled editTexts; synchronized on the activity, so overlapping calls
   * run one after another.
   */
  private synchronized void submitSerial() {
    StringBuilder builder = new StringBuilder();

    for (EditText textEdit : (List<EditText>) editTexts) {
      // Every field is followed by a hyphen and the last one is then removed; fields AB, CD, EF
      // and GH give AB-CD-EF-GH.
      builder.append(textEdit.getText().toString()).append("-");
    }

    builder.deleteCharAt(builder.length() - 1);
    serial = builder.toString();

    // The format check runs locally first; only a serial that passes it needs a network and
    // triggers a request.
    if (Native.isSerialCorrect(serial)) {
      String serial = this.serial;

      if (!ParagonLicenseChecker.isNetworkAvailable(this)) {
        showDialog(DIALOG_NO_NETWORK);

        return;
      }

      // Indeterminate and not cancelable, so the user waits while the request runs and
      // RegistrationResponseHandler receives the result.
      progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true);
      progressDialog.setCancelable(false);

      Request request = RequestUtils.createRequest(this, serial);
      HttpEngine httpEngine = new HttpEngine();

      httpEngine.execute2(request, new RegistrationResponseHandler(this));
    } else {
      // On a bad format, an alert built on the root activity explains the problem, and its OK
      // button goes to RegistrationDismissListener.
      View layout = getLayoutInflater().inflate(R.layout.serial_dialog, null);

      TextView textView = (TextView)layout.findViewById(R.id.serialDialogText);
      textView.setText(R.string.serial_incorrect);
      textView.setTextColor(Color.WHITE);

      new AlertDialog.Builder(Utils.getRootActivity(this))
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(R.string.invalid_serial)
              .setView(layout)
              .setPositiveButton(R.string.ok, new RegistrationDismissListener(this))
              .create()
              .show();
    }
  }

  // Stores the accepted registration and opens the main screen.
  static void completeRegistration(RegistrationActivity activity) {
    // The restore flag, together with the saved serial, is what onCreate checks to skip this
    // screen on later launches.
    ClientState.setRestoreFlag(true);
    ClientState.saveRestoreFlag(activity);
    Helper.setLastActivation(activity, System.currentTimeMillis());
    Helper.setSerialNumber(activity, activity.serial);
    Helper.setNeedRegistration(activity, true);

    // When the response has no end date, -1 is stored in place of an expiry time.
    if (activity.guardResponse.getValidUntil() != null) {
      Helper.setTimeExpired(activity, parseDateMillis(activity.guardResponse.getValidUntil()));
    } else {
      Helper.setTimeExpired(activity, -1L);
    }

    activity.startActivity(new Intent(activity, OALDTabActivity.class));
    activity.finish();
  }

  @Override
  public void onClick(View v) {
    // The keyboard is hidden for every field before any button acts, whichever field had focus.
    InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

    for (EditText editText : (List<EditText>) editTexts) {
      manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    switch (v.getId()) {
      case R.id.registerButton:
        submitSerial();
        break;
      case R.id.buyNowButton:
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Removing "reg." from this package name opens the store page of the package without it;
        // for example, a.reg.b becomes a.b.
        intent.setData(Uri.parse("market://details?id=" + getPackageName().replace("reg.", "")));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
        break;
      case R.id.needHelp:
        HelpDialog helpDialog = new HelpDialog(this);
        helpDialog.show();
        break;
      default: break;
    }

  }

  /**
   * Holds the field texts across the layout rebuild in onConfigurationChanged.
   */
  private String savedTexts[] = new String[4];

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Texts are read before setupViews replaces the views; afterwards only non-empty saved texts
    // are written back, so a blank field 0 keeps the app code just set.
    if (editTexts != null && editTexts.size() == 4) {
      for (int i = 0; i < 4; ++i) {
        savedTexts[i] = ((EditText) editTexts.get(i)).getText().toString();
      }
    }

    // Rebuilding chooses the phone or tablet layout again for the new configuration.
    setupViews();

    if (editTexts != null && editTexts.size() == 4) {
      for (int i = 0; i < 4; ++i) {
        if (!TextUtils.isEmpty(savedTexts[i])) {
          ((EditText) editTexts.get(i)).setText(savedTexts[i]);
        }
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    boolean skip = false;

    // skip can only become true when a serial number has been saved, and it then follows the
    // stored restore flag.
    if (Helper.getSerialNumber(this) != null) {
      skip = ClientState.loadRestoreFlag(this);
    }

    // Builds for any other store, or with a registration already restored, go straight to the main
    // screen; only the two institutional stores show registration.
    if (!HardcodedConstants.AppStore.isOneOf(
            HardcodedConstants.AppStore.INSTITUTIONAL,
            HardcodedConstants.AppStore.INSTITUTIONAL_BIGLOBE)
            || skip) {
      startActivity(new Intent(this, OALDTabActivity.class));
      finish();
    } else {
      new StartThread().init(this);
      setupViews();
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // With showDialog, Android calls this once per id and reuses the dialog on later calls, so
    // dates come from guardResponse as it was when that id was first shown.
    Dialog dialog;

    switch (id) {
      case DIALOG_TRIAL_DAYS:
        String validUntil = guardResponse.getValidUntil();
        RegistrationDialogListener l = new RegistrationDialogListener(this);

        // A missing end date selects the message without a date; otherwise the parsed date is
        // formatted into the message.
        if (null == validUntil) {
          dialog = Utils.createModalDialog(this, l, R.string.valid_until_limit);
        } else {
          dialog = Utils.createModalDialog(
                  this,
                  l,
                  R.string.valid_until,
                  formatDate(this, parseDateMillis(validUntil)));
        }
        break;
      case DIALOG_BAD_KEY:
        dialog = Utils.createModalDialog(
                this,
                null,
                R.string.bad_key_message);
        break;
      // Both expiry dialogs go through parseDateMillis, so a null date from the response is shown
      // as the current date.
      case DIALOG_ACT_EXPIRED:
        dialog = Utils.createModalDialog(
                this,
                null,
                R.string.activation_expired,
                formatDate(this, parseDateMillis(guardResponse.getActivateNotAfter())));
        break;
      case DIALOG_KEY_EXPIRED:
        dialog = Utils.createModalDialog(
                this,
                null,
                R.string.expired,
                formatDate(this, parseDateMillis(guardResponse.getValidUntil())));
        break;
      case DIALOG_MAX_ACT_COUNT:
        dialog = Utils.createModalDialog(
                this,
                null,
                R.string.max_act_count);
        break;
      case DIALOG_MAX_DEV_COUNT:
        dialog = Utils.createModalDialog(
                this,
                null,
                R.string.max_dev_count
                );
        break;
      case DIALOG_TRIAL_ENDED:
        dialog = Utils.createModalDialog(
                this,
                null,
                R.string.trial_ended
                );
        break;
      case DIALOG_NO_NETWORK:
        dialog = Utils.createModalDialog(
                this,
                null,
                R.string.no_network
                );
        break;
      // Unknown ids fall back to the superclass.
      default: dialog = super.onCreateDialog(id);
    }
    return dialog;
  }
}
