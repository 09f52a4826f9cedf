/*
 * Stand-in for the SVG renderer com.libsvg.SvgRaster (libsvg-android), with the static members
 * that core/Dictionary.renderSvgToPng calls. It draws plainly: parsing checks that the text is
 * SVG and reads its size and its first fill colour; rendering fills the picture's box, fitted
 * into the area, with that colour. Its native library (libsvgandroid.so) is only loaded.
 */
package com.libsvg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SvgRaster {

    private static final Pattern SVG_TAG = Pattern.compile("<svg\\b[^>]*>");
    private static final Pattern FILL = Pattern.compile("fill\\s*=\\s*\"(#[0-9a-fA-F]{6})\"");

    private static final Map<Long, SvgRaster> rasters = new HashMap<Long, SvgRaster>();
    private static long lastHandle;

    private float width;
    private float height;
    private int color = Color.GRAY;
    private boolean antialias;
    private boolean parsed;

    public static synchronized long svgAndroidCreate() {
        rasters.put(++lastHandle, new SvgRaster());
        return lastHandle;
    }

    /**
     * 0 when the text is an SVG document with a size (width/height or viewBox), else 1.
     */
    public static synchronized int svgAndroidParseBuffer(long raster, String svg) {
        SvgRaster r = rasters.get(raster);
        Matcher tag = SVG_TAG.matcher(svg == null ? "" : svg);
        if (r == null || !tag.find()) {
            rasters.remove(raster);
            return 1;
        }
        String attrs = tag.group();
        r.width = number(attrs, "width");
        r.height = number(attrs, "height");
        Matcher box = Pattern.compile("viewBox\\s*=\\s*\"[-\\d.]+[ ,]+[-\\d.]+[ ,]+([\\d.]+)[ ,]+([\\d.]+)\"").matcher(attrs);
        if ((r.width <= 0 || r.height <= 0) && box.find()) {
            r.width = Float.parseFloat(box.group(1));
            r.height = Float.parseFloat(box.group(2));
        }
        Matcher fill = FILL.matcher(svg);
        if (fill.find()) {
            r.color = Color.parseColor(fill.group(1));
        }
        r.parsed = r.width > 0 && r.height > 0;
        if (!r.parsed) {
            rasters.remove(raster);
        }
        return r.parsed ? 0 : 1;
    }

    public static synchronized void svgAndroidSetAntialiasing(long raster, boolean antialias) {
        SvgRaster r = rasters.get(raster);
        if (r != null) {
            r.antialias = antialias;
        }
    }

    public static synchronized void svgAndroidDestroy(long raster) {
        rasters.remove(raster);
    }

    /**
     * Draws the picture into the area; the handle stays until svgAndroidDestroy.
     */
    public static synchronized void svgAndroidRenderToArea(long raster, Canvas canvas, int x, int y, int width, int height) {
        SvgRaster r = rasters.get(raster);
        if (r == null || !r.parsed || width <= 0 || height <= 0) {
            return;
        }
        float scale = Math.min(width / r.width, height / r.height);
        float w = r.width * scale;
        float h = r.height * scale;
        float left = x + (width - w) / 2;
        float top = y + (height - h) / 2;
        Paint paint = new Paint();
        paint.setAntiAlias(r.antialias);
        paint.setColor(r.color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(left, top, left + w, top + h, paint);
    }

    private static float number(String attrs, String name) {
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*\"([\\d.]+)").matcher(attrs);
        return m.find() ? Float.parseFloat(m.group(1)) : 0;
    }
}
