// Stand-in for MPAndroidChart (com.github.mikephil.charting, an outside chart library); not the
// vendor's code. A line chart: each set's points joined in x order with a dot at each, scaled to
// fill the view (y from the lowest to the highest value, a tenth of that span spare above and
// below), and the x axis labels below. While an
// animation runs the lines rise from the bottom. It does not answer touch (the flag is kept).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws the sets as segments and dots only, with no y axis labels or grid lines. MPAndroidChart's
 * LineChart draws its left and right y axes with labels and grid lines by default.
 */
public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    /**
     * drawData never reads axisLeft or axisRight, so y-axis settings change nothing here. In
     * MPAndroidChart they set the axis range, labels and lines.
     */
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground;
    private boolean drawBorders;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** A light grey ground behind the lines. */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** A frame around the lines. */
    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets())
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        boolean labels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        mPaint.setTextSize(dp(xAxis.getTextSize()));
        float side = dp(8) + (labels ? mPaint.measureText(xAxis.getFormattedLabel(maxX)) / 2 : 0);
        RectF plot = new RectF(area.left + side, area.top + dp(8), area.right - side,
                area.bottom - dp(4) - (labels ? mPaint.getTextSize() + dp(6) : 0));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.rgb(240, 240, 240));
        if (drawGridBackground) canvas.drawRect(plot, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.BLACK);
        if (drawBorders) canvas.drawRect(plot, mPaint);
        float spanX = maxX - minX, spanY = (maxY - minY) * 1.2f;
        minY -= (maxY - minY) * 0.1f;
        for (ILineDataSet set : mData.getDataSets()) {
            float[] pts = new float[set.getEntryCount() * 2];
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                pts[2 * i] = spanX == 0 ? plot.centerX() : plot.left + (e.getX() - minX) / spanX * plot.width();
                pts[2 * i + 1] = plot.bottom - (spanY == 0 ? plot.height() / 2 : (e.getY() - minY) / spanY * plot.height()) * mPhase;
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setColor(set.getColor(0));
            for (int i = 2; i < pts.length; i += 2) canvas.drawLine(pts[i - 2], pts[i - 1], pts[i], pts[i + 1], mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getCircleColor());
            for (int i = 0; i < pts.length; i += 2) canvas.drawCircle(pts[i], pts[i + 1], dp(set.getCircleRadius()), mPaint);
        }
        if (!labels) return;
        mPaint.setColor(xAxis.getTextColor());
        mPaint.setTextAlign(Paint.Align.CENTER);
        int n = Math.max(1, xAxis.getLabelCount());
        for (int i = 0; i < n; i++) {
            float value = n == 1 ? minX : minX + i * spanX / (n - 1);
            float x = spanX == 0 ? plot.centerX() : plot.left + (value - minX) / spanX * plot.width();
            canvas.drawText(xAxis.getFormattedLabel(value), x, area.bottom - dp(4), mPaint);
        }
    }
}
