// Stand-in for the SMS code service's listener (cn.jpush.sms), which can't be had here: told
// whether the code entered is the one issued.
package cn.jpush.sms.listener;

public interface SmscheckListener {

    void checkCodeSuccess(String code);

    void checkCodeFail(int errCode, String errMsg);
}
