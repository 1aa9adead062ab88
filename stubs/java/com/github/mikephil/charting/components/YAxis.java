// Stand-in for MPAndroidChart (com.github.mikephil.charting, an outside chart library); not the
// vendor's code. A vertical axis (left or right). Its callers switch it off; the stand-in draws
// no y labels.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
