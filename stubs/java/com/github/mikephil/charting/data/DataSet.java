// Stand-in for MPAndroidChart (com.github.mikephil.charting, an outside chart library); not the
// vendor's code. A list of entries with a label and the colours they are drawn in.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class DataSet<T extends Entry> implements IDataSet<T> {
    protected final List<T> mValues;
    protected final String mLabel;
    protected List<Integer> mColors = new ArrayList<>();
    /** Whether the values are written beside the drawing; the stand-in never writes them. */
    protected boolean mDrawValues = true;

    public DataSet(List<T> values, String label) {
        mValues = values == null ? new ArrayList<T>() : values;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }
}
