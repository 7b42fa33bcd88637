// Stand-in for the payment service (cn.beecloud), which can't be had here: no money moves, so every
// request is answered unpaid (FAIL, with the reason). Only a test's own call to setResultForTest
// can make it answer otherwise. The callback arrives on the main thread.
package cn.beecloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.VisibleForTesting;

import java.util.Map;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;
import cn.beecloud.entity.BCReqParams;

public class BCPay {

    private static final int ERROR_UNAVAILABLE = -1;

    private static final BCPay instance = new BCPay();
    private static String wechatAppId;
    private static String resultForTest;

    private BCPay() {
    }

    public static void initWechatPay(Context context, String appId) {
        wechatAppId = appId;
    }

    public static BCPay getInstance(Context context) {
        return instance;
    }

    /**
     * 只供测试: 让之后的请求得到这个结果 (如 "SUCCESS"); null 恢复为未支付。
     */
    @VisibleForTesting
    static void setResultForTest(String result) {
        resultForTest = result;
    }

    public void reqPaymentAsync(PayParams params, final BCCallback callback) {
        final BCPayResult result;
        if (resultForTest != null) {
            result = new BCPayResult(resultForTest, 0, resultForTest, "测试设定的结果");
        } else {
            result = new BCPayResult(BCPayResult.RESULT_FAIL, ERROR_UNAVAILABLE, "支付服务不可用",
                    "这里没有接入支付 (" + params.channelType + ", appId " + wechatAppId
                            + ")，订单 " + params.billNum + " 未支付");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        });
    }

    public static class PayParams {
        public BCReqParams.BCChannelTypes channelType;
        public String billTitle;
        public Integer billTotalFee;
        public String billNum;
        public Map<String, String> optional;
    }
}
