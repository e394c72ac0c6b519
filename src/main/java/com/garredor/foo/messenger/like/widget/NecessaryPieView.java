/*
 * Draws a ring chart. setParts turns the values into arc angles, and onSizeChanged sizes the
 * stroke and builds the paints. onDraw walks clockwise from the top, drawing one arc per part
 * followed by a short white gap, with each arc more transparent than the one before.
 */
package com.garredor.foo.messenger.like.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class NecessaryPieView extends View {
    private long[] parts;
    private Paint arcPaint, gapPaint;
    private float startAngle = -90;

    private float[] angles;
    private float gapAngle = 1;

    private int width, height, diameter, strokeWidth;
    private int color = 0x7566bee;
    private RectF arcBounds;

    public NecessaryPieView(Context context) {
        this(context, null);
    }

    public NecessaryPieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NecessaryPieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        diameter = Math.min(w, h);
        initialize();
    }

    public void setParts(long[] parts) {
        if (parts.length == 0) {
            // An empty array is replaced by four equal parts, so an empty data set still draws a
            // full ring.
            parts = new long[]{1, 1, 1, 1};
        }
        this.parts = parts;
        computeAngles();
        invalidate();
    }

    private void initialize() {
        initPaints();
    }

    private void initPaints() {

        arcBounds = new RectF();

        // The ring is one eighth of the smaller side thick, for example 50 px for a 400 px side.
        strokeWidth = (int) (diameter * 1f / 8);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);

        gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gapPaint.setColor(Color.WHITE);
    }

    private void computeAngles() {
        angles = new float[parts.length];
        long total = 0;
        for (long i : parts) {
            total += i;
        }

        // Every part is followed by a gap, so the gaps are taken from the circle first; for four
        // equal parts the sweep is 356 degrees and each arc gets 89.
        float full = 360f - parts.length * gapAngle;
        for (int i = 0; i < angles.length; i++) {
            angles[i] = parts[i] * 1f / total * full;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (parts == null) {
            return;
        }

        float alpha = 1f;
        // Reset on every draw so the first segment starts at the top; drawSegment and drawGap
        // advance it as they go.
        startAngle = -90;
        // alpha falls by an even step per segment; with three parts it goes 1, 0.75, 0.5.
        float sub = alpha / (angles.length + 1);

        for (float angle : angles) {
            drawSegment(canvas, angle, withAlpha(color, alpha));
            drawGap(canvas);
            alpha -= sub;
        }
    }

    private void drawSegment(Canvas canvas, float angle, int color) {
        arcPaint.setColor(color);
        // The bounds use the full width and height inset by the stroke width, so a non-square view
        // draws an oval.
        arcBounds.set(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
        canvas.drawArc(arcBounds, startAngle, angle, false, arcPaint);
        startAngle += angle;
    }

    private void drawGap(Canvas canvas) {
        canvas.drawArc(arcBounds, startAngle, gapAngle, false, gapPaint);
        startAngle += gapAngle;
    }

    private int withAlpha(int color, float alpha) {
        // Keeps the low 24 color bits and puts alpha times 255 in the top byte; alpha 0.75 gives
        // 191.
        return (color & 0x00ffffff) | ((int) (0xff * alpha)) << 24;
    }
}
