// Stand-in for MPAndroidChart (com.github.mikephil.charting, an outside chart library); not the
// vendor's code. The slices of a pie. The gap between slices and the outward shift of a selected
// slice are kept; the stand-in draws plain touching slices and selects none.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    private float sliceSpace;
    private float selectionShift;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setSliceSpace(float spaceDp) {
        sliceSpace = spaceDp;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }
}
