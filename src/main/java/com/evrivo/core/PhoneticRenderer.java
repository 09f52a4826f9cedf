/*
 * Renders styled text into one bitmap per laid-out line, using a font loaded from assets. init
 * must run before getInstance returns non-null. It creates the singleton once and refreshes the
 * screen density on every call. renderLines lays the text out at the given size and width, draws
 * the whole layout into one bitmap and cuts each line out of it.
 */
package com.evrivo.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.List;

public class PhoneticRenderer {
	private static PhoneticRenderer instance = null;
	
	public static void init(Context ctx) {		
		if(instance == null) {
			instance = new PhoneticRenderer(Typeface.createFromAsset(ctx.getAssets(), "fonts/DejaVuSans.ttf"));
		}
		instance.density = ctx.getResources().getDisplayMetrics().density;
	}
	
	public static PhoneticRenderer getInstance() {
		return instance;
	}
	
	float density;
	
	public final float getDensity() {
		return density;
	}
	
	private PhoneticRenderer(Typeface typeface) {
		this.typeface = typeface;
	}
	
	private Typeface typeface;
	
	public final List<Bitmap> renderLines(Spannable spannable, final float size, final int width) {
		boolean hasUnderlineSpans = false;
		UnderlineSpan[] uline = spannable.getSpans(0, spannable.length(), UnderlineSpan.class);
		if(null != uline && uline.length > 0)
			hasUnderlineSpans = true;
		// One UnderlineSpan anywhere turns on underlining for the whole paint, not just the
		// spanned range.
		int af = Paint.ANTI_ALIAS_FLAG|Paint.SUBPIXEL_TEXT_FLAG|Paint.DEV_KERN_TEXT_FLAG;
		if(hasUnderlineSpans)
			af |= Paint.UNDERLINE_TEXT_FLAG;
		
		TextPaint paint = new TextPaint(af);
		paint.setTypeface(typeface);
		
		paint.setTextSize(size);
		StaticLayout sl = new StaticLayout(spannable, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		List<Bitmap> lines = new ArrayList<Bitmap>();
						
		int w = sl.getWidth();
		int h = sl.getHeight();
		
		// An empty layout yields an empty list, and no bitmap is created.
		if(w <= 0 || h <= 0)
			return lines;
		
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		
		sl.draw(c);
			
		int lc = sl.getLineCount();
		for(int i = 0; i < lc; i++)
		{
			Rect rc = new Rect();
			sl.getLineBounds(i, rc);

			// Each line bitmap starts at the line's left bound and is as wide as getLineMax
			// rounded up, so 120.3 gives 121 pixels. Zero-size lines are skipped, so the list can
			// be shorter than getLineCount().
			int lineWidth = (int) Math.ceil(sl.getLineMax(i));
			int lineHeight = rc.height();

			if (lineWidth > 0 && lineHeight > 0) {
				lines.add(Bitmap.createBitmap(b, rc.left, rc.top, lineWidth, lineHeight));
			}
		}

		b.recycle();
		return lines;
	}
}
