/*
 * Shows one class's per-student rows in a RecyclerView and opens StuADData for a tapped student.
 * initView must run before initData, because initData attaches the adapter to mRecyclerView, and
 * initData must run before setData, which hands rows to that adapter. fetchData loads nothing, so
 * rows arrive only through setData.
 */
package com.example.neweducation.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.neweducation.R;
import com.example.neweducation.StuADData;
import com.example.neweducation.adapter.ADClassDetailsAdapter;
import com.example.neweducation.adapter.MotionDataClassDetailsAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ADClassFragment extends BaseFragment {
    @Override
    protected void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    String timeString;
    /**
     * Returns this so the call can be chained when the fragment is built. The field is read only
     * at tap time, so a later call still affects the taps that follow.
     */
    public Fragment setTime(String timeString) {
        this.timeString = timeString;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recycler_view;
    }

    @Override
    public void fetchData() {
    }

    ADClassDetailsAdapter adClassDetailsAdapter;
    RecyclerView mRecyclerView;

    @Override
    protected void initData() {
        adClassDetailsAdapter = new ADClassDetailsAdapter(getActivity(), new ArrayList<Map<String, String>>());
        mRecyclerView.setAdapter(adClassDetailsAdapter);
        adClassDetailsAdapter.setOnclick(new MotionDataClassDetailsAdapter.OnClickView() {
            @Override
            public void onClick(String stuId) {
                // Sends the stored timeString and the tapped student's id as the extras
                // "timeString" and "studentId"; timeString is null if setTime was never called.
                startActivity(new Intent(getActivity(), StuADData.class).putExtra("timeString", timeString).putExtra("studentId", stuId));
            }
        });
    }

    public void setData(List<Map<String, String>> data) {
        adClassDetailsAdapter.assLie(data);

    }
}
