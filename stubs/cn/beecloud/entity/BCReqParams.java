// Stand-in for the payment service (cn.beecloud), which can't be had here: the payment channels.
package cn.beecloud.entity;

public class BCReqParams {

    public enum BCChannelTypes {
        WX_APP
    }
}
