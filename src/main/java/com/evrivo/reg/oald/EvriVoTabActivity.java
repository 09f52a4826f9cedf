/*
 * Starts RegistrationActivity at once and finishes itself, so this activity never stays on the
 * back stack.
 */
package com.evrivo.reg.oald;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class EvriVoTabActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    startActivity(new Intent(this, RegistrationActivity.class));

    finish();
  }
}
