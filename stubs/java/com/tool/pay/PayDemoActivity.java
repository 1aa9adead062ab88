// Stand-in for the Alipay payment wrapper (outside payment service, billing); not the vendor's
// code. No payment can be made here: every payment answers unpaid (cancelled by the user).
package com.tool.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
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
    private static final Pattern NOTIFY_URL = Pattern.compile("notify_url\"?\\s*[=:]\\s*\"?([^\"&,}]*)");

    private final Activity activity;
    private PayResultCont payResultCont;

    public PayDemoActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPayResultCont(PayResultCont payResultCont) {
        this.payResultCont = payResultCont;
    }

    /**
     * Answers "6001" (cancelled), or "9000" under {@link #testPaid}, with the order's out_trade_no.
     * A paid order is first reported to the order's notify_url, as the payment service does.
     */
    public void pay(String orderInfo) {
        final String status = testPaid ? "9000" : "6001";
        final String orderId = field(TRADE_NO, orderInfo);
        final String notifyUrl = field(NOTIFY_URL, orderInfo);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (testPaid && notifyUrl.length() > 0) {
                    report(notifyUrl, orderId);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (payResultCont != null && !activity.isFinishing()) {
                            payResultCont.payResult(status, orderId);
                        }
                    }
                });
            }
        }).start();
    }

    private static void report(String notifyUrl, String orderId) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            c.getOutputStream().write(("out_trade_no=" + URLEncoder.encode(orderId, "UTF-8")
                    + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
            c.getInputStream().close();
        } catch (Exception e) {
            // unreachable: the order stays unpaid on the merchant's side
        }
    }

    private static String field(Pattern field, String orderInfo) {
        if (orderInfo == null) {
            return "";
        }
        String text = orderInfo;
        try {
            text = URLDecoder.decode(orderInfo, "UTF-8");
        } catch (Exception e) {
            // not URL-encoded: read as it is
        }
        Matcher m = field.matcher(text);
        return m.find() ? m.group(1) : "";
    }

    public interface PayResultCont {
        void payResult(String resultStatus, String orderIdRe);
    }
}
