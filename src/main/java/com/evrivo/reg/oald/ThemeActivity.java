/*
 * Base screen that removes the window title, reapplies the locale on configuration changes and on
 * resume, and recolors the header and mainFrame views when the stored theme differs from the one
 * this instance last applied. setTitle writes into the layout's own header_title view.
 */
package com.evrivo.reg.oald;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.evrivo.core.ThemeManager;
import com.evrivo.core.Utils;

public class ThemeActivity extends Activity {
  private ThemeManager.Themes appliedTheme;

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Utils.applyLocale(Utils.getRootActivity(this));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }

  @Override
  protected void onResume() {
    super.onResume();

    Utils.applyLocale(Utils.getRootActivity(this));

    // appliedTheme starts null and is updated only after recoloring, so views are repainted on a
    // first resume or after a theme change, not on every resume.
    boolean appliedByParent = ThemeManager.getTheme(this) != appliedTheme;

    if (appliedByParent) {
      int themeColor = ThemeManager.getThemeColor(this);

      if (findViewById(R.id.header) != null) {
        findViewById(R.id.header).setBackgroundColor(themeColor);
      }

      if (findViewById(R.id.mainFrame) != null) {
        findViewById(R.id.mainFrame).setBackgroundColor(themeColor);
      }

      appliedTheme = ThemeManager.getTheme(this);
    }
  }

  @Override
  public boolean onSearchRequested() {
    // Returning false keeps the search UI from opening from this screen.
    return false;
  }

  @Override
  public void setTitle(int titleId) {
    // Layouts without a header_title view ignore the title.
    if (findViewById(R.id.header_title) != null) {
      ((TextView)findViewById(R.id.header_title)).setText(titleId);
    }
  }
}
