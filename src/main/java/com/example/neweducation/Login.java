/*
 * Signs a user in. A saved account, either passed in or picked from a popup, fills the name and
 * password fields. getData posts them with the push device token to the loginAuth endpoint.
 * getDataCallback then stores the returned user and the login pair in ChitChatSQL and opens
 * MainActivity. While the device token is still empty, getData re-runs itself through a one-second
 * background sleep and the getda handler, at most three times, and then sends whatever token it
 * has.
 */
package com.example.neweducation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.neweducation.config.ChitChatSQL;
import com.example.neweducation.data.Data;
import com.example.neweducation.data.NewEducationApplication;
import com.lin.mobile.entity.SeriaMap;
import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Login extends BaseActivity {
    EditText login_name;
    EditText login_pass;
    ImageView down;
    ChitChatSQL sql = new ChitChatSQL(this);
    /**
     * Starts empty, so init only logs in by itself when an "orderinfo" extra supplied a non-empty
     * map.
     */
    Map<String, String> retMap = new HashMap<>();
    MyDialog md = new MyDialog();
    @Override
    protected void setView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentViewBase(R.layout.login);
        login_name = (EditText) findViewByIdBase(R.id.login_name);
        login_pass = (EditText) findViewByIdBase(R.id.login_pass);
        down = (ImageView) findViewByIdBase(R.id.down);
        findViewById(R.id.down).setOnClickListener(this);
        findViewByIdBase(R.id.problem).setOnClickListener(this);
        findViewByIdBase(R.id.login_button).setOnClickListener(this);
        findViewByIdBase(R.id.forget).setOnClickListener(this);
    }

    @Override
    protected void init() {
        setHideTitle();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            SeriaMap serializableMap = (SeriaMap) bundle.get("orderinfo");
            retMap = serializableMap.getMap();
        }
        md.setOnPopupItemClickListener(new MyDialog.AdapterInterface() {
            @Override
            public void Click(Map<String, String> map, int no) {
                retMap = map;
                login_name.setText(Data.removeKIN(map.get("id")));
                login_pass.setText(map.get("login_password"));
            }
        });
        // A passed-in account logs in straight away, without a button press.
        if(retMap.size()>0) {
            login_name.setText(Data.removeKIN(retMap.get("id")));
            login_pass.setText(retMap.get("login_password"));
            getData();
        }
    }

    @Override
    public void getDataCallback(Map<String, Object> contMap, int no) {
        super.getDataCallback(contMap, no);
        // An empty response map is treated as a network failure, and the user stays on this
        // screen.
        if (contMap.size() == 0) {
            MyDialog.showTextToast(getString(R.string.lg_net_anomaly), this);
        } else {
            Map<String, Object> cont2Map = (Map<String, Object>) contMap.get("data");
            sql.userInsert(cont2Map, login_pass.getText().toString());
            // The login record is the typed name plus the server's userName in brackets, e.g.
            // typed "t01" and userName "A" give "t01(A)", saved with the password as typed.
            String ss = login_name.getText().toString() + "(" + cont2Map.get("userName") + ")";
            sql.loginInsert(ss, login_pass.getText().toString());

            Data.uid= MyData.mToString(cont2Map.get("id")) ;
            MyDialog.showTextToast(getString(R.string.lg_success), this);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Counts finished one-second waits for the device token. Only getda increments it and nothing
     * here resets it, so after three waits later attempts send at once.
     */
    int frequency;

    private void getData() {
        // Nothing happens unless MyData.isNull accepts both fields; the button stays disabled for
        // as long as the token wait goes on.
        if (MyData.isNull(this, new EditText[]{login_name, login_pass})) {
            findViewById(R.id.login_button).setEnabled(false);
            // Wait for the push device token, retrying up to three times
            if (NewEducationApplication.device_token.length() == 0&&frequency<3) {
                // The sleep runs off the main thread, and the message to getda brings the retry
                // back to the thread the handler belongs to.
                new Thread() {
                    @Override
                    public void run() {
                        SystemClock.sleep(1000);
                        getda.sendEmptyMessage(0);
                    }
                }.start();
            } else {
                findViewById(R.id.login_button).setEnabled(true);
                Map<String, String> map = new HashMap<>();
                map.put("loginName", login_name.getText().toString());
                map.put("password", login_pass.getText().toString());
                // Can still be empty once three waits have passed without a token.
                map.put("deviceToken", NewEducationApplication.device_token);
                http.addHead(1, "user-agent", "android");
                http.getData("loginAuth", "/asch/user/loginAuth.json", map, 1, MyDialog.createLoadingDialog(this), 1);
            }
        }
    }

    /**
     * Created with the activity on the main thread, so it runs there; each message adds one to
     * frequency and calls getData again.
     */
    Handler getda = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            frequency++;
            getData();
            return false;
        }
    });

    private void showPop() {
        // Lists every saved login record, and the popup shows each entry's "id" under the name
        // field.
        List<Map<String, String>> list = sql.loginInformation(null);
        md.setName("id");
        md.createPopupWindow(this, list, login_name, 0);
    }

    @Override
    protected void onClickBase(int id) {
        switch (id) {
            case R.id.down:
                showPop();
                break;
            case R.id.login_button:
                getData();
                break;
            case R.id.problem:
                startActivity(new Intent(this, WebViewStatistics.class).putExtra("url", Data.url + Data.FAQ).putExtra("title", getString(R.string.personal_faq)));
                break;
            case R.id.forget:
                startActivity(new Intent(this, ForgetPassword.class));
                break;

        }
    }

}
