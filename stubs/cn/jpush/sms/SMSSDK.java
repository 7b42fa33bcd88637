// Stand-in for the SMS code service (cn.jpush.sms), which can't be had here: no text message is
// sent. A 6-digit code is issued for a valid mainland mobile number and written to the log
// (tag "SMSSDK"); only that code checks for that number, once. Callbacks arrive on the main thread.
package cn.jpush.sms;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

public class SMSSDK {

    private static final String TAG = "SMSSDK";
    private static final int ERROR_INVALID_NUMBER = 3002;
    private static final int ERROR_WRONG_CODE = 3003;

    private static final SMSSDK instance = new SMSSDK();

    private final SecureRandom random = new SecureRandom();
    // 手机号 -> 已发出的验证码
    private final Map<String, String> issuedCodes = new HashMap<>();

    private SMSSDK() {
    }

    public static SMSSDK getInstance() {
        return instance;
    }

    public void getSmsCodeAsyn(final String phone, String templateId, final SmscodeListener listener) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.getCodeFail(ERROR_INVALID_NUMBER, "手机号码格式错误");
                }
            });
            return;
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        synchronized (issuedCodes) {
            issuedCodes.put(phone, code);
        }
        Log.i(TAG, "验证码已发往 " + phone + ": " + code);
        final String uuid = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.getCodeSuccess(uuid);
            }
        });
    }

    public void checkSmsCodeAsyn(String phone, final String code, final SmscheckListener listener) {
        final boolean matches;
        synchronized (issuedCodes) {
            String issued = issuedCodes.get(phone);
            matches = issued != null && issued.equals(code);
            if (matches) {
                issuedCodes.remove(phone);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (matches) {
                    listener.checkCodeSuccess(code);
                } else {
                    listener.checkCodeFail(ERROR_WRONG_CODE, "验证码错误");
                }
            }
        });
    }
}
