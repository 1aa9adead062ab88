// Stand-in for MPAndroidChart (com.github.mikephil.charting, an outside chart library); not the
// vendor's code. The chart view: keeps the data it is given and draws it plainly (no renderer,
// no highlighting, no gestures). Each chart type draws its data in drawData; the text shown
// before there is data, the legend and the description are drawn here for every type.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    protected Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected String mNoDataText = "No chart data available.";
    protected int mNoDataTextColor = Color.rgb(247, 189, 51);
    /** From 0 to 1 while an animation runs: how much of the data is drawn. */
    protected float mPhase = 1f;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void setDescription(Description description) {
        mDescription = description;
        invalidate();
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Lets the data grow in over the longer of the two durations (ms). */
    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(a -> {
            mPhase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Draws the data inside area, scaled by mPhase. */
    protected abstract void drawData(Canvas canvas, RectF area);

    /** The legend's rows: by default one per data set, in the set's first colour. */
    protected void legendEntries(List<String> labels, List<Integer> colors) {
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor(0));
        }
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.FILL);
        if (mData == null || mData.getEntryCount() == 0) {
            mPaint.setColor(mNoDataTextColor);
            mPaint.setTextSize(dp(12));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        RectF area = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        if (mLegend.isEnabled()) drawLegend(canvas, area);
        drawData(canvas, area);
        if (mDescription != null && mDescription.isEnabled() && mDescription.getText().length() > 0) {
            mPaint.setColor(mDescription.getTextColor());
            mPaint.setTextSize(dp(mDescription.getTextSize()));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), area.right, area.bottom - dp(4), mPaint);
        }
    }

    /** Writes the legend at the right of area, centred in height, and takes its width off area. */
    private void drawLegend(Canvas canvas, RectF area) {
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        legendEntries(labels, colors);
        mPaint.setTextSize(dp(mLegend.getTextSize()));
        mPaint.setTextAlign(Paint.Align.LEFT);
        float dot = dp(8), gap = dp(5), width = 0;
        for (String label : labels) width = Math.max(width, mPaint.measureText(label == null ? "" : label));
        float row = mPaint.getTextSize() + dp(mLegend.getYEntrySpace());
        float left = area.right - width - dot - gap;
        float y = area.centerY() - row * labels.size() / 2f + row / 2f;
        for (int i = 0; i < labels.size(); i++, y += row) {
            mPaint.setColor(colors.get(i));
            canvas.drawCircle(left + dot / 2f, y, dot / 2f, mPaint);
            mPaint.setColor(mLegend.getTextColor());
            canvas.drawText(labels.get(i) == null ? "" : labels.get(i), left + dot + gap, y + mPaint.getTextSize() / 3f, mPaint);
        }
        area.right = left - gap;
    }

    public void setNoDataText(String text) {
        mNoDataText = text == null ? "" : text;
    }

    public void setNoDataTextColor(int color) {
        mNoDataTextColor = color;
    }

    /** Kept only: the stand-in answers no gestures. */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    protected boolean mTouchEnabled = true;
}
