/*
 * Sets up and fills an MPAndroidChart LineChart from a list of maps. init hides the description
 * and legend, sets the no-data text, disables touch and starts a one-second animation on both
 * axes. setData plots each map's "step" at twice its index and labels the x axis with that map's
 * "day". A chart must be supplied through the constructor or setLineChart before either call.
 */
package com.example.neweducation.config;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LineChartUtil {
    LineChart lineChart;
    public LineChartUtil(LineChart lineChart){
        this.lineChart=lineChart;
    }

    public LineChartUtil(){

    }

    public void setLineChart(LineChart lineChart) {
        this.lineChart = lineChart;
    }

    public void init(String notString){
        Description description=new Description();
        description.setText("");
        lineChart.setDescription(description);
        lineChart.getLegend().setEnabled(false);
        lineChart.setNoDataText(notString);
        lineChart.setNoDataTextColor(Color.BLUE);
        lineChart.setDrawGridBackground(false);
        lineChart.setDrawBorders(false);
        // With touch off, the chart cannot be dragged, zoomed or highlighted.
        lineChart.setTouchEnabled(false);
        lineChart.animateXY(1000, 1000);
    }

    public void setData(final List<Map<String,String>> dataList,int color){
        XAxis xAxis=lineChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Asks for one label per entry.
        xAxis.setLabelCount(dataList.size());
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Maps an axis position back to its list index: entries sit at x = 2i, so x 4
                // gives index 2, and an odd position such as 3 truncates to index 1.
                return dataList.get((int)value/2).get("day");
            }
        });

        // Both y axes are disabled, so only the x axis shows.
        YAxis yAxisLeft=lineChart.getAxisLeft();
        yAxisLeft.setEnabled(false);

        YAxis yAxisRight=lineChart.getAxisRight();
        yAxisRight.setEnabled(false);

        ArrayList<Entry> values = new ArrayList<>();
        for(int i=0;i<dataList.size();i++){
            // x is twice the index, which the label formatter undoes; step is parsed to an int
            // with mToInt.
            values.add(new Entry(i*2,MyData.mToInt(dataList.get(i).get("step"))));
        }

        LineDataSet set1;
        set1 = new LineDataSet(values, "");
        set1.setColor(color);
        set1.setCircleColor(color);
        set1.setLineWidth(2f);
        set1.setCircleRadius(4f);
        // 显示数据 单位
        set1.setValueTextSize(9f);
        set1.setDrawFilled(false);
        set1.setDrawIcons(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(dataSets);
        // Replaces any previous data, and invalidate redraws the chart with it.
        lineChart.setData(data);
        lineChart.invalidate();
    }
}
