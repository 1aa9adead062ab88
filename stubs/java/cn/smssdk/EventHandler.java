// Stand-in for the SMS verification service's event handler (outside SMS service); not the vendor's code.
package cn.smssdk;

/** Told by {@link SMSSDK} when a request ends; called on the stand-in's background thread. */
public abstract class EventHandler {
    /**
     * @param event  2: a code was sent, 3: a code was submitted
     * @param result -1: done, 0: failed (data is then a Throwable)
     * @param data   on success a map of the country code and the phone number
     */
    public abstract void afterEvent(int event, int result, Object data);
}
