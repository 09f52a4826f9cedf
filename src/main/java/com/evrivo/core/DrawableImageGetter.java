/*
 * Html.ImageGetter that ignores the source string and returns a fav_icon drawable for every image
 * tag. Its bounds are set to its intrinsic size.
 */
package com.evrivo.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.evrivo.reg.oald.R;

final class DrawableImageGetter implements Html.ImageGetter
{
    final Context context;
    final int iconResId;

    DrawableImageGetter(Context context)
    {
        this.context = context;
        iconResId = R.drawable.fav_icon;
    }

    public final Drawable getDrawable(String source)
    {
        Drawable drawable = context.getResources().getDrawable(iconResId);
        // Html lays out the image by these bounds, and a drawable whose bounds were never set is
        // drawn with no size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
