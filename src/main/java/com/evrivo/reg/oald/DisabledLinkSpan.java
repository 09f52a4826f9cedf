/*
 * A URLSpan whose click does nothing, so the text keeps its link styling while tapping it has no
 * effect.
 */
package com.evrivo.reg.oald;

import android.text.style.URLSpan;
import android.view.View;

final class DisabledLinkSpan extends URLSpan {
    final DownloadSelectedActivity activity;

    public DisabledLinkSpan(DownloadSelectedActivity activity, String url) {
        super(url);
        this.activity = activity;
    }

    @Override
    public final void onClick(View widget) {
        // do nothing - disabled
    }
}
