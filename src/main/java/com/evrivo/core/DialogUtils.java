/*
 * Shows the registration dialogs for the activity passed to setActivity. setActivity must be
 * called before either show method, because the inflater and activity are unset until then.
 * showWarningDialog builds a one-off alert with retry and cancel listeners. showInputDialog
 * inflates a layout chosen by display rotation, binds it to a WindowRegister and keeps the dialog,
 * so refresh, dismiss and isDialogShowing can act on it.
 */
package com.evrivo.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evrivo.reg.oald.R;

public class DialogUtils {
	/**
	 * Lazily created by getInstance and then shared by every caller.
	 */
	private static DialogUtils instance = null;
	private LayoutInflater inflater;
	
	private EditText wordEditText;
	private View inputView;
	private View warningView;
	
	/**
	 * Holds only the input dialog; showWarningDialog keeps its own dialog in a local variable.
	 */
	private AlertDialog dialog;
	
	private Activity activity;

	WindowRegister windowRegister;
	
	private DialogUtils(){
	}
	
	public static DialogUtils getInstance(){
		if(instance == null)
			instance = new DialogUtils();
		return instance;
	}
	
	public final void setActivity(Activity activity){
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}
	
	public final void showWarningDialog(){
		DialogRetryListener retryListener = new DialogRetryListener(this);
		warningView = inflater.inflate(R.layout.register_warning_dialog, null);
		((TextView) warningView.findViewById(2131427402)).setTextColor(Color.RED);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Utils.getRootActivity(activity));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.registration);
		builder.setView(warningView);

		builder.setPositiveButton(R.string.ec_ok, retryListener);
		builder.setNegativeButton(R.string.ec_cancel, new DialogDismissListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public final void showInputDialog() {
		Utils.applyLocale(Utils.getRootActivity(activity));
		// ROTATION_90 and ROTATION_270 (landscape) pick the horizontal layout; others get the
		// vertical one.
		int orientation = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();			
				
		if(Surface.ROTATION_90 == orientation || Surface.ROTATION_270 == orientation)
			inputView = inflater.inflate(R.layout.register_layout_horizontal_cyr, null);
		else
			inputView = inflater.inflate(R.layout.register_layout_vertical_cyr, null);

		// Created on the first input dialog with the activity current at that time, and reused
		// afterwards; bindViews attaches it to each newly inflated layout.
		if (windowRegister == null)
		{
			windowRegister = new WindowRegister(activity);	
		}
		windowRegister.bindViews(inputView);
		WindowRegister.restoreFields();
		
		wordEditText = (EditText) inputView.findViewById(R.id.reg_word_text);
		// Runs after restoreFields, so this value is what the field shows even if the restored
		// state touched it.
		wordEditText.setText(Utils.getAppCode(activity));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Utils.getRootActivity(activity));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.ec_register_title);
		builder.setView(inputView);

		builder.setPositiveButton(R.string.ec_ok, new DialogConfirmListener(this));
		builder.setNegativeButton(R.string.ec_cancel,  new RegisterClearListener(this));
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Fields are saved before the old dialog is dismissed, and showInputDialog restores them into
	 * the new layout, so typed values carry over.
	 */
	public final void refresh() {
		WindowRegister.saveFields();
		if (dialog != null)
			dialog.dismiss();
		showInputDialog();
	}

	public final Context getContext() {
		return activity;
	}
	
	/**
	 * @return whether the input dialog is showing
	 */
	public final boolean isDialogShowing() {
		// False before the first showInputDialog, while dialog is still null.
		return dialog != null && dialog.isShowing();
	}

	public final void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}

	
}
