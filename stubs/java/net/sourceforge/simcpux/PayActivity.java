// Stand-in for the WeChat Pay wrapper (outside payment service, billing); not the vendor's code.
// No payment can be made here: every payment answers unpaid (cancelled by the user).
package net.sourceforge.simcpux;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Pays a prepared order and reports the result status and prepay id on the main thread. */
public class PayActivity {
    /**
     * Test only: when true, payments answer paid ("0"). Main code never sets it; the billing check
     * stays in force everywhere else.
     */
    public static boolean testPaid;

    private final Activity activity;
    private WXPayResultCont payResultCont;

    public PayActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPayResultCont(WXPayResultCont payResultCont) {
        this.payResultCont = payResultCont;
    }

    /** Answers "-2" (cancelled), or "0" under {@link #testPaid}, with the prepay id. */
    public void pay(String appId, String prepayId, String partnerId, String nonceStr, String timeStamp,
            String packageValue, String sign) {
        final String status = testPaid ? "0" : "-2";
        final String orderId = prepayId == null ? "" : prepayId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (payResultCont != null && !activity.isFinishing()) {
                    payResultCont.payResult(status, orderId);
                }
            }
        });
    }

    public interface WXPayResultCont {
        void payResult(String resultStatus, String orderIdRe);
    }
}
