/*
 * Shows and controls the progress of a dictionary data download run by BaseLoaderService.
 * handleIntent either starts the service and sums the stored sizes into the shared
 * DownloadProgress, or folds reported figures into it. Broadcasts received between onResume and
 * onPause feed updates, completion and pause through the same path, ending in updateProgressView.
 * The paused flag, flipped by togglePause, decides what Back and stopDownload do. Completion, or
 * finding everything already downloaded on resume, forwards to the intent from DownloadUtils and
 * finishes this screen.
 */
package com.evrivo.reg.oald;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrivo.core.ClientState;
import com.evrivo.core.loadbase.BaseLoaderService;
import com.evrivo.core.loadbase.DownloadData;
import com.evrivo.core.loadbase.DownloadDataManager;
import com.evrivo.core.loadbase.DownloadUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadProgressActivity extends LogoutActivity
{
    private Button pauseButton;
    private TextView titleText;
    private TextView statusText;
    private TextView sizeText;
    private ProgressBar progressBar;
    
    private BroadcastReceiver updateReceiver;
    private BroadcastReceiver errorReceiver;
    
    /**
     * Set false in onCreate and afterwards changed only by togglePause.
     */
    boolean paused;
    /**
     * True only between onResume and onPause; while true, isLogoutRequired answers true.
     */
    private boolean resumed;
    DownloadProgress progress = new DownloadProgress(this);
    
    /**
     * The DownloadData entries chosen by filterDownloads for the requested ids.
     */
    List downloads;
    
    Dialog confirmDialog, loadingDialog;

    static void closeDialog(Dialog dialog)
    {
        dismissDialog(dialog);
    }

    private void handleIntent(final Intent intent){
        final ArrayList<String> list = intent.getStringArrayListExtra("ids");
        boolean download = intent.getBooleanExtra("download", false);
        boolean update = intent.getBooleanExtra("update", false);
        
        // A new download starts only when requested, not paused, no download thread is alive and
        // ids are present. A repeated intent during a running download therefore does not start
        // the loader again.
        if (download && !paused && !DownloadUtils.isDownloadThreadAlive() && list != null)
        {
        	downloads = new DownloadDataManager(this)
        			.filterDownloads(list);
        	
        	startLoader(downloads);
        	
        	// Totals come from stored sizes, so a resumed download starts with its saved bytes.
        	// For example, files of 10 and 20 MB with 5 MB saved give 30 MB total and 5 MB
        	// downloaded.
        	long total = 0;
        	long downloaded = 0;
        	
    		for (DownloadData dd : (List<DownloadData>) downloads)
    		{
    			total += dd.size;
    			downloaded += dd.downloadedSize;
    		}
    		
    		progress.totalBytes = total;
    		progress.downloadedBytes = downloaded;
    		
    		updateProgressView();
        }
        else if (update)
        {
        	readProgress(intent);
        	updateProgressView();
        }
    }

    static void callReadProgress(DownloadProgressActivity activity, Intent intent)
    {
        activity.readProgress(intent);
    }

    /** Handles a completed or paused download broadcast. */
    static void handleDownloadEvent(DownloadProgressActivity activity, Intent intent, String action)
    {
        // The notification is cancelled by id, -1 if the extra is absent. A missing CRC flag
        // counts as valid.
        DownloadUtils.cancelNotification(activity, intent.getLongExtra("id", -1L));
        if (action.equals("com.evrivo.reg.oald.ACTION_DOWNLOAD_COMPLETE"))
        {
            activity.openMainAndFinish(intent.getBooleanExtra("validCRC", true));
        }
        else if (action.equals("com.evrivo.reg.oald.ACTION_DOWNLOAD_PAUSED"))
        {
            // Flips the flag rather than setting it, so each paused broadcast reverses the current
            // state.
            activity.togglePause();
            activity.updateProgressView();
        }
    }

    static void callStartLoader(DownloadProgressActivity activity, List downloads)
    {
        activity.startLoader(downloads);
    }

	/**
	 * Creates service intent with list of download data
	 * @param downloads list of downloads to be loaded
	 */
	private void startLoader(List downloads)
	{
		Intent service = new Intent(this, BaseLoaderService.class);
		// Copied into an ArrayList because the parcelable extra needs one; the capacity of 3 is
		// only a starting size.
		ArrayList<DownloadData> list = new ArrayList<DownloadData>(3);
		list.addAll(downloads);
		service.putParcelableArrayListExtra("data", list);
		startService(service);
	}

	/**
	 * Starts the intent created by {@link DownloadUtils} with the CRC flag and finishes current one.
	 */
	private void openMainAndFinish(boolean crc){
		Intent back = DownloadUtils.createForceIntent(this);
		back.putExtra("validCRC", crc);
		startActivity(back);
		finish();
	}
	
    private boolean isFullyDownloaded(ArrayList list)
    {
    	// Nothing counts as done while a download thread is alive. An empty filtered list sums to
    	// 0 == 0 and counts as done.
    	if (DownloadUtils.isDownloadThreadAlive()) return false;
    	List downloads = new DownloadDataManager(this)
	    		.filterDownloads(list);
    	
		long total = 0;
		long size = 0;
		
		for (DownloadData downloadData : (List<DownloadData>) downloads)
		{
			total += downloadData.size;
			size += downloadData.downloadedSize;
		}
    	
    	return total == size;
    }

    final void togglePause(){
        paused = !paused;
        if (paused){
        	pauseButton.setText(R.string.resume);
        	titleText.setText(R.string.progress_title_paused);
        }
        else {
        	pauseButton.setText(R.string.pause);
        	titleText.setText(R.string.progress_title);
        }
        if (paused)
            statusText.setText(R.string.progress_paused);
        else statusText.setText(R.string.progress_status);
    }

    private static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

	private void readProgress(Intent intent)
	{
		// A total is taken only when none is known yet. The downloaded count only grows, so an
		// older or smaller broadcast cannot move the bar back: holding 500 and receiving 400 keeps
		// 500. A timeLeft of -1 hides the remaining-time line.
		long total = intent.getLongExtra("total", 0);
		long current = intent.getLongExtra("current", 0);
		progress.speed = intent.getDoubleExtra("speed", 0);
		progress.timeLeft = intent.getLongExtra("timeLeft", -1);
		
		if (progress.totalBytes == 0) progress.totalBytes = total;
		if (progress.downloadedBytes < current) progress.downloadedBytes = current;
	}

    static void refreshProgressView(DownloadProgressActivity activity)
    {
        if (!activity.isFinishing())
            activity.updateProgressView();
    }

    static void callHandleIntent(DownloadProgressActivity activity, Intent intent)
    {
        activity.handleIntent(intent);
    }

	final void cancelDownload()
	{
	    Intent service = new Intent(this, BaseLoaderService.class);
	    service.putExtra("cancel", true);
	    startService(service);
	}

	final void updateProgressView()
	{
		StringBuilder builder = new StringBuilder(getString(R.string.progress_downloaded));
		builder.append(" ").append(DownloadUtils.formatSize(progress.totalBytes)).append(" ");
		builder.append(getString(R.string.progress_out_size)).append(" ").append(DownloadUtils
						.formatSize(progress.downloadedBytes));
		
		// While paused, speed and time are not shown, and statusText keeps the text set by
		// togglePause.
		if (!paused)
		{
			StringBuilder status = new StringBuilder(getString(R.string.progress_status));
			
			if (progress.speed > 0) status.append(" (").append(DownloadUtils
						.formatSize(progress.speed)).append("/s)");
			if (progress.timeLeft > 0)
				status.append("\n").append(getString(R.string.progress_rest_time,
						DownloadUtils.formatTime(progress.timeLeft)));
			statusText.setText(status.toString());
		}

		sizeText.setText(builder.toString());
			
		// The fraction becomes a percentage on the secondary bar. For example, 250 of 1000 bytes
		// gives 0.25 and a value of 25.
		float x = (float) progress.downloadedBytes / progress.totalBytes;
		progressBar.setSecondaryProgress((int) (x * 100));
	}

    /** Asks to resume when paused, otherwise cancels the download. */
    static void stopDownload(DownloadProgressActivity activity)
    {
        // When paused, asks through the network dialog, passing the current sizes; otherwise asks
        // the service to cancel.
        if (activity.paused)
            DownloadUtils.showNetworkDialog(activity, new DownloadConfirmListener(activity),
                    activity.progress.totalBytes, activity.progress.downloadedBytes);
        else
            activity.cancelDownload();
    }
	
	@Override
	protected final boolean isLogoutRequired()
	{
		return resumed ? true : super.isLogoutRequired();
	}

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.download_progress);
		setTitle(R.string.downloading_title_short);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        sizeText = (TextView) findViewById(R.id.sizeText);
        statusText = (TextView) findViewById(R.id.progressStatus);
        titleText = (TextView) findViewById(R.id.progressTitle);
        pauseButton = (Button) findViewById(R.id.pause);
        pauseButton.setOnClickListener(new DownloadClickListener(this));
        
        paused = false;
        
        //Error receiver
        errorReceiver = new DownloadProgressReceiver(this);
        IntentFilter filter = new IntentFilter("com.evrivo.reg.oald.ACTION_DOWNLOAD_ERROR");
        registerReceiver(errorReceiver, filter);
		
		handleIntent(getIntent());
	} 
	
	@Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(errorReceiver);
        dismissDialog(loadingDialog);
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        // Back is consumed only while running with no confirm dialog showing. If a word base is
        // present, it returns to the tab screen, clearing screens above it; otherwise it asks
        // before cancelling. When paused, Back gets default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (!paused && (confirmDialog == null || !confirmDialog.isShowing()))
            {
                if (ClientState.isWordBase())
                {
                	Intent intent = new Intent(this, OALDTabActivity.class);
                	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
     				startActivity(intent);
                }
                else
                {
	                AlertDialog.Builder builder = new AlertDialog.Builder(this);
		            builder.setTitle(R.string.warning);
		            builder.setMessage(R.string.downloading_cancel);
	
		            builder.setPositiveButton(R.string.cancel_downloading, new DownloadCancelListener(this));
		            builder.setNegativeButton(R.string.download_continue, new DismissDialogListener(this));
		
		            confirmDialog = builder.create();
		            confirmDialog.show();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		handleIntent(intent);
	}

    @Override
	protected void onPause()
	{
		super.onPause();
		
		// Pairs with the registration in onResume.
		unregisterReceiver(updateReceiver);
		resumed = false;
	}

    @Override
	protected void onResume()
	{
		super.onResume();
		
        updateReceiver = new DownloadUpdateReceiver(this);
        IntentFilter filter = new IntentFilter("com.evrivo.reg.oald.ACTION_DOWNLOAD_UPDATE");
        filter.addAction("com.evrivo.reg.oald.ACTION_DOWNLOAD_COMPLETE");
        filter.addAction("com.evrivo.reg.oald.ACTION_DOWNLOAD_PAUSED");
		registerReceiver(updateReceiver, filter);
		
        // Checked on every resume, so a download that finished while this screen was away forwards
        // at once.
        ArrayList<String> downloads = getIntent().getStringArrayListExtra("ids");
		if (downloads != null && isFullyDownloaded(downloads))
		{
			openMainAndFinish(true);
		}

		resumed = true;
	}

}
