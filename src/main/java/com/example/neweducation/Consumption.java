/*
 * Shows the spending for one day: the day comes from the "time" intent extra and is sent as
 * queryDay. getData runs when the screen opens and again on every pull-to-refresh. The single
 * callback puts data.totalSpend into the total view and hands data.spendList to the adapter.
 */
package com.example.neweducation;

import android.widget.TextView;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.ConsumptionAdapter;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Consumption extends BaseActivity {
    DragListView cainilv;
    /**
     * 消费记录adapter
     */
    ConsumptionAdapter cta;
    /**
     * 显示选择日期
     */
    TextView timers;
    /**
     * 总消费
     */
    TextView name;

    /**
     * 查询日期
     */
    String timeString;

    @Override
    protected void setView() {
        setContentViewBase(R.layout.consumption);
        cainilv = (DragListView) findViewByIdBase(R.id.cainilv);
        cainilv.setDragListViewListener(new DragListViewListener() {

            @Override
            public void onRefresh() {
                // Refresh fetches the same day again, while load-more only ends the loading state.
                getData();
                cainilv.onLoad();
            }

            @Override
            public void onLoadMore() {
                cainilv.onLoad();
            }

        }, "Consumption");

        timers = (TextView) findViewByIdBase(R.id.timers);
        name = (TextView) findViewByIdBase(R.id.name);

    }

    @Override
    protected void init() {
        setTitle(getString(R.string.balance_details));
        // The queried day is read once, and every refresh reuses it.
        timeString = getIntent().getStringExtra("time");
        cta = new ConsumptionAdapter(this, new ArrayList<Map<String, Object>>());
        cainilv.setAdapter(cta);
        getData();
    }

    @Override
    protected void onClickBase(int id) {

    }

    @Override
    public void getDataCallback(Map<String, Object> contMap, int no) {
        super.getDataCallback(contMap, no);
        // The reply is not checked by request number, since this screen sends only request 1.
        Map<String, Object> dataMap = (Map<String, Object>) contMap.get("data");
        // mToString turns the total into display text.
        name.setText(MyData.mToString(dataMap.get("totalSpend")));
        cta.assLie((List<Map<String, Object>>) dataMap.get("spendList"));

    }


    /**
     * 查询当天消费记录
     */
    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", Data.uid);
        map.put("queryDay", timeString);
        // The reply reaches getDataCallback as request 1.
        http.getData("studentSpend", "/asch/spendMoney/studentSpend.json", map, 1, MyDialog.createLoadingDialog(this), 1);
    }

}
