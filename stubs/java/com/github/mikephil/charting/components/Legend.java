// Stand-in for MPAndroidChart (com.github.mikephil.charting, an outside chart library); not the
// vendor's code. The key of a chart: a dot in each colour and its label, one per row at the right
// and centred in height (the only placement its callers ask for).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { CIRCLE }

    public enum LegendHorizontalAlignment { RIGHT }

    public enum LegendOrientation { VERTICAL }

    public enum LegendVerticalAlignment { CENTER }

    private LegendForm form = LegendForm.CIRCLE;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.RIGHT;
    private LegendOrientation orientation = LegendOrientation.VERTICAL;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.CENTER;
    /** In dp: between entries side by side (not drawn so here), and between rows. */
    private float xEntrySpace = 6f;
    private float yEntrySpace = 0f;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }
}
