/*
 * General settings screen with a theme colour list, a font-size seek bar with live preview, and
 * two checkbox lists for highlighting and clearing the search box. Theme and checkbox choices are
 * written to preferences as soon as they are tapped, while the font size is only saved in onPause,
 * where the launcher is told of a change when the size differs from the one read at creation.
 */
package com.evrivo.reg.oald.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrivo.core.ThemeManager;
import com.evrivo.core.Utils;
import com.evrivo.reg.oald.LaunchApplication;
import com.evrivo.reg.oald.R;

import java.util.ArrayList;

public class SettingsGeneralActivity extends SettingBaseActivity implements AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {
    private String fontName;
    private int fontSize;
    private ListView optionList;
    private LinearLayout previewLayout;
    private TextView previewText;
    private SharedPreferences prefs;
    private ListView soundList;
    private SeekBar fontSizeSeekBar;
    private ListView themeList;

    private void updatePreview(int size) {
        // The preview is drawn at 1.2 times the scaled size, while the percent label uses the
        // unscaled size: a base size of 19 gives floor((19 - 9) / 20 * 100) = 50%.
        float textSize = Utils.getFontSize(size, 1.2f);
        int percent = (int) Math.floor(((Utils.getFontSize(size, 1.0f) - 9.0f) / 20.0f) * 100.0f);
        StringBuilder builder = new StringBuilder();
        builder.append(this.fontName).append(' ').append('(').append(percent).append("%)");
        this.previewText.setText(builder.toString());
        this.previewText.setTextSize(textSize);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_general);
        setTitle(R.string.settings_general);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // 150 is the font size used when none has been stored yet.
        this.fontSize = this.prefs.getInt("font_size", 150);
        this.fontName = getString(R.string.preview_font_name);
        this.previewLayout = (LinearLayout) findViewById(R.id.preview_layout);
        this.themeList = (ListView) findViewById(R.id.theme_list);
        this.themeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ArrayList arrayList = new ArrayList(3);
        arrayList.add(new ColorListItem(this, getResources().getColor(R.color.theme_color_1)));
        arrayList.add(new ColorListItem(this, getResources().getColor(R.color.theme_color_2)));
        this.themeList.setAdapter(new ColorListAdapter(this, this, arrayList));
        this.themeList.setOnItemClickListener(this);
        this.previewText = (TextView) findViewById(R.id.preview_text);
        this.fontSizeSeekBar = (SeekBar) findViewById(R.id.sb_text_size);
        // seek bar progress is the font size shifted down by 65
        this.fontSizeSeekBar.setMax(220);
        // With max 220 and the 65 offset the bar covers font sizes 65 to 285; the default 150 puts
        // it at progress 85.
        this.fontSizeSeekBar.setProgress(this.fontSize - 65);
        this.fontSizeSeekBar.setVisibility(View.VISIBLE);
        this.fontSizeSeekBar.setOnSeekBarChangeListener(this);
        this.optionList = (ListView) findViewById(R.id.option_list);
        this.optionList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        String[] options = new String[1];
        options[0] = getString(R.string.opt_highlight);
        this.optionList.setAdapter(new ArrayAdapter(this, R.layout.checked_list_row, options));
        this.optionList.setOnItemClickListener(this);
        this.soundList = (ListView) findViewById(R.id.sound_list);
        this.soundList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        SpannableStringBuilder[] soundOptions = new SpannableStringBuilder[1];
        // The row text is a bold title, a newline, then a summary that applyGrayStyle greys and
        // shrinks from startPos onward.
        SpannableStringBuilder clearBoxText = new SpannableStringBuilder();
        clearBoxText.append(getString(R.string.opt_clear_box));
        clearBoxText.setSpan(new StyleSpan(Typeface.BOLD), 0, clearBoxText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        clearBoxText.append("\n");
        int startPos = clearBoxText.length();
        clearBoxText.append(getString(R.string.opt_clear_box_sum));
        soundOptions[0] = SettingsSoundActivity.applyGrayStyle(clearBoxText, startPos);
        this.soundList.setAdapter(new ArrayAdapter(this, R.layout.checked_list_row, soundOptions));
        this.soundList.setOnItemClickListener(this);
        // Checked states are set from stored preferences after the adapters are attached, so the
        // lists open reflecting saved values.
        this.themeList.setItemChecked(ThemeManager.getThemeIndex(this), true);
        updatePreview(this.fontSize);
        this.optionList.setItemChecked(0, SettingsActivity.isHighlight(this));
        this.soundList.setItemChecked(0, SettingsActivity.isClearBox(this));
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        // The ColorListAdapter test comes first, so a theme row click never reaches the
        // ArrayAdapter branch.
        if (adapter instanceof ColorListAdapter) {
            ColorListItem colorItem = (ColorListItem) parent.getAdapter().getItem(position);
            this.previewLayout.setBackgroundColor(colorItem.color);
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
            // The clicked position is stored as the theme index, the same index onCreate restores
            // through ThemeManager.getThemeIndex.
            edit.putInt("key_theme", position);
            edit.commit();
        } else if (adapter instanceof ArrayAdapter) {
            Context applicationContext = getApplicationContext();
            SettingsActivity.setHighlight(applicationContext, this.optionList.getCheckedItemPositions().get(0));
            SettingsActivity.setClearBox(applicationContext, this.soundList.getCheckedItemPositions().get(0));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here means every leaving of the screen stores the bar's value, even when it was
        // not moved.
        SettingsActivity.setFontSize(this, this.fontSizeSeekBar.getProgress() + 65);
        // The comparison uses the size read in onCreate, so the launcher is notified whenever the
        // saved size differs from that starting value.
        if (this.fontSizeSeekBar.getProgress() + 65 != this.fontSize) {
            ((LaunchApplication) getApplicationContext()).getLauncher().onFontSizeChanged();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the preview follows the bar live; the size itself is stored later in onPause.
        updatePreview(progress + 65);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
