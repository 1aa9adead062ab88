// Stand-in for the Alipay payment wrapper (outside payment service, billing); not the vendor's
// code. No payment can be made here: every payment answers unpaid (cancelled by the user).
package com.tool.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Pays an order string and reports the result status and order id on the main thread. */
public class PayDemoActivity {
    /**
     * Test only: when true, payments answer paid ("9000"). Main code never sets it; the billing
     * check stays in force everywhere else.
     */
    public static boolean testPaid;

    private static final Pattern TRADE_NO = Pattern.compile("out_trade_no\"?\\s*[=:]\\s*\"?([^\"&,}]*)");

    private final Activity activity;
    private PayResultCont payResultCont;

    public PayDemoActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPayResultCont(PayResultCont payResultCont) {
        this.payResultCont = payResultCont;
    }

    /** Answers "6001" (cancelled), or "9000" under {@link #testPaid}, with the order's out_trade_no. */
    public void pay(String orderInfo) {
        final String status = testPaid ? "9000" : "6001";
        final String orderId = orderId(orderInfo);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (payResultCont != null && !activity.isFinishing()) {
                    payResultCont.payResult(status, orderId);
                }
            }
        });
    }

    private static String orderId(String orderInfo) {
        if (orderInfo == null) {
            return "";
        }
        String text = orderInfo;
        try {
            text = URLDecoder.decode(orderInfo, "UTF-8");
        } catch (Exception e) {
            // not URL-encoded: read as it is
        }
        Matcher m = TRADE_NO.matcher(text);
        return m.find() ? m.group(1) : "";
    }

    public interface PayResultCont {
        void payResult(String resultStatus, String orderIdRe);
    }
}
