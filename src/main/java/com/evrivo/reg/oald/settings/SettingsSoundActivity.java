/*
 * Lets the user download or remove the UK and US sound bases and choose which of them to hide.
 * Each button's label depends on whether its base is installed. A tap records selectedSound and
 * opens a remove or download dialog, whose buttons SoundDialogClickListener handles. While the
 * screen is resumed, SoundDownloadReceiver relays download broadcasts back here, updating the
 * progress panel and raising the complete or error dialogs. setDownloading switches between a
 * downloading state, with the panel shown and the controls disabled, and an idle state with
 * refreshed labels.
 */
package com.evrivo.reg.oald.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evrivo.core.Utils;
import com.evrivo.core.loadbase.BaseManager;
import com.evrivo.core.loadbase.BaseManager.Base;
import com.evrivo.core.loadbase.DownloadUtils;
import com.evrivo.reg.oald.R;
import com.evrivo.reg.oald.TabGroupActivity;
import com.evrivo.sound.SoundUtils.SoundType;

import java.util.ArrayList;

public class SettingsSoundActivity extends SettingBaseActivity implements View.OnClickListener {
    private static final String STATE_KEY_SELECTED_SOUND = "STATE_KEY_SELECTED_SOUND";
    
    /**
     * Preference keys for the hide list, indexed by row: row 0 is the UK entry and row 1 the US
     * entry, matching the adapter order in onCreate.
     */
    private static final String[] hideKeys = {"key_hide_uk", "key_hide_us"};
    
    /**
     * onClick sets this before a dialog is shown; the dialog text and SoundDialogClickListener
     * read it, and it is kept across recreation through the saved instance state.
     */
    SoundType selectedSound;
    
    /**
     * Для создания диалога по id 
     */
    private DialogInterface.OnClickListener createButtonListener(int actionId) {
        // Every button of a dialog gets a listener carrying that dialog's id, which the listener
        // uses to pick its action.
        return new SoundDialogClickListener(this, actionId);
    }
    
    private BroadcastReceiver downloadReceiver;
    
    /**
     * The last non-progress broadcast received by SoundDownloadReceiver. The error dialog reads
     * its retry data and the OK handlers read its notification id, and it may be null before any
     * such broadcast arrives.
     */
    Intent downloadIntent;
    
    DownloadProgressView progressView;


    /**
     * Only the two English sound types map to a base id; any other type throws RuntimeException.
     */
    static String getBaseId(SoundType selectedSound) {
    	switch(selectedSound) {
    	case SOUND_EN_UK:
    	case SOUND_EN_US:
    		return selectedSound.getBaseId();
    	}
    	throw new RuntimeException("Invalid SoundType to get base ID");
	}

	final void sendRemoveBroadcast() {
        // This screen does not itself register for this action; the filter in onResume leaves it
        // out.
        sendBroadcast(new Intent("com.evrivo.reg.oald.ACTION_DOWNLOAD_REMOVE"));
    }
    
    /**
     * Dialog ids for showDialog, also passed to SoundDialogClickListener as its action code.
     */
    static final int DIALOG_REMOVE = 1;
    static final int DIALOG_DOWNLOAD = 2;
    static final int DIALOG_DOWNLOAD_ERROR = 3;
    static final int DIALOG_DOWNLOAD_COMPLETE = 4;
    
    private ListView listView;
    private Button ukButton;
    private Button usButton;
    private SharedPreferences prefs;
    
    private void savePreferences() {
        // Entry i of hideKeys receives the checked state of row i, and each key is committed
        // separately.
        SparseBooleanArray array = listView.getCheckedItemPositions();
        for (int i = 0; i < array.size(); i++) {
            prefs.edit().putBoolean(hideKeys[i], array.get(i)).commit();
        }        
    }
    
    /**
     * Для создания текста для кнопок скачать/удалить
     */
    private SpannableStringBuilder buildButtonText(SoundType typeSound, boolean isDownload) {
        // Builds three lines: a bold title, then a gray header naming the voice, then a gray line
        // giving the base size.
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        
  
    	int textTitleId;
    	int textDescriptionId;
    	int textHeaderId;
    			
    	switch (typeSound) 
    	{
    	case SOUND_EN_UK:
    		// A true flag picks the get-voice title and false picks the download-voice title;
    		// callers pass the installed state of the base.
    		if (isDownload) 
    	    {
    			textTitleId = R.string.settings_get_voice_en_br;
    		} 
    	    else 
    	    {
    			textTitleId = R.string.settings_download_voice_en_br; 
    		}
    		
    		// The size resource is chosen by comparing the base id with the Italian product id
    		// string.
    		if ( !typeSound.getBaseId().equals(getString(R.string.SERVER_BASE_PRODUCT_ID_ITALIAN)) )
    			textDescriptionId = R.string.res_OALDUK_en_en_BASESIZE_DISPLAY;
    		else	
    			textDescriptionId = R.string.res_ITALDUK_it_en_BASESIZE_DISPLAY;
    		
    		textHeaderId = R.string.settings_sound_br;
    		
    		break;
    	
    	case SOUND_EN_US:
    		
    		if (isDownload) 
    	    {
    			textTitleId = R.string.settings_get_voice_en_us;
    		} 
    	    else 
    	    {
    			textTitleId = R.string.settings_download_voice_en_us; 
    		}
    		
    		if ( !typeSound.getBaseId().equals(getString(R.string.SERVER_BASE_PRODUCT_ID_ITALIAN)) )
    			textDescriptionId = R.string.res_OALDUK_en_en_BASESIZE_DISPLAY;
    		else	
    			textDescriptionId = R.string.res_ITALDUK_it_en_BASESIZE_DISPLAY;
    		
    		textHeaderId = R.string.settings_sound_am;
    		
    		break;
    		
        default:
            throw new RuntimeException("Invalid TypeSound for creation settings button text");
        }

    	
        String text = getString(textTitleId);
        spannable.append(text);
        // Bold covers only the title, because the span ends at the current length, before the
        // newline is appended.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        spannable.append("\n");
        
        int startHeader = spannable.length();
        spannable.append(getString(R.string.settings_base_info_header)).append(" ").append(getString(textHeaderId));
        // applyGrayStyle receives the offset where the line just appended starts.
        spannable = applyGrayStyle(spannable, startHeader);
        
        spannable.append("\n");
        
        int startDescription = spannable.length();        
        text = getString(textDescriptionId);
        spannable.append(getString(R.string.settings_base_info_base_size)).append(" ")
        	.append(DownloadUtils.formatSize(Integer.parseInt(text)));
        spannable = applyGrayStyle(spannable, startDescription);

        return spannable;
    }

    private boolean isBaseInstalled(SoundType selectedSound) 
    {
        final BaseManager manager = BaseManager.getInstance(this);
        Base base = manager.findBase( getBaseId(selectedSound));
    	// A base that BaseManager does not know counts as not installed.
    	boolean lHasBase = base != null && base.isInstalled(this); 
    	
    	return lHasBase;
	}
    
    private String getRemoveMessage(int resourceGetId) {
    	String message;
        switch (selectedSound) {
        case SOUND_EN_UK:
            message = getString(R.string.settings_get_voice_en_br);
            break;
        case SOUND_EN_US:
            message = getString(R.string.settings_get_voice_en_us);
            break;
        default:
            throw new RuntimeException("Invalid type for get remove dialog message");
        }
        // в название пытаемся найти пробел, дабы разбить строку на первое слово и все последующие
        int wordPos = message.indexOf(' '); 
        // Everything from the first space onward is kept, leading space included: "A B C" gives "
        // B C". With no space, or a space at index 0, the whole title is passed as the format
        // argument.
        message = getString(resourceGetId, wordPos > 0 ? 
				message.substring(wordPos) : 
					message);
        return message;
	}
    
    private void loadCheckedState() {
        for (int i = 0; i < hideKeys.length; i++) {
            listView.setItemChecked(i, prefs.getBoolean(hideKeys[i], false));
        }
    }
    
    final void updateButtonTexts() {
        // These are the same labels that onCreate sets, rebuilt after the install state changes.
        ukButton.setText(buildButtonText(SoundType.SOUND_EN_UK, isBaseInstalled(SoundType.SOUND_EN_UK)));
        usButton.setText(buildButtonText(SoundType.SOUND_EN_US, isBaseInstalled(SoundType.SOUND_EN_US)));
    }
    
    @Override
    public void onClick(View v) {
    	
    	int buttonId = v.getId();
    	
        // Clicks from any other view leave selectedSound at its previous value.
        switch (buttonId) {
        case R.id.button_uk:
            selectedSound = SoundType.SOUND_EN_UK;
            break;
        case R.id.button_us:
            selectedSound = SoundType.SOUND_EN_US;
            break;
        }
        
        int idDialog;
        // An installed base offers removal, a missing one offers download.
        if( isBaseInstalled(selectedSound) )
        	idDialog = DIALOG_REMOVE;
        else
        	idDialog = DIALOG_DOWNLOAD;

        showDialog(idDialog);
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings_sound);
        setTitle(R.string.settings_category_sound_text);
        // The panel must exist before anything calls setDownloading. The last line of onCreate
        // makes that call, and it needs the panel, the list and both buttons.
        progressView = new DownloadProgressView(this, this);
        listView = (ListView) findViewById(R.id.listView_hide_sound_base);
        ukButton = (Button) findViewById(R.id.button_uk); 
        usButton = (Button) findViewById(R.id.button_us);   
        
        ukButton.setText(buildButtonText(SoundType.SOUND_EN_UK, isBaseInstalled(SoundType.SOUND_EN_UK)));
        usButton.setText(buildButtonText(SoundType.SOUND_EN_US, isBaseInstalled(SoundType.SOUND_EN_US)));
        
        ukButton.setOnClickListener(this);
        usButton.setOnClickListener(this);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayAdapter<String> arrayadapter = new ArrayAdapter<String>(this, R.layout.item_hide_base, 
                new String[] {getString(R.string.settings_voice_short_uk), getString(R.string.settings_voice_short_us)});
        listView.setAdapter(arrayadapter);
        // The panel reflects whether a download thread is already running when the screen opens.
        setDownloading(DownloadUtils.isDownloadThreadAlive());
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// The builder gets the root activity found by Utils.getRootActivity, cast to
    	// TabGroupActivity, so this screen must run under one.
    	TabGroupActivity rootActivity = (TabGroupActivity) Utils.getRootActivity(this);

    	AlertDialog.Builder builder = new AlertDialog.Builder(rootActivity);
    	LayoutInflater layoutInflater = getLayoutInflater();
    	// Shared body layout; onPrepareDialog fills its text1 view each time the dialog is shown.
    	View layout = layoutInflater.inflate(R.layout.layout_base_info, null);
    	
    	if( id == DIALOG_DOWNLOAD_ERROR)
    	{
            builder.setPositiveButton(R.string.settings_dialog_ok, createButtonListener(id));
            
            // downloadIntent must already be set, as SoundDownloadReceiver does before showing
            // this dialog; the retry button appears only when the intent carries retry data.
            ArrayList downloadDataToRetry = downloadIntent.getParcelableArrayListExtra("download_data_to_retry");
            if (downloadDataToRetry != null) {
                builder.setNeutralButton(R.string.settings_dialog_retry, createButtonListener(id));
            }        		
    		
    	}
    	else if( id == DIALOG_DOWNLOAD_COMPLETE)
    	{
            builder.setPositiveButton(R.string.settings_dialog_ok, createButtonListener(id));
    	}
    	else
    	{
            // The remove and download dialogs ask yes or no. Both buttons share one listener
            // class, which acts only on the positive button here.
            builder.setPositiveButton(R.string.settings_dialog_yes, createButtonListener(id));
            builder.setNegativeButton(R.string.settings_dialog_no, createButtonListener(id));
    	}
        
        builder.setView(layout);
        
        AlertDialog dialog = builder.create();    	
        
    	// Neither back nor an outside touch closes the dialog, so only its buttons end it.
    	dialog.setCancelable(false);
    	dialog.setCanceledOnTouchOutside(false);
    	
    	return dialog;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	// Back is swallowed on key down so that onKeyUp alone handles it.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
    	
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
    	
    	boolean result=true;
    	
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
        	// Back first clears a pending load-base flag. Only when none is set does it leave the
        	// screen: through the tab group's back handling when this activity is a child, or by
        	// finishing.
        	if (isLoadBase(this)) 
        	{
        		SettingBaseActivity.setLoadBase(this, false);
			} 
        	else if (isChild()) 
        	{
        		((TabGroupActivity)getParent()).onBackPressed();
            }
        	else
        	{
        		finish();
        	} 
        }
        else
        {
        	result = super.onKeyUp(keyCode, keyEvent);
        }
        
        // Back always reports handled; other keys return the superclass result.
        return result;
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        savePreferences();
        // Pairs with the registration in onResume, which creates and registers a new receiver on
        // every resume.
        unregisterReceiver(downloadReceiver);
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        
        // -1 means the dialog's title is left as it is; only the error dialog sets one.
        int titleRid = -1;
        String message = null;
        switch (id) {
        case DIALOG_REMOVE:
        	// Both confirmation messages depend on selectedSound, which onClick sets before
        	// showDialog; getRemoveMessage throws for any other type.
        	message = getRemoveMessage(R.string.settings_dialog_remove_message);
        	break;
        
        case DIALOG_DOWNLOAD:
        	message = getRemoveMessage(R.string.settings_dialog_download_message);
        	break;
        	
        case DIALOG_DOWNLOAD_ERROR:
        	titleRid = R.string.s_download_error_title;
        	message = getString(R.string.settings_download_failed_for);
        	break;
        	
        case DIALOG_DOWNLOAD_COMPLETE:
        	message = getString(R.string.settings_download_complete_for);
        	break;
        }
        
        if (message != null) {
            TextView text = (TextView) dialog.findViewById(R.id.text1);
            text.setText(message);
        }
        if (titleRid != -1) {
        	dialog.setTitle(titleRid);
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
        // Restores the chosen sound so that dialogs and their handlers still know it after
        // recreation.
        selectedSound = (SoundType) savedInstanceState.getSerializable(STATE_KEY_SELECTED_SOUND);
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
    	// A new receiver is made on each resume, so the one unregistered in onPause is the latest
    	// one.
    	downloadReceiver = new SoundDownloadReceiver(this);
    	IntentFilter downloadFilter = new IntentFilter("com.evrivo.reg.oald.ACTION_DOWNLOAD_UPDATE");
        downloadFilter.addAction("com.evrivo.reg.oald.ACTION_DOWNLOAD_COMPLETE");
        downloadFilter.addAction("com.evrivo.reg.oald.ACTION_DOWNLOAD_ERROR");
        downloadFilter.addAction("com.evrivo.reg.oald.ACTION_DOWNLOAD_PAUSED");
        registerReceiver(downloadReceiver, downloadFilter);
    	
        listView.requestFocus();
        loadCheckedState();
        
        // SoundDialogClickListener sets the load-base flag before starting
        // DownloadSelectedActivity. It is cleared here so it acts only once, and key_run_download
        // then decides whether the panel is shown.
        if (isLoadBase(this)) 
        {
    		SettingBaseActivity.setLoadBase(this, false);
    		boolean runDownload = PreferenceManager.getDefaultSharedPreferences(this)
						            .getBoolean("key_run_download", false);
			
    		if( runDownload )
    		{
    			// The run-download flag is cleared as well, so it too is consumed only once.
    			SettingBaseActivity.setRunDownload(this, false);
    			setDownloading(true);
    		}
    		else 
    		{
    			setDownloading(false);
    		}
    		
		}
        else
        {
        	// With no pending request, the panel follows whether a download thread is alive.
        	setDownloading(DownloadUtils.isDownloadThreadAlive());
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_KEY_SELECTED_SOUND, selectedSound);
        savePreferences();
    }
    
    void setDownloading(boolean state)
    {
    	// While downloading, the panel is shown and the list and both buttons are disabled, so no
    	// second request can start from this screen.
    	if( state )
    	{
    		progressView.setDownloadVisible(true);
    		
    		listView.setEnabled(false);
	        ukButton.setEnabled(false);
	        usButton.setEnabled(false);
    	}
    	else
    	{
    		progressView.setDownloadVisible(false);

            listView.setEnabled(true);
            ukButton.setEnabled(true);
            usButton.setEnabled(true);
            
            // A download or cancel may have changed the install state, so the labels are rebuilt
            // when leaving the downloading state.
            updateButtonTexts();

    	}
    }
    
	

}
