/*
 * Children call setContentView as usual after super.onCreate, which must run first because it
 * installs the shared layout whose content_frame receives every later layout.
 */
package com.evrivo.reg.oald;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * Inflates content layouts into the frame of a shared titled layout.
 */
public class TitledActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // Calls the superclass directly because the override below looks for content_frame, which
    // exists only after this layout is set.
    super.setContentView(R.layout.titled_activity);
  }

  @Override
  public void setContentView(int layoutResID) {
    LayoutInflater layoutInflater = LayoutInflater.from(this);
    LinearLayout layout = (LinearLayout) findViewById(R.id.content_frame);
    // Attached into the frame after any views already there, rather than replacing them.
    layoutInflater.inflate(layoutResID, layout, true);
  }

}
