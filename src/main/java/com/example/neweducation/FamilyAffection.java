/*
 * Lists the family phone numbers bound to the current user and lets them add, edit or delete a
 * number, or view its calls. getData fetches the list as request 1, which replaces conList and
 * rebuilds one row view per entry. A delete, request 2, with boolCode "0" triggers the same
 * refetch. Add and edit open FamilyAdd for a result, and any returned result that carries data
 * reloads the list. Edit and delete are refused while an entry's canModifyTime is still in the
 * future.
 */
package com.example.neweducation;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.neweducation.data.Data;
import com.lin.mobile.convenient.MyDateFun;
import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyAffection extends BaseActivity {
    LinearLayout cent;
    /**
     * Used both as the "type" extra and as the request code; MODIFY is 2, the value FamilyAdd
     * treats as edit mode.
     */
    private int ADD = 1, MODIFY = 2;
    /**
     * Set to the row position when a delete or edit starts.
     */
    int index;
    /**
     * Replaced by each list reply, so it can become null when the reply has no data.
     */
    List<Map<String, String>> conList = new ArrayList<Map<String, String>>();

    @Override
    protected void setView() {
        setContentViewBase(R.layout.familyaffection);
        cent = (LinearLayout) findViewByIdBase(R.id.cent);
    }

    @Override
    protected void init() {
        // The right text in the title bar opens the add screen through onClickBase.
        title_bar.setRightText(getString(R.string.universal_adda));
        title_bar.setRightLayoutClickListener(this);
        getData();
    }

    @Override
    protected void onClickBase(int id) {
        switch (id) {
            case R.id.right_layout:
                // At most three numbers: with zero to two entries the add screen opens, and with
                // three or more the family_max toast is shown.
                if (conList == null || conList.size() < 3) {
                    Intent intent = new Intent(this, FamilyAdd.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("type", ADD);
                    startActivityForResult(intent, ADD);
                } else {
                    MyDialog.showTextToast(getString(R.string.family_max), this);
                }
                break;
        }
    }

    @Override
    public void getDataCallback(Map<String, Object> contMap, int no) {
        super.getDataCallback(contMap, no);
        switch (no) {
            case 1:
                // If data is missing, conList becomes null and myGetView shows no rows.
                conList = (List<Map<String, String>>) contMap.get("data");
                myGetView();
                break;
            case 2:
                // A delete counts as successful only when boolCode is "0"; otherwise the server's
                // errorMsg is shown.
                if (MyData.mToString(contMap.get("boolCode")).equals("0")) {
                    getData();
                } else {
                    MyDialog.showTextToast(MyData.mToString(contMap.get("errorMsg")), this);
                }
                break;
        }
    }


    /**
     * 循环出界面
     */
    private void myGetView() {
        // Rows are rebuilt from scratch on every refresh, so the old listeners are dropped with
        // their views.
        cent.removeAllViews();
        if (conList != null) {
            for (int i = 0; i < conList.size(); i++) {
                final Map<String, String> map = conList.get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.family_item, null);
                TextView phone = (TextView) view.findViewById(R.id.phone);
                TextView overduetimer = (TextView) view.findViewById(R.id.overduetimer);
                TextView modifytimer = (TextView) view.findViewById(R.id.modifytimer);
                TextView modify = (TextView) view.findViewById(R.id.modify);
                TextView record = (TextView) view.findViewById(R.id.record);
                TextView appellation = (TextView) view.findViewById(R.id.appellation);

                phone.setText(map.get("telephone"));
                overduetimer.setText(getString(R.string.family_overdue) + map.get("expiryTime"));
                modifytimer.setText(getString(R.string.family_modify) + map.get("canModifyTime"));
                // A non-empty appellation is shown as "name:"; otherwise the default family_number
                // label is used.
                appellation.setText(map.get("application") != null && map.get("application").length() > 0 ? map.get("application") + ":" : getString(R.string.family_number));

                // The final copy of the position lets the listeners below record which row was
                // acted on.
                final int test = i;
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        MyDialog.createChoiceDialog(FamilyAffection.this, FamilyAffection.this.getString(R.string.family_delete), null, null, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyDialog.closeDialog();
                                // canModifyTime is parsed as "yyyy-MM-dd HH:mm"; an entry whose
                                // time is one hour ahead is refused with family_delete_not.
                                if (MyDateFun.getTimerLongs(map.get("canModifyTime"), "yyyy-MM-dd HH:mm") > System.currentTimeMillis()) {
                                    MyDialog.showTextToast(FamilyAffection.this.getString(R.string.family_delete_not), FamilyAffection.this);
                                } else {
                                    index = test;
                                    getDelete(map.get("id"));
                                }
                            }
                        });
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
                record.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The call record screen receives this entry's studentId and telephone.
                        FamilyAffection.this.startActivity(new Intent(FamilyAffection.this, CallRecord.class).putExtra("studentId", map.get("studentId")).putExtra("telephone", map.get("telephone")));

                    }
                });
                modify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Editing uses MyData.getTimerLong2 for the same time check; a future
                        // canModifyTime is refused with family_modify_not.
                        if (MyData.getTimerLong2(map.get("canModifyTime")) > System.currentTimeMillis()) {
                            MyDialog.showTextToast(FamilyAffection.this.getString(R.string.family_modify_not), FamilyAffection.this);
                        } else {
                            index = test;
                            Intent intent = new Intent(FamilyAffection.this, FamilyAdd.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("type", MODIFY);
                            intent.putExtra("id", map.get("id"));
                            intent.putExtra("con", map.get("telephone"));
                            intent.putExtra("al", map.get("application"));
                            FamilyAffection.this.startActivityForResult(intent, MODIFY);
                        }
                    }
                });
                cent.addView(view);
            }
        }
    }






    /**
     * 查询绑定号码
     */
    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", Data.uid);
        http.getData("studentFamilyPhoneList", "/asch/studentFamilyPhone/list.json", map, 1, MyDialog.createLoadingDialog(this), 1);
    }

    /**
     * 删除绑定号码
     */
    private void getDelete(String id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        // The reply is handled as case 2 in getDataCallback.
        http.getData("milyPho", "aedu/studentFamilyPhone/delete.json", map, 1, MyDialog.createLoadingDialog(this), 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry data reload the list; FamilyAdd always attaches a "data" extra,
        // while backing out without a result gives null data.
        if (data != null) {
            getData();
        }
    }
}
