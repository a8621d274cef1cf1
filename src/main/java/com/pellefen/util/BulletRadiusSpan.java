/*
 * A bullet span with a configurable dot radius that indents text and paints a filled circle before
 * the spanned range. The leading margin reserves the circle's width plus a gap. drawLeadingMargin
 * draws the dot in that margin and then restores the paint's style and color. Gap, color flag and
 * color go to and from a Parcel, but the radius does not.
 */
package com.pellefen.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BulletSpan;

/**
 * A span which adds a bullet point before the text in the span that displays a bullet radius.
 *
 */
public class BulletRadiusSpan extends BulletSpan {

    public static final int STANDARD_GAP_WIDTH = 2;

    private static Path sBulletPath = null;

    /**
     * Stays 3 unless the four-argument constructor sets it, including for spans read from a
     * Parcel.
     */
    private int mRadius = 3;
    private final int mGapWidth;
    private final boolean mWantColor;
    private final int mColor;

    public BulletRadiusSpan() {
        super();
        mGapWidth = STANDARD_GAP_WIDTH;
        mWantColor = false;
        mColor = 0;
    }

    public BulletRadiusSpan(int gapWidth) {
        mGapWidth = gapWidth;
        mWantColor = false;
        mColor = 0;
    }

    public BulletRadiusSpan(int gapWidth, int color) {
        mGapWidth = gapWidth;
        mWantColor = true;
        mColor = color;
    }

    public BulletRadiusSpan(int gapWidth, int color, int radius) {
        super(gapWidth, color);
        mGapWidth = gapWidth;
        mWantColor = true;
        mColor = color;
        mRadius = radius;
    }


    public BulletRadiusSpan(Parcel src) {
        super();
        mGapWidth = src.readInt();
        // Reads in the same order writeToParcelInternal writes: gap, color flag, color.
        mWantColor = src.readInt() != 0;
        mColor = src.readInt();
    }

    @Override
    public void writeToParcelInternal(Parcel dest, int flags) {
        dest.writeInt(mGapWidth);
        dest.writeInt(mWantColor ? 1 : 0);
        dest.writeInt(mColor);
    }

    /* Returns the leading margin. */
    @Override
    public int getLeadingMargin(boolean first) {
        // Diameter plus gap: radius 3 and gap 2 reserve 8 pixels.
        return 2 * mRadius + mGapWidth;
    }

    /**
     * Draws the leading margin.
     */
    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout layout) {


        // Only the line where the span begins gets a dot; later lines of the span keep the margin
        // but no bullet.
        if (((Spanned) text).getSpanStart(this) == start) {
            Paint.Style style = p.getStyle();
            int oldcolor = 0;

            if (mWantColor) {
                oldcolor = p.getColor();
                p.setColor(mColor);
            }
            p.setStyle(Paint.Style.FILL);

            if (c.isHardwareAccelerated()) {
                // The path is static, so it is built once from the radius of whichever span draws
                // first and reused by every instance.
                if (sBulletPath == null) {
                    sBulletPath = new Path();
                    // Bullet is slightly bigger to avoid aliasing artifacts on mdpi devices.
                    sBulletPath.addCircle(0.0f, 0.0f, 1.2f * mRadius, Path.Direction.CW);
                }

                c.save();
                // The center sits 1.2 radii from x along dir, and at (top + bottom) / 1.8
                // vertically: top 0 and bottom 36 give y 20.
                c.translate(x + dir * mRadius * 1.2f, (top + bottom) / 1.8f);
                c.drawPath(sBulletPath, p);
                c.restore();
            } else {
                c.drawCircle(x + dir * mRadius * 1.2f, (top + bottom) / 1.8f, mRadius, p);
            }

            if (mWantColor) {
                p.setColor(oldcolor);
            }

            p.setStyle(style);
        }
    }
}
