// Stand-in for MPAndroidChart (com.github.mikephil.charting, an outside chart library); not the
// vendor's code. What a line chart reads of one line.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
    /** In dp. */
    float getLineWidth();

    /** In dp; 0 draws no dots. */
    float getCircleRadius();

    int getCircleColor();
}
