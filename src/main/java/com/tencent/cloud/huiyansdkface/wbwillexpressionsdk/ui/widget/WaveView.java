/*
 * Draws a row of vertical lines whose heights replay recent volumeLevel values. updateAmplitude
 * shifts the stored amplitudes left and appends the current level, or 0 when not running. onDraw
 * draws one line per stored value, either centred on a horizontal line or rising from the bottom.
 * start and stop switch running and ask for a redraw, and stop also appends a zero.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.R;

/**
 * Vertical lines whose heights follow the voice volume; volumeLevel runs from 0 to 1.
 */
public class WaveView extends View {
    /**
     * This is the default type; any other wvType value draws lines anchored at the bottom, with no
     * centre line.
     */
    private static final int TYPE_CENTER_LINE = 1;

    public float volumeLevel;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int type;
    private final float lineSpace;
    private float[] amplitudes = new float[0];
    private boolean running;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaveView);
        type = a.getInt(R.styleable.WaveView_wvType, TYPE_CENTER_LINE);
        linePaint.setColor(a.getColor(R.styleable.WaveView_wvLineColor, Color.WHITE));
        linePaint.setStrokeWidth(a.getDimension(R.styleable.WaveView_wvLineWidth, 4f));
        centerPaint.setColor(a.getColor(R.styleable.WaveView_wvCenterLineColor, Color.WHITE));
        centerPaint.setStrokeWidth(a.getDimension(R.styleable.WaveView_wvCenterLineWidth, 2f));
        lineSpace = a.getDimension(R.styleable.WaveView_wvLineSpace, 6f);
        a.recycle();
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
        volumeLevel = 0f;
        updateAmplitude();
        postInvalidate();
    }

    // Shifts the lines by one and gives the newest the current volume
    public void updateAmplitude() {
        // The slot count comes from the width: for example, width 300, stroke 4 and space 6 give
        // 30 slots. Before layout the width is 0, so the array becomes empty.
        int count = (int) (getWidth() / (linePaint.getStrokeWidth() + lineSpace));
        float[] next = new float[Math.max(count, 0)];
        if (next.length > 0) {
            // Keeps the newest old values, up to one fewer than the slot count, and drops the
            // oldest. For example, 30 old values and 30 slots copy entries 1..29 into 0..28. With
            // fewer old values, the slots that get no value stay 0.
            System.arraycopy(amplitudes, Math.max(0, amplitudes.length - next.length + 1), next, 0,
                    Math.min(amplitudes.length, next.length - 1));
            next[next.length - 1] = running ? volumeLevel : 0f;
        }
        amplitudes = next;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        if (type == TYPE_CENTER_LINE) {
            canvas.drawLine(0, centerY, getWidth(), centerY, centerPaint);
        }
        float step = linePaint.getStrokeWidth() + lineSpace;
        for (int i = 0; i < amplitudes.length; i++) {
            // The half-height is at least 1 px, so a silent slot still shows a short line, and
            // volumeLevel 1 spans the full height.
            float half = Math.max(1f, amplitudes[i] * getHeight() / 2f);
            float x = i * step + step / 2f;
            if (type == TYPE_CENTER_LINE) {
                canvas.drawLine(x, centerY - half, x, centerY + half, linePaint);
            } else {
                canvas.drawLine(x, getHeight(), x, getHeight() - 2 * half, linePaint);
            }
        }
    }
}
