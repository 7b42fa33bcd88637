// Stand-in for the payment service (cn.beecloud), which can't be had here: the outcome of a
// request.
package cn.beecloud.async;

public interface BCResult {
}
