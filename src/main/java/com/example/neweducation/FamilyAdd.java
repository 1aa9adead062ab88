/*
 * A form for adding or editing a family phone number with an optional appellation. The "type"
 * extra picks the mode: 2 edits the entry named by "id", prefilled from "con" and "al", and any
 * other value adds a number for the current user. Send asks for confirmation first, then posts to
 * the update or add endpoint. Any reply that reaches the callback sets result 100 and closes the
 * form.
 */
package com.example.neweducation;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.neweducation.data.Data;
import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.util.HashMap;
import java.util.Map;

public class FamilyAdd extends BaseActivity {
    EditText cent;
    Button send;
    int type;
    String id, con,al;
    EditText appellation;
    @Override
    protected void setView() {
        setContentViewBase(R.layout.familyadd);
        // Without the extra the type is 0, which means add mode.
        type = getIntent().getIntExtra("type", 0);
        con = getIntent().getStringExtra("con");
        id = getIntent().getStringExtra("id");
        al= getIntent().getStringExtra("al");
        cent = (EditText) findViewByIdBase(R.id.cent);
        send = (Button) findViewByIdBase(R.id.send);
        appellation = (EditText) findViewByIdBase(R.id.appellation);
        findViewByIdBase(R.id.send).setOnClickListener(this);
    }

    @Override
    protected void init() {

        setTitle(getString(R.string.family_add_title));
        // Only edit mode changes the title and button text and prefills the fields.
        if (type == 2) {
            getView();
        }
    }

    @Override
    public void getDataCallback(Map<String, Object> contMap, int no) {
        super.getDataCallback(contMap, no);
        // The reply content is not inspected, so result 100 with a "data" extra is returned for
        // any reply that reaches here, and the caller reloads its list.
        setResult(100, new Intent().putExtra("data", "data"));
        finish();
    }


    @Override
    protected void onClickBase(int id) {
        switch (id) {
            case R.id.send:
                // The dialog opens only when MyData.isNull returns true for the phone field.
                if (MyData.isNull(this, cent)) {
                    // The confirmation text shows the typed number through the family_confirm
                    // format, and the request is sent only after the user confirms.
                    MyDialog.createChoiceDialog(this, String.format(getString(R.string.family_confirm), cent.getText().toString()), null, null, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyDialog.closeDialog();
                            getData();
                        }
                    });
                }
                break;
        }
    }


    /**
     * 界面显示
     */
    private void getView() {
        setTitle(getString(R.string.family_modify_title));
        send.setText(getString(R.string.family_modify));
        cent.setText(con);
        appellation.setText(al);
    }


    /**
     * 上传数据
     */
    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("telephone", cent.getText().toString());
        map.put("application", appellation.getText().toString());
        // This local con, which holds the endpoint path, shadows the field of the same name.
        String con;
        // Editing sends the record id to update.json; adding sends the current user id to
        // add.json.
        if (type == 2) {
            map.put("id", id);//编辑的id
            con = "/asch/studentFamilyPhone/update.json";
        } else {
            map.put("userId", Data.uid);//当前用户的id
            con = "/asch/studentFamilyPhone/add.json";
        }
        http.getData("dentFami", con, map, 1, MyDialog.createLoadingDialog(this), 1);

    }

}
