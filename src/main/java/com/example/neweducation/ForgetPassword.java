/*
 * Resets a forgotten password in two stages. First SMSSDK sends a verification code to a
 * country-code-86 number, and later it checks the code the user typed. Only after the SDK reports
 * a successful check does the page post the Base64-encoded phone and new password to the reset
 * endpoint. SDK results are turned into message codes for handlerCade, and a one-second Timer
 * drives handler, which runs the resend countdown on codecheck. The SDK handler is registered in
 * init and unregistered in onDestroy, where the timer is also cancelled.
 */
package com.example.neweducation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 *   类名称：ForgetPassword
 *   类描述：忘记密码页
 */
public class ForgetPassword extends BaseActivity {
    /**
     * 手机号码
     */
    EditText phones;
    /**
     * Code the user received by SMS; its text is what submitVerificationCode checks.
     */
    EditText yzm;
    /**
     * New password; onClickBase requires it to match qrnewpass before anything is sent.
     */
    EditText newpass;
    EditText qrnewpass;
    /**
     * Tapped to request a code; it also shows the countdown and stays disabled while the countdown
     * runs.
     */
    TextView codecheck;

    Map<String, String> retMap = new HashMap<String, String>();

    /**
     * Kept in a field so onDestroy can unregister the same instance that smsInten registered.
     */
    EventHandler eh;

    /**
     * Seconds left before another code may be requested. Each tick decrements it, and it is reset
     * to 60 when a tick finds it at 1.
     */
    int in = 60;
    /**
     * Receives the codes posted from the SDK callback, so toasts and the reset request run on the
     * thread that created the activity: 2 shows the code-error toast, 3 starts getData, and 1
     * shows msg.obj or a fallback text.
     */
    Handler handlerCade = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    MyDialog.showTextToast(getString(R.string.password_out_msm), ForgetPassword.this);
                    break;
                case 1:
                    if (msg.obj != null)
                        MyDialog.showTextToast(msg.obj.toString(), ForgetPassword.this);
                    else
                        MyDialog.showTextToast(getString(R.string.password_out_msm_fail), ForgetPassword.this);
                    break;
                case 2:
                    MyDialog.showTextToast(getString(R.string.password_code_error), ForgetPassword.this);
                    break;
                case 3:
                    getData();
                    break;
            }
            return false;
        }
    });

    Timer timer;

    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Trace: the first tick turns 60 into 59 and shows "59" plus the suffix. Ticks
            // continue down to 1, and the tick after that restores the label, re-enables the view
            // and stops the timer, so the lock lasts about 60 seconds.
            if (in == 1) {
                in = 60;
                codecheck.setText(getString(R.string.password_get_code));
                codecheck.setEnabled(true);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } else {
                in--;
                codecheck.setText(in + getString(R.string.password_time_send));
                codecheck.setEnabled(false);
            }
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void setView() {
        setContentViewBase(R.layout.forgetpassword);
        phones = (EditText) findViewByIdBase(R.id.phones);
        yzm = (EditText) findViewByIdBase(R.id.yzm);
        newpass = (EditText) findViewByIdBase(R.id.newpass);
        qrnewpass = (EditText) findViewByIdBase(R.id.qrnewpass);
        codecheck = (TextView) findViewByIdBase(R.id.codecheck);
        // The view with id loss submits the reset form.
        findViewByIdBase(R.id.loss).setOnClickListener(this);
        codecheck.setOnClickListener(this);
    }

    protected void init() {
        setTitle(getString(R.string.password_title));

        // Registers the SDK callback before the user can tap codecheck, so no SDK result is
        // missed.
        smsInten();
    }

    @Override
    protected void onClickBase(int id) {
        switch (id) {
            case R.id.codecheck:
                // The number is validated first, so an invalid entry neither starts the countdown
                // nor sends a request. A valid one starts the countdown before the SDK reports
                // back.
                if (MyData.isMobileNum(phones.getText().toString(), ForgetPassword.this)) {
                    tim();
                    getVerificationCode("86", phones.getText().toString());
                }
                break;
            case R.id.loss:
                // Continues only when MyData.isNull returns true for the four fields.
                if (MyData.isNull(ForgetPassword.this, new EditText[]{phones, yzm, newpass, qrnewpass})) {
                    if (qrnewpass.getText().toString().equals(newpass.getText().toString())) {
                        // The reset is not sent here; it waits for the SDK to confirm the code,
                        // which leads through eh and handlerCade to getData.
                        submitVerificationCode("86", phones.getText().toString(), yzm.getText().toString());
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

        // A boolCode of "0" is treated as success and closes the page; any other value shows the
        // server's errorMsg.
        if (MyData.mToString(contMap.get("boolCode")).equals("0")) {
            MyDialog.showTextToast(getString(R.string.password_reset_sc), ForgetPassword.this);
            ForgetPassword.this.finish();
        } else {
            MyDialog.showTextToast(MyData.mToString(contMap.get("errorMsg")), ForgetPassword.this);
        }
    }

    private void smsInten() {
        eh = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // event 1: supported countries
                if (result == SMSSDK.RESULT_COMPLETE) {
                    // Only a completed code check moves on to the reset request; a completed send
                    // merely logs.
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        Log.i("cccasd", data.toString());
                        handlerCade.sendEmptyMessage(3);
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        Log.i("cccasd", data.toString());
                    } else if (event == 1) {
                        Log.i("cccasd", data.toString());
                    }
                } else {
                    ((Throwable) data).printStackTrace();
                    handlerCade.sendEmptyMessage(2);
                }
            }

        };
        SMSSDK.registerEventHandler(eh);
    }

    private void submitVerificationCode(String country, String phone, String code) {
        SMSSDK.submitVerificationCode(country, phone, code);
    }

    private void getVerificationCode(String country, String phone) {
        SMSSDK.getVerificationCode(country, phone);
    }

    private void tim() {
        // Cancelling the previous timer keeps repeated taps from running two timers, which would
        // count down twice as fast.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // The first tick comes after 1000 ms and then once per second. The task only posts a
        // message, so the text changes happen on the handler's thread.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 1000, 1000);
    }


    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        // Both values are sent as Base64 of the string's default-charset bytes, not as plain text.
        String logBase64 = new String(Base64.encode(phones.getText().toString().getBytes(), Base64.DEFAULT));
        String newpasBase64 = new String(Base64.encode(newpass.getText().toString().getBytes(), Base64.DEFAULT));
        map.put("loginName", logBase64);
        map.put("newPwd", newpasBase64);
        // Response number 1 comes back to getDataCallback.
        http.getData("resetPwd", "/asch/user/resetPwd.json", map, 1, MyDialog.createLoadingDialog(this), 1);
    }


    @Override
    protected void onDestroy() {
        // Stops the ticks so they no longer post to a finished activity, and drops the SDK
        // callback.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        http.cloDialog();
        SMSSDK.unregisterEventHandler(eh);
        eh = null;
        super.onDestroy();
    }
}
