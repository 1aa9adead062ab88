/*
 * Builds and styles a two-slice donut chart with MPAndroidChart. getPieData turns two numeric
 * strings into a PieData: the first slice uses the caller's color and the second a fixed light
 * gray. showChart then puts that data on a PieChart and sets the center text, hole, rotation,
 * legend and animation. The constructor's context supplies string resources, display density and
 * the ScreenTools instance used for dp-to-pixel conversion.
 */
package com.example.neweducation.config;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.example.neweducation.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.sy.mobile.analytical.ScreenTools;

import java.util.ArrayList;

/**
 * PieChart(饼狀圖) 配置
 */
public class PieChartUtil {
    /**
     * Converts dp to pixels for the center-text span size in showChart.
     */
    ScreenTools screenTools;
    Context context;

    public PieChartUtil(Context context) {
        screenTools = ScreenTools.instance(context);
        this.context = context;
    }


    /**
     * 饼状图配置与数据显示
     *
     * @param pieChart    PieChart控件没有在该界面初始化
     * @param data        饼状图数据
     * @param subjectName 中间文本显示
     * @param isSet       是否对中间文本末尾5个字符单独设置字号
     */
    public void showChart(PieChart pieChart, PieData data, String subjectName, boolean isSet) {
        // With isSet, subjectName needs at least five characters. The last five get a 14 dp size
        // while the rest keep the 20 set below: for "Score 98.5%" (length 11) the span covers
        // indices 6 to 11, that is "98.5%".
        if (isSet) {
            SpannableString spannableString = new SpannableString(subjectName);
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(screenTools.dip2px(14));
            spannableString.setSpan(absoluteSizeSpan, subjectName.length() - 5, subjectName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            pieChart.setCenterText(spannableString);
        } else {
            pieChart.setCenterText(subjectName);
        }

        // The hole radius is a percentage of the pie radius, so 80 leaves a thin ring around the
        // center text.
        pieChart.setHoleRadius(80f);  //半径
        pieChart.setDrawCenterText(true);   //饼状图中间可以添加文字
        pieChart.setDrawHoleEnabled(true);

        pieChart.setRotationAngle(90); // 初始旋转角度
        pieChart.setRotationEnabled(true); // 可以手动旋转

        pieChart.setUsePercentValues(false);  //不显示成百分比
        pieChart.setDrawEntryLabels(false);
        pieChart.setCenterTextSize(20f);
        pieChart.setCenterTextColor(Color.parseColor("#333333"));

        //设置描述
        Description description = new Description();
        // Empty text keeps a description label from showing.
        description.setText("");
        pieChart.setDescription(description);

        pieChart.setData(data);

        //图例样式设置
        Legend mLegend = pieChart.getLegend();
        mLegend.setForm(Legend.LegendForm.CIRCLE); //样式
        mLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT); //显示位置
        mLegend.setOrientation(Legend.LegendOrientation.VERTICAL);
        mLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        // 图例间距
        mLegend.setXEntrySpace(15f);
        mLegend.setYEntrySpace(5f);
        mLegend.setTextSize(13f);

        pieChart.animateXY(1000, 1000);  //设置动画
    }


    /**
     * 饼状图数据统计
     *
     * @param colorSel  选中颜色 永远和选中数据进行显示
     * @param inCounts  选中数据
     * @param outCounts 未选中数据
     * @param inName    显示字段
     * @param outName   显示字段
     */
    public PieData getPieData(int colorSel, String inCounts, String outCounts, String inName, String outName) {

        ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();
        // A null inName selects the resource format strings, which embed the raw count text in
        // each label; otherwise inName and outName are used as given. Both counts must parse as
        // floats: "12" gives 12.0f, while "" throws NumberFormatException.
        if (inName == null) {
            // The third argument stores the slice index, 0 or 1, as the entry's data object.
            yValues.add(new PieEntry(Float.parseFloat(inCounts), String.format(context.getString(R.string.AD_within), inCounts), 0));
            yValues.add(new PieEntry(Float.parseFloat(outCounts), String.format(context.getString(R.string.AD_abroad), outCounts), 1));
        } else {
            yValues.add(new PieEntry(Float.parseFloat(inCounts), inName, 0));
            yValues.add(new PieEntry(Float.parseFloat(outCounts), outName, 1));
        }
        // y轴的集合
        PieDataSet pieDataSet = new PieDataSet(yValues, "");  //显示字段
        pieDataSet.setSliceSpace(0f); // 设置个饼状图之间的距离
        // Colors are applied by entry index, so the inCounts entry always gets colorSel and the
        // outCounts entry the gray.
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(colorSel);
        colors.add(Color.parseColor("#E6E6E6"));

        // 不在pieChart上绘制数值
        pieDataSet.setDrawValues(false);
        pieDataSet.setColors(colors);

        // 选中态多出的长度
        float px = 5 * (context.getResources().getDisplayMetrics().densityDpi / 160f);
        pieDataSet.setSelectionShift(px);

        return new PieData(pieDataSet);
    }

    /**
     * 饼状图数据统计
     *
     * @param colorSel  选中颜色 永远和选中数据进行显示
     * @param inCounts  选中数据
     * @param outCounts 未选中数据
     */
    public PieData getPieData(int colorSel, String inCounts, String outCounts) {
        // Null names route to the resource-formatted labels in the five-argument overload.
        return getPieData(colorSel, inCounts, outCounts, null, null);
    }
}
