/*
 * Lists the signed-in user's e-cards and lets the user report one as lost. Loading runs through
 * request 1, whose callback hands the returned "data" list to the adapter. A tap reported by the
 * adapter opens a confirmation dialog, and confirming sends request 2 with that card id.
 * getDataCallback routes each response by the request number passed as the last argument to
 * http.getData. After a successful report, the list is reloaded so it shows the new card state.
 */
package com.example.neweducation;

import android.view.View;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.TheLossAdapter;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TheLoss extends BaseActivity {

    DragListView cainilv;
    TheLossAdapter tla;

    @Override
    protected void setView() {
        setContentViewBase(R.layout.the_loss);
        cainilv = (DragListView) findViewById(R.id.cainilv);
        // Pull-to-refresh reloads the card list; load-more only ends the list's loading state,
        // since the whole list arrives in one response.
        cainilv.setDragListViewListener(new DragListViewListener() {
            @Override
            public void onRefresh() {
                cainilv.onLoad();
                getData();
            }

            @Override
            public void onLoadMore() {
                cainilv.onLoad();

            }
        }, 7);

    }

    @Override
    protected void init() {
        // Starts with an empty list so the view can be bound before any data arrives; assLie fills
        // it in the request-1 callback.
        tla = new TheLossAdapter(this, new ArrayList<Map<String, String>>());
        cainilv.setAdapter(tla);
        tla.setOnclick(new TheLossAdapter.OnClick() {
            @Override
            public void viewOnClick(final String carno) {
               // The adapter's carno is captured here and is only sent once the user confirms.
               MyDialog.createChoiceDialog(TheLoss.this, getString(R.string.theLoss_confirm), null, null, null, new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       MyDialog.closeDialog();
                       reportTheLoss(carno);
                   }
               });

            }
        });
        getData();
    }

    @Override
    protected void onClickBase(int id) {

    }

    @Override
    public void getDataCallback(Map<String, Object> contMap, int wichApi) {
        super.getDataCallback(contMap, wichApi);
        List<Map<String,String>> conList;
        switch (wichApi){
            case 1:
                // The "data" entry must be a list of string maps, one per card, as the adapter
                // expects.
                conList= (List<Map<String, String>>) contMap.get("data");
                tla.assLie(conList);
                break;
            case 2:
                // A boolCode of "0" counts as success; any other value shows the server's errorMsg
                // instead.
                if (contMap.get("boolCode").equals("0")){
                    getData();
                    MyDialog.showTextToast(getString(R.string.theLoss_success),this);
                }else  MyDialog.showTextToast(MyData.mToString(contMap.get("errorMsg")),this);
                break;
        }

    }


    private void getData() {
        Map<String,String> map=new HashMap<>();
        map.put("userId",Data.uid);
        // The final 1 sends this response to case 1 of getDataCallback.
        http.getData("findStudentECards","/asch/eCard/findStudentECards.json",map,1,MyDialog.createLoadingDialog(this),1);
    }

    private void reportTheLoss(String eCardId) {
        Map<String,String> map=new HashMap<>();
        map.put("eCardId",eCardId);
        // The final 2 sends this response to case 2, which reloads the list on success.
        http.getData("lossECard","/asch/eCard/lossECard.json",map,1,MyDialog.createLoadingDialog(this),2);
    }
}
