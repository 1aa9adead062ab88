// Stand-in for the SMS verification service (outside SMS service): it issues a code for a phone
// number, shows it in the log instead of sending a text, and checks the code submitted.
// Not the vendor's code.
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Verification codes by phone number; results go to every registered {@link EventHandler}. */
public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    private static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SMSSDK");
            t.setDaemon(true);
            return t;
        }
    });

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /** Issues a new 4-digit code for the phone (replacing any earlier one) and logs it. */
    public static void getVerificationCode(String country, String phone) {
        if (phone == null || phone.length() == 0) {
            report(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("no phone number"));
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        Log.i("SMSSDK", "code for " + phone + ": " + code);
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, numbers(country, phone));
    }

    /** Checks the code against the one issued for the phone; a code that matches is used up. */
    public static void submitVerificationCode(String country, String phone, String code) {
        String issued = phone == null ? null : codes.get(phone);
        if (issued == null) {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new IllegalStateException("no code was sent to " + phone));
        } else if (!issued.equals(code)) {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("wrong verification code"));
        } else {
            codes.remove(phone);
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, numbers(country, phone));
        }
    }

    /**
     * Stand-in facility, not vendor API: the code last issued for the phone and not yet used, or
     * null; lets the host (tests) read what the user would have received by text.
     */
    public static String lastCode(String phone) {
        return codes.get(phone);
    }

    private static Map<String, String> numbers(String country, String phone) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("country", country);
        data.put("phone", phone);
        return data;
    }

    private static void report(final int event, final int result, final Object data) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
