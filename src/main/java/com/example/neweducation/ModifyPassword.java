/*
 * Changes the user's password. The confirm button checks all three fields and that the new
 * password matches its confirmation, then sends userId, oldPwd and newPwd to updatePwd. On success
 * it deletes the stored user, calls Data.exitActi, clears the server's device token and starts
 * Login so the user signs in again.
 */
package com.example.neweducation;

import android.content.Intent;
import android.widget.EditText;

import com.example.neweducation.config.ChitChatSQL;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.util.HashMap;
import java.util.Map;

public class ModifyPassword extends BaseActivity {

    EditText password, newpassword, qrpassword;
    ChitChatSQL sql=new ChitChatSQL(this);

    @Override
    protected void setView() {
        setContentViewBase(R.layout.modifypassword);
        password = (EditText) findViewByIdBase(R.id.password);
        newpassword = (EditText) findViewByIdBase(R.id.newpassword);
        qrpassword = (EditText) findViewByIdBase(R.id.qrpassword);
        findViewByIdBase(R.id.loss).setOnClickListener(this);
    }

    @Override
    protected void init() {
        setTitle(getString(R.string.password_modify_title));
    }

    @Override
    protected void onClickBase(int id) {
        switch (id) {
            case R.id.loss:
                if (MyData.isNull(this, new EditText[]{password, newpassword, qrpassword})) {
                    // A mismatch only shows a toast, and nothing is sent.
                    if (qrpassword.getText().toString().equals(newpassword.getText().toString())) {
                        getData();
                    } else {
                        MyDialog.showTextToast(getString(R.string.password_two), this);
                    }
                }
                break;
        }
    }

    @Override
    public void getDataCallback(Map<String, Object> contMap, int no) {
        super.getDataCallback(contMap, no);
        // Only request number 1 is handled; the token request below uses number 2 and so matches
        // no case here.
        switch (no) {
            case 1:
                MyDialog.showTextToast(getString(R.string.password_modify), this);
                sql.userDelete();
                Data.exitActi();
                // Clear the push device token on the server
                Map<String, String> map=new HashMap<>();
                map.put("userId",Data.uid);
                // An empty token is sent through the overload that takes no loading dialog.
                map.put("deviceToken","");
                http.getData(null,null,"/asch/user/deviceToken.json",map,1,null,2);
                startActivity(new Intent(this,Login.class));
                break;
        }
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        // Data.uid is the id set at login or reloaded by MainActivity's onStart.
        map.put("userId",Data.uid);
        map.put("oldPwd", password.getText().toString());
        map.put("newPwd", newpassword.getText().toString());

        http.getData("updatePwd", "/asch/user/updatePwd.json", map, 1,
                MyDialog.createLoadingDialog(this), 1);
    }
}
