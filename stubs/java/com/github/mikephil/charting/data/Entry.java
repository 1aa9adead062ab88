// Stand-in for MPAndroidChart (com.github.mikephil.charting, an outside chart library); not the
// vendor's code. One value of a chart: x, y and any object the caller attaches.
package com.github.mikephil.charting.data;

public class Entry {
    private final float x;
    private final float y;
    /** Whatever the caller attaches (kept, not read by the charts). */
    private final Object data;

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public Entry(float x, float y) {
        this(x, y, null);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
