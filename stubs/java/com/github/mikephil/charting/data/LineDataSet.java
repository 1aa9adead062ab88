// Stand-in for MPAndroidChart (com.github.mikephil.charting, an outside chart library); not the
// vendor's code. One line: its points joined in order, in one colour, with a dot at each point.
// Value text size, fill and icons are kept; the stand-in writes no values and fills nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private int circleColor;
    private float valueTextSize = 17f;
    private boolean drawFilled;
    private boolean drawIcons = true;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
        circleColor = getColor(0);
    }

    public void setColor(int color) {
        List<Integer> colors = new ArrayList<>();
        colors.add(color);
        setColors(colors);
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setLineWidth(float widthDp) {
        lineWidth = widthDp;
    }

    public void setCircleRadius(float radiusDp) {
        circleRadius = radiusDp;
    }

    public void setValueTextSize(float sizeDp) {
        valueTextSize = sizeDp;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setDrawIcons(boolean enabled) {
        drawIcons = enabled;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    @Override
    public int getCircleColor() {
        return circleColor;
    }
}
