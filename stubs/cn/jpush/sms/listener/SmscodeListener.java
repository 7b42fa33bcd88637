// Stand-in for the SMS code service's listener (cn.jpush.sms), which can't be had here: told
// whether a code was issued.
package cn.jpush.sms.listener;

public interface SmscodeListener {

    void getCodeSuccess(String uuid);

    void getCodeFail(int errCode, String errMsg);
}
