// Stand-in for the customer-service chat service (com.qiyukf.unicorn.api), which can't be had
// here: no chat is held. It keeps the last user info it was given and shows, with a Toast, that
// the chat titled as asked was opened.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.widget.Toast;

public class Unicorn {

    // 最近一次设置的用户资料
    static YSFUserInfo userInfo;

    public static void setUserInfo(YSFUserInfo info) {
        userInfo = info;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
    }
}
