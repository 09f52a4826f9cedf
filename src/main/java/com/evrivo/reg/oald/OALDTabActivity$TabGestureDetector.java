package com.evrivo.reg.oald;

import android.content.Context;
import android.view.GestureDetector;
import android.view.View;

/**
 * Gesture detector that remembers the view the current gesture started on.
 */
public class OALDTabActivity$TabGestureDetector extends GestureDetector
{
    private View anchorView;

    public OALDTabActivity$TabGestureDetector(Context context, GestureDetector.OnGestureListener listener)
    {
        super(context, listener);
    }

    public final View getAnchorView()
    {
        return anchorView;
    }

    public final void setAnchorView(View anchorView)
    {
        this.anchorView = anchorView;
    }
}
