// Stand-in for MPAndroidChart (com.github.mikephil.charting, an outside chart library); not the
// vendor's code. A line of text the chart writes in its bottom right corner.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "";

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }
}
