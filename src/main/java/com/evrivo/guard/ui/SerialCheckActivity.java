/*
 * Runs a serial-number check screen and returns its outcome to the caller. onCreate reads the
 * serial from the "sn" extra and shows a non-cancelable prompt (dialog 1). checkSerial shows a
 * progress dialog and sends the serial through HttpEngine, with SerialCheckCallback receiving the
 * activity and that dialog. Dialog ids 2, 3, 4, 6 and 7 build error dialogs with retry and cancel
 * listeners. Every exit goes through finishWithResult, and resultSent keeps onStop from sending a
 * second result.
 */
package com.evrivo.guard.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.evrivo.core.Utils;
import com.evrivo.guard.HttpEngine;
import com.evrivo.guard.Request;
import com.evrivo.guard.RequestUtils;
import com.evrivo.reg.oald.R;

public class SerialCheckActivity extends Activity {
    /**
     * Set when a result has been delivered or an error dialog has been built; onStop finishes with
     * its fallback result only while it is false.
     */
    private boolean resultSent;
    
	String serialNumber;
	
	private Dialog buildErrorDialog(int messageId, final boolean ui)
	{
		// Set when the dialog is built, not when it is shown, so once any error dialog exists
		// onStop stops auto-finishing and the retry or cancel listener decides the outcome.
		resultSent = true;		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.serial_number);
		builder.setMessage(messageId);
		builder.setPositiveButton(R.string.ok,  new RetryClickListener(this, ui));
		builder.setOnCancelListener(new CancelListener(this, ui));
		return builder.create();
	}
	
	// Показывает индикатор ожидания и отправляет серийный номер на проверку
	static void checkSerial(SerialCheckActivity activity) {
	    ProgressDialog dialog = ProgressDialog.show(activity, null, activity.getString(2131099672), true);
	    // serialNumber is passed as read from the intent and may be null when the "sn" extra was
	    // absent.
	    Request request = RequestUtils.createRequest(activity, activity.serialNumber);
	    // The progress dialog goes only to the callback, which holds the reference needed to act
	    // on it later.
	    new HttpEngine().execute2(request, new SerialCheckCallback(activity, dialog));
	}
	
	final void finishWithResult(int result, boolean ui) {
	    // Reuses the launching intent, so its extras, including "sn", go back with the result
	    // alongside "ui".
	    Intent intent = getIntent();
	    intent.putExtra("ui", ui);
	    setResult(result, intent);
	    // Marked before finish(), because finishing triggers onStop, which would otherwise send
	    // result 351 as well.
	    resultSent = true;
	    Utils.handleActivityResult(this, result, intent);
	    finish();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        serialNumber = getIntent().getStringExtra("sn");
	    resultSent = false;
        showDialog(1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	switch (id) {
		case 1:
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(R.string.serial_number);
    		builder.setMessage(R.string.serial_number_dialog_message);
    		builder.setPositiveButton(R.string.ok, new ExitClickListener(this));
    		// Not cancelable, so the OK button is the only way out of the prompt.
    		builder.setCancelable(false);
    		dialog = builder.create();
    		break;
		case 2:
			// Ids 2 and 3 pass ui false and ids 4, 6 and 7 pass true; any other id, including 5,
			// falls to the default branch, which returns null.
			dialog = buildErrorDialog(R.string.invalid_serial_number, false);
    		break;
		case 3:
			dialog = buildErrorDialog(R.string.no_connection, false);
    		break;
		case 4:
			dialog = buildErrorDialog(R.string.connection_problem, true);
    		break;
		case 6:
			dialog = buildErrorDialog(R.string.server_error, true);
    		break;
		case 7:
			dialog = buildErrorDialog(R.string.no_content, true);
    		break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
    	return dialog;
    }

	@Override
	protected void onResume() {
		super.onResume();
		Utils.applyLocale(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
        if (!resultSent) {
            // Reached when the screen stops before any result or error dialog, for example while
            // the prompt is still open; it finishes with 351 and ui true.
            finishWithResult(351, true);
        }
	}
}
