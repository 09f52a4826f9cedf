package com.evrivo.reg.oald;

import android.os.Handler;
import android.os.Message;

import com.evrivo.translation.TranslateImpl.ProgressHandler;

/**
 * Keeps the progressing flag; message 13 shows the progress and 14 hides it on the handler
 * supplied by the subclass.
 */
public abstract class TranslateProgressActivity extends ThemeActivity {

    volatile private boolean progressing = false;
    synchronized public void setProgressing(boolean v){ this.progressing = v; };
    
	public abstract void loadWord(String word);
	public abstract boolean isAdditional();
	public abstract Handler getProgressHandler();
	/**
	 * Valid only when getProgressHandler returns a TranslateImpl.ProgressHandler, or the cast
	 * fails.
	 */
	public boolean isProgressShown() {
		return ((ProgressHandler)getProgressHandler()).isProgressShowing();
	}
	
	/**
	 * only schedules the message that shows the progress; starts no work
	 */
	public void startProgress() {
		Handler handler = getProgressHandler();
		handler.sendMessageDelayed(Message.obtain(handler, 13), 1000L);
		setProgressing(true);
	}
	synchronized
	public boolean isProgressRunning() {
		return progressing; 
	}
	/**
	 * only sends the message that hides the progress; stops no work
	 */
	public void stopProgress() {
		Handler handler = getProgressHandler();
		handler.removeMessages(13);
		handler.obtainMessage(14).sendToTarget();
		setProgressing(false);
	}

	/**
	 * Called when the entry could not be selected; the progress is stopped.
	 */
	public void onError() {
		stopProgress();
	}
}
