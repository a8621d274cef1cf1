/*
 * Draws a row of pageCount dots in offColor and one filled dot in onColor at a place set by a
 * fractional page position, for a page indicator. Callers set sizes, colours and count with the
 * setters, then drive the view through setPosition, which is the only setter that requests a
 * redraw. onDraw works out the row's layout from the view size each time. A fractional position
 * below 0 or above pageCount - 1 also draws two fading dots, one at each end of the row.
 */
package com.pellefen.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pellefen.util.MathUtil;

public class PagerDotsView extends View {

    /**
     * Created with anti-aliasing in init; setPaint replaces it, and onDraw changes its colour and
     * alpha on every frame.
     */
    private Paint paint;
    private int onColor, offColor;
    private float dotSize, gapSize;
    /**
     * Number of dots; set through setN. When it is zero or less, no off dots are drawn.
     */
    private int pageCount;
    /**
     * Position in pages. Whole numbers sit on a dot and fractions lie between dots.
     */
    private float position;

    public PagerDotsView(Context context) {
        super(context);
        init(context, null);
    }

    public PagerDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PagerDotsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void moveTo(final int position) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Floor and ceiling are equal only when position is a whole number, which is how onDraw
        // tells a resting position from one in transition.
        int floorPosition = (int) Math.floor(this.position);
        int ceilPosition = (int) Math.ceil(this.position);

        // Distance between neighbouring dot centres.
        float circleGap = gapSize + dotSize;
        float setWidth = (pageCount * dotSize) + ((pageCount - 1) * gapSize);
        // X centre of the first dot, centring the whole row. For example, width 100, pageCount 3,
        // dotSize 10 and gap 6 give setWidth 42, left 34 and centres 34, 50 and 66.
        float left = (getWidth() - setWidth + dotSize) / 2;
        // Shared y coordinate passed to every drawCircle call.
        float cY = (getHeight() - dotSize) / 2;
        paint.setColor(offColor);
        if (0 < pageCount) {
            for (int i = 0; i < pageCount; i++)
                canvas.drawCircle(left + i * circleGap, cY, dotSize / 2, paint);
            // When the position is exactly 0, the first dot is filled right away; the final draw
            // below paints the same spot again.
            if (0 == floorPosition && 0 == ceilPosition) {
                paint.setColor(onColor);
                canvas.drawCircle(left, cY, dotSize / 2, paint);
                paint.setColor(offColor);
            }
        }
        // Alpha range for the two fading end dots, scaled to 0..255 when applied.
        float minAlpha = 0.0f;
        float maxAlpha = 1.0f;

        if (floorPosition == ceilPosition) {
        } else if ((this.position < 0) || (this.position > (pageCount - 1))) {
            // Only out-of-range positions reach the wrap-around drawing; a swipe inside
            // 0..pageCount-1 goes on to the filled dot below.
            if (this.position >= 0) {
                Log.d("LOG", "SECOND RETURN POINT");
            }
            float position1 = position;
            // Shifts the position from the -1..0 range toward the pageCount - 1..pageCount range,
            // so the second dot is placed at the far end of the row.
            float position2 = MathUtil.map(position, -1, 0, pageCount - 1, pageCount);
            // The two alphas use opposite and partly overlapping ranges with clamping on, so one
            // dot fades in as the other fades out.
            float alpha1 = MathUtil.map(position1, -0.75f, 0, minAlpha, maxAlpha, true);
            float alpha2 = MathUtil.map(position1, -1f, -0.25f, maxAlpha, minAlpha, true);
            paint.setColor(onColor);
            float left1 = (getWidth() - setWidth + dotSize) / 2;
            // X centre of the last dot, the mirror of left1. In the example above it is 66.
            float right1 = (getWidth() + setWidth - dotSize) / 2;
            float cX1 = MathUtil.map(position1, 0, pageCount - 1, left1, right1);
            float cX2 = MathUtil.map(position2, 0, pageCount - 1, left1, right1);
            paint.setAlpha((int) (alpha1 * 0xff));
            canvas.drawCircle(cX1, cY, dotSize / 2, paint);
            paint.setAlpha((int) (alpha2 * 0xff));
            canvas.drawCircle(cX2, cY, dotSize / 2, paint);
            // Restores full opacity so that later draws with this shared paint are not faded.
            paint.setAlpha(0xff);
            paint.setColor(offColor);

        }



        float position1 = position;
        float position2 = MathUtil.map(position, pageCount - 1, pageCount, -1, 0);
        float left1 = (getWidth() - setWidth + dotSize) / 2;
        float right1 = (getWidth() + setWidth - dotSize) / 2;
        // Maps the position from the page range 0..pageCount - 1 onto the dot centres
        // left1..right1, so fractional positions slide the filled dot between dots.
        float cX1 = MathUtil.map(position1, 0, pageCount - 1, left1, right1);



        paint.setColor(onColor);
        // The filled dot is drawn on every frame after the off dots, so it always sits on top.
        canvas.drawCircle(cX1, cY, dotSize / 2, paint);
        paint.setColor(offColor);

    }

    public void setDotSize(float dotSize) {
        this.dotSize = dotSize;
    }

    public void setGapSize(float gapSize) {
        this.gapSize = gapSize;
    }

    public void setN(int n) {
        this.pageCount = n;
    }

    public void setOffColor(int offColor) {
        this.offColor = offColor;
    }

    public void setOnColor(int onColor) {
        this.onColor = onColor;
    }

    /**
     * Replaces the paint made in init, dropping its anti-aliasing flag unless the new paint has
     * it.
     */
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /**
     * Unlike the other setters, this one calls invalidate, so changes made through the other
     * setters show only on the next redraw.
     */
    public void setPosition(float position) {
        this.position = position;
        invalidate();
    }
}
