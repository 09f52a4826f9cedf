/*
 * Manages the search EditText. It binds to a field, focuses it through a posted runnable, and
 * sends its touches to a GestureDetector whose single-tap handler clears the text when the tap
 * lands within 40 dip of the right edge. postUpdate schedules a delayed update on one Handler: 750
 * ms on devices that Utils flags, and 150 ms on all others. cancelPendingUpdate removes the most
 * recently scheduled update. The keyboard is shown and hidden through the InputMethodManager.
 */
package com.evrivo.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evrivo.reg.oald.R;

public class EditTextController implements GestureDetector.OnGestureListener {

    /**
     * Width in pixels of the clear zone at the field's right edge; at density 2 it is 80 px.
     */
    private final int clearThreshold;
    /**
     * Read once when the class loads, so the delay choice is fixed for the process.
     */
    private static boolean autoDelayEnabled = Utils.isLgP920Device();

    Activity activity;
    EditText editText;

    public EditTextController(Activity activity) {
        this.activity = activity;
        editText = (EditText) activity.findViewById(R.id.edit_text);
        this.clearThreshold = (int) (40 /* [DIP]  */ * this.activity
                .getResources().getDisplayMetrics().density);

        editText.setVisibility(View.INVISIBLE);
        handler.post(new EditTextFocusRunnable(this));

        GestureDetector detector = new GestureDetector(this.activity, this);
        editText.setTypeface(Utils.getDefaultTypeface(this.activity));
        editText.setOnTouchListener(new GestureTouchListener(this, detector));
    }

    public final void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public final EditText getEditText() {
        return editText;
    }
    
    // Postpone engine querying during user input
    private Handler handler = new Handler();
    /**
     * The update most recently posted by postUpdate, which is the one cancelPendingUpdate removes.
     */
    private Runnable pendingRunnable = null;

    public final void addWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public final void postUpdate(EditText editText) {
        pendingRunnable = new EditTextUpdateRunnable(this, editText);
        // Longer delay on devices flagged by Utils, shorter everywhere else.
        handler.postDelayed(pendingRunnable, autoDelayEnabled ? 750 : 150);
    }

    /**
     * Binds the controller to the given field as the constructor does, and gives it the focus.
     */
    public final void attach(EditText view) {
        editText = view;
        editText.setTypeface(Utils.getDefaultTypeface(activity));
        editText.setOnTouchListener(new GestureTouchListener(this, new GestureDetector(activity, this)));
        handler.post(new EditTextFocusRunnable(this));
    }

    /**
     * The delayed step of postUpdate. The watchers added with addWatcher already query the engine
     * on each change, so nothing is left to do here.
     */
    final void updateEditText(EditText view) {
    }

    public final void setOnEnterListener(final OnEnterListener listener) {

        // Keyboard editor actions on the field are passed to the listener through
        // EditorActionListener.
        editText.setOnEditorActionListener(new EditorActionListener(this, listener));
    }

    public final void cancelPendingUpdate() {
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    public final void hideKeyboard(EditText editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2,
            final float velocityX, final float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(final MotionEvent e) {

    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
            final float distanceX, final float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(final MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        // Distance in pixels from the tap to the field's right edge. For a 400 px field with an 80
        // px threshold, a tap at any x above 320 clears the text.
        int actionX = (int) (editText.getWidth() - e.getX());

        if (actionX < clearThreshold) {
            // Skips setText on empty text, so text watchers do not fire for a field that is
            // already clear.
            if (!TextUtils.isEmpty(editText.getText().toString())) {
                editText.setText("");
            }
        }
        return true;
    }

    public interface OnEnterListener {

        public void onEnter();
    }
}
