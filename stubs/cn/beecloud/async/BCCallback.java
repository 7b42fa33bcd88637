// Stand-in for the payment service (cn.beecloud), which can't be had here: told the outcome of a
// payment request, on the main thread.
package cn.beecloud.async;

public interface BCCallback {

    void done(BCResult result);
}
